// Stand-in for the host (Minecraft/NeoForge): swords.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties props) { super(props.stacksTo(1)); }
}
