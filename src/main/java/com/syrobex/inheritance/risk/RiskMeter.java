/*
 * Turns the environment rating at a position into a risk level: poor surroundings are safe,
 * neutral ones call for caution, rich ones are dangerous.
 */
package com.syrobex.inheritance.risk;

import com.syrobex.inheritance.environment.EnvironmentEvaluator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class RiskMeter {
    private RiskMeter() {}

    public enum RiskLevel { SAFE, CAUTION, DANGEROUS }

    public static RiskLevel compute(Level level, BlockPos pos) {
        // As a switch expression with no default, this fails to compile if the rating enum gains a
        // constant that is not mapped here.
        return switch (EnvironmentEvaluator.evaluate(level, pos)) {
            case POOR   -> RiskLevel.SAFE;
            case NEUTRAL -> RiskLevel.CAUTION;
            case RICH   -> RiskLevel.DANGEROUS;
        };
    }
}
