/*
 * Spawns server-side particles that show dragon vein influence near players and along active
 * leylines. On each call, every player whose turn it is samples a configured number of random
 * chunks around their own chunk. For each chunk it asks DragonVeinInfluenceService for the
 * influence at the chunk's center and emits a particle burst sized by that influence once it
 * reaches the configured minimum. Every fifth game tick it also draws short ribbons between
 * neighbouring points of the chains returned by DragonVeinEphemeralAnchors. All tuning values are
 * reread from InheritanceConfig.COMMON on each call.
 */
package com.syrobex.inheritance.world.dragonvein;

import com.syrobex.inheritance.config.InheritanceConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * 龙脉影响的轻量可视化。
 * 采用"抽样 + 阈值"策略, 只对影响强度达到阈值的区块产生少量随机粒子, 并沿活跃的龙脉链绘制光带。
 */
public final class DragonVeinVisualization {
    /**
     * Static-only utility; never instantiated.
     */
    private DragonVeinVisualization() {}

    public static void tick(ServerLevel level) {
        // With no players there is no one to see particles, so both the chunk sampling and the
        // ribbon drawing are skipped.
        if (level.players().isEmpty()) return;
        var cfg = InheritanceConfig.COMMON;
        if (!cfg.dragonVeinVisualizationEnabled.get()) return;
        int sampleRadiusChunks = cfg.dragonVeinVisualizationSampleRadiusChunks.get();
        int chunksPerPlayerPerTick = cfg.dragonVeinVisualizationChunksPerPlayerPerTick.get();
        double minThreshold = cfg.dragonVeinVisualizationMinInfluence.get();
        double maxScaling = cfg.dragonVeinVisualizationMaxScalingInfluence.get();
        int maxParticlesPerSample = cfg.dragonVeinVisualizationMaxParticlesPerSample.get();
        double densityScalar = cfg.dragonVeinVisualizationParticleDensityScalar.get();

        long time = level.getGameTime();
        for (ServerPlayer serverPlayer : level.players()) {
            // Mixing in the entity id puts players whose ids differ in parity on opposite ticks,
            // so roughly half of them do work in any one tick.
            if (((serverPlayer.getId() + time) % 2) != 0) continue; // 每 2 tick 执行, 平摊工作量
            RandomSource rnd = level.getRandom();
            // Only the chunk coordinates of the player's position are used, as the center of the
            // sampling square.
            ChunkPos center = level.getChunk(serverPlayer.blockPosition()).getPos();
            for (int sample = 0; sample < chunksPerPlayerPerTick; sample++) {
                // Offsets are uniform in [-r, r]; e.g. radius 4 gives nextInt(9) - 4, a 9 by 9
                // chunk square around the player. The same chunk can be picked more than once per
                // tick.
                int dx = rnd.nextInt(sampleRadiusChunks * 2 + 1) - sampleRadiusChunks;
                int dz = rnd.nextInt(sampleRadiusChunks * 2 + 1) - sampleRadiusChunks;
                int cx = center.x + dx; int cz = center.z + dz;

                // Shifting a chunk coordinate left by 4 gives its first block coordinate; adding 8
                // samples the chunk's middle column, at the player's own height.
                double influence = DragonVeinInfluenceService.INSTANCE.influenceAt(level, new BlockPos((cx << 4) + 8, serverPlayer.getBlockY(), (cz << 4) + 8));
                if (influence < minThreshold) continue;

                // 将影响映射为粒子密度 (1..maxParticlesPerSample)
                double clamped = Math.min(influence, maxScaling);
                // Square-root curve: with densityScalar 1 and maxScaling 10, influence 2.5 gives
                // ceil(3 * 0.5) = 2 particles, and any influence at or above 10 gives 3.
                int count = (int) Math.ceil(densityScalar * 3 * Math.sqrt(clamped / maxScaling));
                // Skips samples whose computed count is zero, e.g. influence 0 when the minimum
                // threshold is 0.
                if (count <= 0) continue;
                if (count > maxParticlesPerSample) count = maxParticlesPerSample;

                // More than 4 particles switches on the occasional END_ROD sparks.
                spawnChunkParticles(level, cx, cz, count, rnd, count > 4);
            }
        }

        // 每 5 tick 在活跃龙脉链的相邻节点之间随机绘制光带
        if (time % 5 == 0L) {
            var leylines = DragonVeinEphemeralAnchors.INSTANCE.activeLeylines(level);
            if (!leylines.isEmpty()) {
                RandomSource rnd = level.getRandom();
                // Each chain is an ordered list of points, and consecutive points form the
                // segments drawn here.
                for (List<BlockPos> seq : leylines) {
                    if (seq.size() < 2) continue;
                    // Example: a chain of 3 points has 2 segments, so 2 draws; chains of 4 or more
                    // points get 3 draws.
                    int samples = Math.min(3, seq.size() - 1); // 每链绘制最多 3 段避免过量
                    for (int i = 0; i < samples; i++) {
                        // idx ranges over 0 to size-2 so idx + 1 is always valid; segments are
                        // picked independently and may repeat.
                        int idx = rnd.nextInt(seq.size() - 1);
                        BlockPos a = seq.get(idx);
                        BlockPos b = seq.get(idx + 1);
                        spawnRibbon(level, a, b, rnd);
                    }
                }
            }
        }
    }

    private static void spawnChunkParticles(ServerLevel level, int chunkX, int chunkZ, int count, RandomSource rnd, boolean highDensity) {
        // The shift by 4 turns chunk coordinates into the chunk's first block coordinates; each
        // particle then picks a random column inside the 16 by 16 chunk.
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        for (int i = 0; i < count; i++) {
            int x = baseX + rnd.nextInt(16);
            int z = baseZ + rnd.nextInt(16);
            // MOTION_BLOCKING height is the first Y above the topmost blocking block, so the
            // starting position is usually air and the loop below steps down to find ground.
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            if (surfaceY <= level.getMinBuildHeight()) continue; // fallback safety

            // 向下寻找完整碰撞箱的实体方块
            // 使用可变坐标优化 (避免多次 new 对象)
            int y = surfaceY;
            BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos(x, y, z);
            BlockState bs = level.getBlockState(mp);
            int fallback = 0;
            // Steps down while the block is air or not a full cube, at most 4 times; if none
            // qualifies, y ends 4 below the start and the particle still spawns there. Example:
            // surfaceY 65 is air and 64 is full stone, so y becomes 64 and the particle appears
            // from 65.02.
            while ((bs.isAir() || !bs.isCollisionShapeFullBlock(level, mp)) && fallback < 4) { // 最多向下 4 格
                y--; fallback++; mp.setY(y); bs = level.getBlockState(mp);
            }

            // Horizontal jitter stays within 0.2 of the column center on each axis.
            double px = x + 0.5 + (rnd.nextDouble() - 0.5) * 0.4;
            double py = y + 1.02 + rnd.nextDouble() * 0.3; // 地表上方 1-1.3 格
            double pz = z + 0.5 + (rnd.nextDouble() - 0.5) * 0.4;
            // Small random vertical value in [0.01, 0.03), halved for the spark.
            double vy = 0.01 + rnd.nextDouble() * 0.02;

            // 基础发光粒子
            level.sendParticles(
                ParticleTypes.GLOW,
                px, py, pz, 1,
                0.0D, vy, 0.0D, 0.0D
            );
            // 偶发额外火花点 (高浓度时)
            if (highDensity && rnd.nextFloat() < 0.25f) {
                // Only high-density samples get sparks, and then for about one particle in four.
                level.sendParticles(
                    ParticleTypes.END_ROD,
                    px, py, pz, 1,
                    0.0D, vy * 0.5, 0.0D, 0.001D
                );
            }
        }
    }

    /** 在两点链上生成一段简单蜿蜒的光带 */
    private static void spawnRibbon(ServerLevel level, BlockPos a, BlockPos b, RandomSource rnd) {
        // Both endpoints sit at their block's horizontal center, 0.8 above its base.
        double ax = a.getX() + 0.5; double ay = a.getY() + 0.8; double az = a.getZ() + 0.5;
        double bx = b.getX() + 0.5; double by = b.getY() + 0.8; double bz = b.getZ() + 0.5;
        double dx = bx - ax; double dy = by - ay; double dz = bz - az;
        // Step count depends on horizontal distance only, about one point per 4 blocks with a
        // floor of 4; e.g. points 20 blocks apart give 5 steps and 6 particles, since the loop
        // includes both ends.
        int steps = Math.max(4, (int)Math.ceil(Math.sqrt(dx*dx+dz*dz) / 4.0));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            // Each point is jittered by up to 0.15 per axis to give the wavy look.
            double px = ax + dx * t + (rnd.nextDouble() - 0.5) * 0.3;
            double py = ay + dy * t + (rnd.nextDouble() - 0.5) * 0.3;
            double pz = az + dz * t + (rnd.nextDouble() - 0.5) * 0.3;
            double vy = 0.005 + rnd.nextDouble() * 0.01;
            level.sendParticles(ParticleTypes.INSTANT_EFFECT, px, py, pz, 1, 0, vy, 0, 0);
            // Roughly 15% of ribbon points also get an END_ROD accent.
            if (rnd.nextFloat() < 0.15f) {
                level.sendParticles(ParticleTypes.END_ROD, px, py, pz, 1, 0, vy * 0.5, 0, 0.0005);
            }
        }
    }
}
