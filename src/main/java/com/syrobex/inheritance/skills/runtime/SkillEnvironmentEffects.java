/*
 * Adds cosmetic ground effects around a player after a skill cast, gated by common config. It
 * gathers solid vanilla blocks in a disc one block below the player and picks a theme from
 * keywords in the skill id path. It then sprays themed particles over randomly chosen blocks from
 * that set. Fire-themed skills may also light fire on top of those blocks when the config allows
 * it.
 */
package com.syrobex.inheritance.skills.runtime;

import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.skills.SkillType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lightweight area flavor effects for skill casts: themed particles on the ground around the caster, and optional fire for fire-themed skills.
 */
public final class SkillEnvironmentEffects {
    private SkillEnvironmentEffects() {}
    private static final Random RAND = new Random();

    public static void apply(ServerPlayer sp, SkillType st, double radius) {
        if (!InheritanceConfig.COMMON.enableSkillEnvironmentEffects.get()) return;
        // Only attack, ultimate or bloodline skills get effects.
        if (st.role() != SkillType.Role.ATTACK && st.role() != SkillType.Role.ULTIMATE && st.category() != SkillType.Category.BLOODLINE) return;
        ServerLevel sl = sp.serverLevel(); int max = InheritanceConfig.COMMON.skillEnvMaxBlocksPerCast.get(); if (max <= 0) return;
        BlockPos center = sp.blockPosition();
        List<BlockPos> candidates = new ArrayList<>();
        // The scan radius is ceil(radius) capped at 8; a radius of 2.3 scans r = 3.
        int r = (int)Math.min(8, Math.ceil(radius));
        // Both loops stop once max candidates are collected, so with a small cap the blocks come
        // first from the low-x, low-z side of the disc.
        for (int dx=-r; dx<=r && candidates.size()<max; dx++) {
            for (int dz=-r; dz<=r && candidates.size()<max; dz++) {
                // Keeps a disc: with r = 3, offset (2,2) stays (8 ≤ 9) while (3,1) is dropped (10
                // > 9).
                if (dx*dx + dz*dz > r*r) continue;
                BlockPos bp = center.offset(dx, -1, dz);
                BlockState bs = sl.getBlockState(bp);
                if (bs.isAir()) continue;
                // only vanilla (or unregistered) blocks are used
                ResourceLocation key = sl.registryAccess().registryOrThrow(Registries.BLOCK).getKey(bs.getBlock());
                // A null key passes, so only blocks from other namespaces are skipped.
                if (key != null && !"minecraft".equals(key.getNamespace())) continue;
                candidates.add(bp);
            }
        }
        boolean fireTheme = false;
        String path = st.id().getPath().toLowerCase();
        // Fire is tested first in the particle branch, so a path naming both fire and ice gets the
        // fire theme.
        if (path.contains("fire") || path.contains("flame") || path.contains("phoenix") || path.contains("magma")) fireTheme = true;
        boolean lightningTheme = path.contains("thunder") || path.contains("lightning") || path.contains("storm");
        boolean coldTheme = path.contains("ice") || path.contains("frost") || path.contains("snow");
        // Spawn light particles
        double baseParticles = Math.min(40, candidates.size());
        for (int i=0;i<baseParticles;i++) {
            BlockPos bp = candidates.get(RAND.nextInt(candidates.size()));
            double x = bp.getX()+0.5 + (RAND.nextDouble()-0.5)*0.6;
            double y = bp.getY()+1.01;
            double z = bp.getZ()+0.5 + (RAND.nextDouble()-0.5)*0.6;
            if (fireTheme) {
                sl.sendParticles(ParticleTypes.FLAME, x,y,z, 3, 0.05,0.02,0.05, 0.001);
                // plus a puff of smoke
                sl.sendParticles(ParticleTypes.SMOKE, x,y,z, 1, 0,0,0, 0.0);
            } else if (lightningTheme) {
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, x,y,z, 4, 0.05,0.02,0.05, 0.002);
            } else if (coldTheme) {
                sl.sendParticles(ParticleTypes.SNOWFLAKE, x,y,z,3, 0.05,0.02,0.05, 0.0);
            } else {
                sl.sendParticles(ParticleTypes.END_ROD, x,y,z,1,0.05,0.02,0.05,0.001);
            }
        }
        // Fire blocks: only fire theme and config enabled
        if (fireTheme && InheritanceConfig.COMMON.skillEnvAllowFire.get()) {
            double chance = InheritanceConfig.COMMON.skillEnvFireChance.get();
            for (BlockPos bp : candidates) {
                // Each candidate catches fire on its own with the configured chance; a chance of
                // 0.3 lights about 30% of them.
                if (RAND.nextDouble() > chance) continue;
                BlockPos above = bp.above();
                // Fire is placed only into air above the block, and only where fire can survive.
                if (sl.getBlockState(above).isAir() && Blocks.FIRE.defaultBlockState().canSurvive(sl, above)) {
                    // Flag 11 updates neighbours and sends the change to clients.
                    try { sl.setBlock(above, Blocks.FIRE.defaultBlockState(), 11); } catch (Throwable ignored) {}
                }
            }
        }
    }
}
