// Stand-in for the host (Minecraft/NeoForge): ray trace that hit (or missed) a block.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(boolean miss) { this.miss = miss; }

    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
