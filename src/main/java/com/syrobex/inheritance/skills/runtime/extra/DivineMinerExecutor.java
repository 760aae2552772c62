/*
 * Breaks every ore-like block within a sphere around a player in one burst and delivers the drops
 * to the player. executeBurst scans the sphere one column at a time and tests each block with
 * isOre. It works out each ore's drops as if the player mined it with the main-hand item, removes
 * the block, and spawns the stacks as item entities beside the player. A budget caps how many ores
 * one call may remove. Nothing happens when the world's mob-griefing rule is off.
 */
package com.syrobex.inheritance.skills.runtime.extra;

import com.syrobex.inheritance.util.MobGriefingUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class DivineMinerExecutor {
    private DivineMinerExecutor() {}

    /**
     * The block's string form is matched by substring. (The ore-replaceable tags hold the stones ores
     * replace, not ores.)
     */
    private static boolean isOre(BlockState st) {
        Block b = st.getBlock();
        String name = b.toString().toLowerCase();
        return name.contains("ore") || name.contains("ancient_debris") || name.contains("raw_") || name.contains("nether_quartz");
    }

    public static int executeBurst(ServerPlayer sp, int radius) {
        ServerLevel sl = sp.serverLevel();
        // Returns 0 with the world untouched when mob griefing is disabled.
        if (!MobGriefingUtil.isEnabled(sl)) return 0;
        BlockPos origin = sp.blockPosition();
        int r2 = radius * radius;
        // The budget is radius squared, held between 200 and 800: radius 10 gives 200, radius 20
        // gives 400 and radius 30 gives 800. It counts removed ores, not scanned blocks, and every
        // loop stops once it reaches zero.
        int budget = Math.min(800, Math.max(200, radius * radius));
        Set<BlockPos> removed = new HashSet<>();
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius && budget > 0; dx++) {
            int dx2 = dx * dx;
            for (int dz = -radius; dz <= radius && budget > 0; dz++) {
                int dz2 = dz * dz;
                // Columns outside the circle are skipped before the inner loop, so only positions
                // with dx²+dy²+dz² ≤ radius² are visited.
                if (dx2 + dz2 > r2) continue;
                for (int dy = -radius; dy <= radius && budget > 0; dy++) {
                    int dy2 = dy * dy;
                    if (dx2 + dz2 + dy2 > r2) continue;
                    mut.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    BlockState st = sl.getBlockState(mut);
                    if (st.isAir()) continue;
                    if (!isOre(st)) continue;
                    BlockEntity be = sl.getBlockEntity(mut);
                    List<ItemStack> drops = Block.getDrops(st, sl, mut, be, sp, sp.getMainHandItem());
                    // Drops are computed first, while the state and block entity still exist. The
                    // block is then removed directly, so only the stacks spawned below reach the
                    // world.
                    sl.removeBlock(mut, false);
                    removed.add(mut.immutable());
                    for (ItemStack drop : drops) {
                        if (drop.isEmpty()) continue;
                        // Each stack appears within 0.3 blocks of the player horizontally and 0.8
                        // above the feet, with a small upward push. drop.copy() gives the entity
                        // its own stack rather than the one in the list.
                        ItemEntity ie = new ItemEntity(sl, sp.getX() + (sl.random.nextDouble() - .5) * .6, sp.getY() + .8, sp.getZ() + (sl.random.nextDouble() - .5) * .6, drop.copy());
                        ie.setDeltaMovement(0, 0.15, 0);
                        sl.addFreshEntity(ie);
                    }
                    budget--;
                }
            }
        }
        if (!removed.isEmpty()) {
            // The particle count grows with the haul and is capped at 200; for example, 30 ores
            // give 30/3+10 = 20. Any failure while sending particles is ignored, so it never stops
            // the method from returning the count.
            try { sl.sendParticles(ParticleTypes.POOF, sp.getX(), sp.getY() + 1.0, sp.getZ(), Math.min(200, removed.size() / 3 + 10), 1.2, 0.6, 1.2, 0.05); } catch (Throwable ignored) {}
        }
        // Counts distinct ore positions removed, which is 0 when no ore lay in range.
        return removed.size();
    }
}
