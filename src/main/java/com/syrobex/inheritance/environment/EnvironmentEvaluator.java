package com.syrobex.inheritance.environment;

import com.syrobex.inheritance.world.dragonvein.DragonVeinInfluenceService;
import com.syrobex.inheritance.world.node.ElementalNodeManager;
import com.syrobex.inheritance.world.node.ElementalNodeSavedData;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Rates the qi of a place from real inputs: the biome, active formation cores and, on the server,
 * elemental nodes and dragon vein influence. Score at least 1.5 is RICH, at most -0.25 POOR.
 * On a client level only biome and formations count, so nothing server-only is touched there.
 */
public final class EnvironmentEvaluator {
    private EnvironmentEvaluator() {}

    public enum Quality { POOR, NEUTRAL, RICH }

    /** The parts of a rating; biome is the biome id path ("" when unknown). */
    public record Assessment(Quality quality, double score, String biome, boolean inNodeAura, int nodesNearby, double veinInfluence, float formationBonus) {}

    public static final double RICH_AT = 1.5;
    public static final double POOR_AT = -0.25;

    public static Quality evaluate(Level level, BlockPos pos) { return assess(level, pos).quality(); }

    public static Assessment assess(Level level, BlockPos pos) {
        String biome = "";
        try {
            var key = level.getBiome(pos).unwrapKey();
            if (key.isPresent()) biome = key.get().location().getPath();
        } catch (Throwable ignored) {}
        double score = biomeScore(biome);
        boolean inAura = false; int nearby = 0; double vein = 0.0;
        if (level instanceof ServerLevel server) {
            inAura = ElementalNodeManager.sample(server, pos, null).map(ElementalNodeManager.AuraSample::active).orElse(false);
            nearby = ElementalNodeSavedData.get(server).nodesWithin(pos, 32.0).size();
            vein = DragonVeinInfluenceService.INSTANCE.influenceAt(server, pos);
            score += (inAura ? 1.0 : 0.0) + Math.min(1.0, nearby * 0.25) + Math.min(1.5, vein / 4.0);
        }
        float formation = EnvironmentService.getFormationEnvBonus(level, pos);
        score += formation;
        Quality q = score >= RICH_AT ? Quality.RICH : score <= POOR_AT ? Quality.POOR : Quality.NEUTRAL;
        return new Assessment(q, score, biome, inAura, nearby, vein, formation);
    }

    /** Lush or spiritual biomes hold more qi, barren ones less. */
    static double biomeScore(String biomePath) {
        String b = biomePath.toLowerCase(Locale.ROOT);
        if (b.endsWith("extreme_qi")) return 1.5;
        if (b.contains("jungle") || b.contains("cherry") || b.contains("mushroom") || b.contains("lush")) return 0.5;
        if (b.contains("forest") || b.contains("grove") || b.contains("meadow")) return 0.25;
        if (b.contains("desert") || b.contains("badlands") || b.contains("wasteland") || b.contains("void") || b.contains("basalt")) return -0.5;
        return 0.0;
    }
}
