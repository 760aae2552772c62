package com.syrobex.inheritance.skills;

import net.minecraft.resources.ResourceLocation;

/**
 * One castable or passive skill of the catalogue. sourceId is the manual, bloodline or group the
 * skill comes from; ActivateSkillC2S checks it against the caster's active manual for SKILL_MANUAL.
 */
public record SkillType(ResourceLocation id, ActivationKind kind, Category category, Role role, int tier, int qiCost, ResourceLocation sourceId) {
    public enum ActivationKind { ACTIVE, PASSIVE }
    /** WEAPON skills come from weapon comprehension and carry no manual gate. */
    public enum Category { SKILL_MANUAL, BLOODLINE, WEAPON }
    public enum Role { ATTACK, SUPPORT, UTILITY, ULTIMATE }

    /** "attack", "Support", ... map to the role; anything unknown is ATTACK. */
    public static Role roleOf(String s) {
        if (s == null) return Role.ATTACK;
        try { return Role.valueOf(s.trim().toUpperCase(java.util.Locale.ROOT)); } catch (IllegalArgumentException e) { return Role.ATTACK; }
    }
}
