/*
 * Geometry helpers for placing skill effects. One picks a point ahead of the caster or under its
 * aim, and the other scans a block column downward for the first surface.
 */
package com.syrobex.inheritance.skills.runtime;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class SkillMath {
    private static final double EPS = 1.0e-6;

    private SkillMath() {
    }

    public static Vec3 palmOriginFor(LivingEntity caster, @Nullable Vec3 aimPoint, double fallbackForwardDistance, double verticalOffset) {
        Vec3 eye = caster.getEyePosition();
        Vec3 forward = caster.getViewVector(1.0F);
        // Falls back to the look angle and then to +Z, so normalize is never given a near-zero
        // vector.
        if (forward.lengthSqr() < EPS) {
            forward = caster.getLookAngle();
            if (forward.lengthSqr() < EPS) {
                forward = new Vec3(0.0D, 0.0D, 1.0D);
            }
        }
        forward = forward.normalize();

        Vec3 base;
        if (aimPoint != null) {
            // An aim point keeps only its horizontal position and is moved to eye height.
            base = new Vec3(aimPoint.x, eye.y, aimPoint.z);
        } else {
            base = eye.add(forward.scale(fallbackForwardDistance));
        }
        return base.add(0.0D, verticalOffset, 0.0D);
    }

    /**
     * Scans down from floor(y) + searchUp through at least one block and returns the top face of
     * the first block that is not empty or holds fluid. For example, sample y 64.3 with searchUp 3
     * and searchDown 10 scans from 67 down to 57, and stone at 63 with air above gives 64.0.
     */
    public static double findGroundY(ServerLevel level, Vec3 sample, int searchUp, int searchDown) {
        int baseY = Mth.floor(sample.y);
        int startY = Math.min(level.getMaxBuildHeight() - 1, baseY + Math.max(0, searchUp));
        int minY = Math.max(level.getMinBuildHeight(), startY - Math.max(1, searchDown));
        int x = Mth.floor(sample.x);
        int z = Mth.floor(sample.z);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, startY, z);
        for (int y = startY; y >= minY; y--) {
            cursor.setY(y);
            if (level.isEmptyBlock(cursor) && level.getFluidState(cursor).isEmpty()) {
                continue;
            }
            return y + 1.0D;
        }
        // If no surface is found, this returns the lowest scanned Y, not the top of a block.
        return Math.max(level.getMinBuildHeight(), minY);
    }
}
