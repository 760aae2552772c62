/*
 * Says whether world-changing skills may run in a level: false for a null level, otherwise the
 * level's mobGriefing game rule.
 */
package com.syrobex.inheritance.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;

/** World-changing skills follow the mobGriefing game rule. */
public final class MobGriefingUtil {
    private MobGriefingUtil() {}

    public static boolean isEnabled(ServerLevel level) {
        return level != null && level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }
}
