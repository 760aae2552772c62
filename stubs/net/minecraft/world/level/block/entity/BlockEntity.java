// Stand-in for the host (Minecraft/NeoForge): extra data attached to a block position.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
    public void setRemoved() { }
}
