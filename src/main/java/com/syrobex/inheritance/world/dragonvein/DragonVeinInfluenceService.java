package com.syrobex.inheritance.world.dragonvein;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Dragon vein influence at a position: every cluster adds its tier, fading quadratically to zero
 * over its reach (32 blocks + 4 per tier, measured horizontally, since veins run under the land).
 * A tier 12 cluster right below gives 12; nothing in reach gives 0.
 */
public final class DragonVeinInfluenceService {
    public static final DragonVeinInfluenceService INSTANCE = new DragonVeinInfluenceService();

    private DragonVeinInfluenceService() {}

    public static double reach(int tier) { return 32.0 + 4.0 * tier; }

    public double influenceAt(ServerLevel level, BlockPos pos) {
        double total = 0.0;
        for (DragonVeinRegistry.Cluster c : DragonVeinRegistry.get(level).clusters()) {
            double dx = c.pos().getX() - pos.getX(), dz = c.pos().getZ() - pos.getZ();
            double reach = reach(c.tier());
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d >= reach) continue;
            double f = 1.0 - d / reach;
            total += c.tier() * f * f;
        }
        return total;
    }
}
