// Stand-in for the host (Minecraft/NeoForge): a server player's game mode and block breaking.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }


    /**
     * The player breaks the block at pos: it is removed, then (outside creative) the block's
     * playerDestroy runs with a copy of the held tool, as the game does.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.isSpectator() || !player.getAbilities().mayBuild) return false;
        if (state.getDestroySpeed(level, pos) < 0 && !player.isCreative()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        boolean removed = level.removeBlock(pos, false);
        if (removed) level.gameEvent(player, GameEvent.BLOCK_DESTROY, pos);
        if (player.isCreative()) return removed;
        ItemStack tool = player.getMainHandItem().copy();
        if (removed) state.getBlock().playerDestroy(level, player, pos, state, be, tool);
        return removed;
    }
}
