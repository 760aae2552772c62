// Stand-in for the host (Minecraft/NeoForge): a block in the world (one state per block here).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block.properties().isAir; }
    public boolean canOcclude() { return block.properties().canOcclude; }
    public boolean blocksMotion() { return block.properties().hasCollision; }
    /**
     * Any colliding block counts as a full cube with sturdy faces in this stub; Minecraft checks
     * the actual shape, so slabs or fences answer differently.
     */
    public boolean isCollisionShapeFullBlock(Level level, BlockPos pos) { return block.properties().hasCollision; }
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) { return block.properties().hasCollision; }
    public boolean canSurvive(Level level, BlockPos pos) { return block.canSurvive(this, level, pos); }
    public FluidState getFluidState() { return block.properties().liquid ? FluidState.WATER : FluidState.EMPTY; }
    public float getDestroySpeed(Level level, BlockPos pos) { return block.defaultDestroyTime(); }
    @Override public String toString() { return "Block" + block.toString().substring(5); }
}
