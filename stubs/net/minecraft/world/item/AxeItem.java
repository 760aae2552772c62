// Stand-in for the host (Minecraft/NeoForge): axes.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties props) { super(props.stacksTo(1)); }
}
