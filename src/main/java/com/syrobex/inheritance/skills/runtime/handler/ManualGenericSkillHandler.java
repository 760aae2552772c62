/*
 * Claims skill-manual skills that have no dedicated runtime and runs them through
 * SkillRuntime.invokeManualGeneric. A skill qualifies only if it is not an ULTIMATE and its full
 * id does not start with one of the excluded manual prefixes. Its source manual must also list it
 * among its skills.
 */
package com.syrobex.inheritance.skills.runtime.handler;

import com.syrobex.inheritance.manuals.ManualSkillDefinition;
import com.syrobex.inheritance.manuals.ManualType;
import com.syrobex.inheritance.manuals.Manuals;
import com.syrobex.inheritance.skills.SkillType;
import com.syrobex.inheritance.skills.runtime.SkillRuntime;

import net.minecraft.server.level.ServerPlayer;

public final class ManualGenericSkillHandler implements SkillUseHandler {
    
    // 排除有特殊逻辑的功法前缀
    private static final String[] SPECIAL_PREFIXES = {
        "inheritance:ashes_of_tranquil_flame/",
        "inheritance:heaven_devouring/",
        "inheritance:peerless_sigil/",
        "inheritance:five_gu_body_art/",
        "inheritance:toadstool_sowing_tome/",
        "inheritance:iron_body_art/",
    };
    
    /**
     * The prefixes include the namespace, so the whole id string is compared, not just the path.
     */
    private static boolean isSpecialManual(SkillType type) {
        String sid = type.id().toString();
        for (String prefix : SPECIAL_PREFIXES) {
            if (sid.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean isDefinedInManual(SkillType type) {
        // The skill's sourceId names its manual. An unknown manual counts as not defined, so the
        // skill is not claimed.
        ManualType manual = Manuals.get(type.sourceId());
        if (manual == null) return false;
        
        for (ManualSkillDefinition def : manual.skills()) {
            if (def.id().equals(type.id())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean matches(SkillType type) {
        if (type.category() != SkillType.Category.SKILL_MANUAL) return false;
        if (type.role() == SkillType.Role.ULTIMATE) return false;
        if (isSpecialManual(type)) return false;
        if (!isDefinedInManual(type)) return false;
        
        String path = type.id().getPath();
        if (path.startsWith("skill/")) return true;
        if (path.contains("/skill_")) return true;
        if (path.contains("/attack/") || path.contains("/support/") || path.contains("/utility/")) return true;
        return true;
    }
    
    @Override
    public void apply(SkillType type, ServerPlayer player) {
        // Every manual skill that passes the filters in matches shares this single generic runtime
        // entry.
        SkillRuntime.invokeManualGeneric(type, player);
    }
}
