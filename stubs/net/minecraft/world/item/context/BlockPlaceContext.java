// Stand-in for the host (Minecraft/NeoForge): where and by whom a block is being placed.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
