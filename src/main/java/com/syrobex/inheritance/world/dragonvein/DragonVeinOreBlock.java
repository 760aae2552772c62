/*
 * Defines an ore block whose harvesting depends on the breaking player's cultivation realm. On the
 * server, a player below realm 7 gets the block put back with no drops. Any other player gets
 * normal breaking plus essence items and experience. The essence's element comes from the nearest
 * cluster recorded in DragonVeinRegistry within 96 blocks, falling back to FIRE, and creative-mode
 * players skip the extra essence and experience.
 */
package com.syrobex.inheritance.world.dragonvein;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.element.Element;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.registry.ModItems;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * 龙脉晶簇：采集时掉落本源精华（属性取自附近最近的龙脉簇，找不到时为火）与少量经验；
 * 境界不足的玩家无法采集，方块会原地复原。
 */
public class DragonVeinOreBlock extends Block {
    public DragonVeinOreBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public void playerDestroy(@Nonnull Level level, @Nonnull Player player, @Nonnull BlockPos pos,
                              @Nonnull BlockState state, @Nullable BlockEntity be, @Nonnull ItemStack tool) {
        // Realm gating runs only on the server; on the client the call falls straight through to
        // the normal break handling below.
        if (level instanceof ServerLevel serverLevel) {
            int playerRealm = 0;
            // Any exception or error while reading the cultivation attachment is swallowed,
            // leaving playerRealm at 0 so the block is restored as for an unqualified player.
            try {
                CultivationData cultivationData = player.getData(ModAttachments.CULTIVATION.get());
                if (cultivationData != null) {
                    playerRealm = cultivationData.getRealm();
                }
            } catch (Throwable ignored) {}
            // 境界低于 7 时不产出，直接原地复原
            if (playerRealm < 7) {
                // 方块已被移除时立即放回原状态
                if (serverLevel.getBlockState(pos).isAir()) {
                    // Flag 3 notifies neighbours and sends the change to clients, so the restored
                    // block reappears for the breaker.
                    serverLevel.setBlock(pos, state, 3);
                }
                serverLevel.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
                // Returning before super.playerDestroy skips the vanilla stat award, food
                // exhaustion and loot-table drops for this attempt.
                return;
            }
        }
        super.playerDestroy(level, player, pos, state, be, tool);
        if (level instanceof ServerLevel serverLevel && !player.getAbilities().instabuild) {
            DragonVeinRegistry reg = DragonVeinRegistry.get(serverLevel);
            // A limit of 96 means only clusters whose centers lie within 96 blocks count, that is
            // squared distance up to 9216.
            DragonVeinRegistry.Cluster near = reg.findNearest(pos, 96);
            Element el = near != null ? near.element() : Element.FIRE;
            RandomSource rnd = serverLevel.getRandom();
            // Example: nextInt(3) returning 2 gives a stack of 3 essence items, dropped at the
            // block's center.
            int count = 1 + rnd.nextInt(3); // 1-3 个
            ItemStack drop = new ItemStack(ModItems.essenceFor(el), count);
            Containers.dropItemStack(serverLevel, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
            // 额外掉少量经验
            popExperience(serverLevel, pos, 2 + rnd.nextInt(3));
        }
    }


    @Override
    public BlockState getStateForPlacement(@Nonnull BlockPlaceContext ctx) {
        // Placement ignores the context entirely and always yields the default state.
        return defaultBlockState();
    }
}
