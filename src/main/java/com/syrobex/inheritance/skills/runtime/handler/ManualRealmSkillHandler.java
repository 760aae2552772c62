/*
 * Splits a realm skill path such as x/realm_3 into the manual path x and tier 3, then passes both
 * to the realm-skill runtime.
 */
package com.syrobex.inheritance.skills.runtime.handler;

import com.syrobex.inheritance.skills.SkillType;
import com.syrobex.inheritance.skills.runtime.SkillRuntime;

import net.minecraft.server.level.ServerPlayer;

/**
 * 功法通用境界技能处理器。
 * <p>
 * 匹配到时委托给 {@link SkillRuntime#applyManualRealmSkill(String, int, ServerPlayer)}。
 */
public final class ManualRealmSkillHandler implements SkillUseHandler {

    @Override
    public boolean matches(SkillType type) {
        String path = type.id().getPath();
        // Any path containing /realm_ matches, whatever its category. Because this handler is
        // registered first, it takes such skills before the others.
        return path.contains("/realm_");
    }

    @Override
    public void apply(SkillType type, ServerPlayer player) {
        String path = type.id().getPath();
        int idx = path.indexOf("/realm_");
        // idx is -1 when /realm_ is absent and 0 when nothing precedes it; both leave no manual
        // path, so nothing runs.
        if (idx <= 0) return;
        String manualPath = path.substring(0, idx);
        int tier = 1;
        try {
            // idx + 7 skips the seven characters of /realm_. A missing or non-numeric suffix keeps
            // tier 1.
            tier = Integer.parseInt(path.substring(idx + 7));
        } catch (Exception ignored) { /* fall back to tier 1 */ }
        SkillRuntime.applyManualRealmSkill(manualPath, tier, player);
    }
}
