/*
 * Turns EnvironmentEvaluator assessments into short HUD labels and computes the formation-core
 * bonus that the evaluator adds to its score.
 */
package com.syrobex.inheritance.environment;

import com.syrobex.inheritance.formations.FormationCores;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Short environment summaries for the HUD; safe on client levels. */
public final class EnvironmentService {
    private EnvironmentService() {}

    /** Formation cores within this many blocks enrich a place. */
    public static final double FORMATION_RADIUS = 16.0;

    public record Summary(EnvironmentEvaluator.Quality quality, double score, String label) {}

    /** E.g. "Rich (extreme_qi, node, vein 3.2)". */
    public static Summary get(Level level, BlockPos pos) {
        // Null inputs give a null summary rather than a NEUTRAL one.
        if (level == null || pos == null) return null;
        var a = EnvironmentEvaluator.assess(level, pos);
        String q = a.quality().name();
        List<String> parts = new ArrayList<>();
        if (!a.biome().isEmpty()) parts.add(a.biome());
        // Being inside a node aura replaces the nearby-node count in the label.
        if (a.inNodeAura()) parts.add("node");
        else if (a.nodesNearby() > 0) parts.add(a.nodesNearby() + " nodes near");
        // Influence below 0.05 is left out; Locale.ROOT keeps the decimal separator a dot.
        if (a.veinInfluence() >= 0.05) parts.add(String.format(Locale.ROOT, "vein %.1f", a.veinInfluence()));
        // Capitalises the enum name, so RICH becomes "Rich". Parts are only appended in
        // parentheses when there are any.
        String label = q.charAt(0) + q.substring(1).toLowerCase(Locale.ROOT) + (parts.isEmpty() ? "" : " (" + String.join(", ", parts) + ")");
        return new Summary(a.quality(), a.score(), label);
    }

    /** +0.25 per active formation core nearby, at most +1. */
    public static float getFormationEnvBonus(Level level, BlockPos pos) {
        if (level == null || pos == null) return 0f;
        double cores = FormationCores.activeNear(level, pos, FORMATION_RADIUS);
        // With 3 cores the bonus is 0.75, with 4 or more it is capped at 1.0, and a negative count
        // clamps to 0.
        return (float) Math.min(1.0, Math.max(0.0, cores) * 0.25);
    }
}
