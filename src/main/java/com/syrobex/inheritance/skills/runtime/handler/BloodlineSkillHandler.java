/*
 * Runs bloodline-category skills by mapping the skill's id path to a static method on SkillRuntime
 * and calling that method by reflection with the player. Before the call, apply builds a
 * BloodlineContext from the player's cultivation data, the bloodline's stats, the skill's role and
 * the common config. It publishes the context in SkillRuntime.BLOODLINE_CONTEXT for the skill to
 * read and clears it afterwards. Each bloodline family maps skill_1 to skill_3 to its own methods.
 * skill_4, other numbers and unknown families fall back to bloodlineAura.
 */
package com.syrobex.inheritance.skills.runtime.handler;

import com.syrobex.inheritance.bloodline.BloodlineType;
import com.syrobex.inheritance.bloodline.Bloodlines;
import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.skills.SkillType;
import com.syrobex.inheritance.skills.runtime.SkillRuntime;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * BloodlineSkillHandler：
 *  - 按技能路径（血脉名 + skill_N）分派；以 /skill_4 结尾或未识别时调用 bloodlineAura
 *  - 通过反射调用 SkillRuntime 里对应的私有方法
 * 调用期间在 SkillRuntime.BLOODLINE_CONTEXT 中放置血脉上下文。
 */
public class BloodlineSkillHandler implements SkillUseHandler {
    /**
     * Only BLOODLINE skills whose path contains /skill_ are claimed; every other skill is left to
     * the remaining handlers.
     */
    @Override public boolean matches(SkillType st) {
        if (st.category() != SkillType.Category.BLOODLINE) return false;
        String p = st.id().getPath();
        return p.contains("/skill_"); // 统一格式简单标识
    }

    @Override public void apply(SkillType st, ServerPlayer sp) {
        // 构建血脉上下文
        SkillRuntime.BloodlineContext context = buildContext(st, sp);
        // The context is removed in the finally block below, so it is cleared on every exit path,
        // including early returns and exceptions.
        SkillRuntime.BLOODLINE_CONTEXT.set(context);
        String path = st.id().getPath();
        
        try {
            // skill_4 is tested before any family, so it always gets the aura whatever the
            // bloodline.
            if (path.endsWith("/skill_4")) { invoke("bloodlineAura", sp); return; }
            // Families are matched by substring in this order, and the order matters. A
            // golden_dragon path also contains dragon/, so golden_dragon must be tested before the
            // generic dragon branch. Within a family, endsWith picks skill_1 to skill_3, and
            // anything else gets the aura.
            if (path.contains("golden_dragon")) {
                if (path.endsWith("skill_1")) { invoke("auricMajesty", sp); return; }
                if (path.endsWith("skill_2")) { invoke("imperialMight", sp); return; }
                if (path.endsWith("skill_3")) { invoke("dragonicMight", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            if (path.contains("thunder_giant")) {
                if (path.endsWith("skill_1")) { invoke("thunderstep", sp); return; }
                if (path.endsWith("skill_2")) { invoke("stormcall", sp); return; }
                if (path.endsWith("skill_3")) { invoke("titansWrath", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            if (path.contains("phoenix")) {
                if (path.endsWith("skill_1")) { invoke("nirvanaFlame", sp); return; }
                if (path.endsWith("skill_2")) { invoke("moltenRebirth", sp); return; }
                if (path.endsWith("skill_3")) { invoke("wingOfAshes", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            // Reached only by paths that contain dragon/ but none of the family names tested
            // above.
            if (path.contains("dragon/")) { // 通用 dragon
                if (path.endsWith("skill_1")) { invoke("dragonsRoar", sp); return; }
                if (path.endsWith("skill_2")) { invoke("scaleArmor", sp); return; }
                if (path.endsWith("skill_3")) { invoke("skyAscension", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            if (path.contains("nine_tailed_fox")) {
                if (path.endsWith("skill_1")) { invoke("foxfire", sp); return; }
                if (path.endsWith("skill_2")) { invoke("bewitchingCharm", sp); return; }
                if (path.endsWith("skill_3")) { invoke("illusoryDance", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            if (path.contains("qilin")) {
                if (path.endsWith("skill_1")) { invoke("qilinHarmonyStep", sp); return; }
                if (path.endsWith("skill_2")) { invoke("qilinBenevolentGuard", sp); return; }
                if (path.endsWith("skill_3")) { invoke("qilinAuspiciousLight", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            if (path.contains("angel")) {
                if (path.endsWith("skill_1")) { invoke("angelDivineGrace", sp); return; }
                if (path.endsWith("skill_2")) { invoke("angelSeraphicShield", sp); return; }
                if (path.endsWith("skill_3")) { invoke("angelJudgmentRay", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            if (path.contains("demon")) {
                if (path.endsWith("skill_1")) { invoke("demonBloodPact", sp); return; }
                if (path.endsWith("skill_2")) { invoke("demonInfernalRage", sp); return; }
                if (path.endsWith("skill_3")) { invoke("demonAbyssalDominion", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            if (path.contains("goat")) {
                if (path.endsWith("skill_1")) { invoke("goatMountainStance", sp); return; }
                if (path.endsWith("skill_2")) { invoke("goatIronWill", sp); return; }
                if (path.endsWith("skill_3")) { invoke("goatUnyieldingHorn", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            if (path.contains("shadow_soldier")) {
                if (path.endsWith("skill_1")) { invoke("shadowSoldierUmbralVeil", sp); return; }
                if (path.endsWith("skill_2")) { invoke("shadowSoldierShadowClone", sp); return; }
                if (path.endsWith("skill_3")) { invoke("shadowSoldierNightSovereign", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            if (path.contains("celestial")) {
                if (path.endsWith("skill_1")) { invoke("celestialStarfall", sp); return; }
                if (path.endsWith("skill_2")) { invoke("celestialHeavenlyDecree", sp); return; }
                if (path.endsWith("skill_3")) { invoke("celestialCosmicBalance", sp); return; }
                invoke("bloodlineAura", sp); return;
            }
            // 默认兜底
            invoke("bloodlineAura", sp);
        } finally {
            SkillRuntime.BLOODLINE_CONTEXT.remove();
        }
    }
    
    /**
     * 构建血脉上下文（从SkillType + 玩家数据 + 配置）
     */
    private static SkillRuntime.BloodlineContext buildContext(SkillType st, ServerPlayer sp) {
        // tier and type stay at 0 and null in several cases: the attachment is missing, the
        // bloodline is empty or inheritance:none, the id fails to parse, or any step throws. Every
        // result below then comes out neutral: multipliers of 1.0 and controlExtra of 0.
        int tier = 0;
        BloodlineType type = null;
        
        try {
            CultivationData cdata = sp.getData(ModAttachments.CULTIVATION.get());
            if (cdata != null) {
                // The stored tier is clamped to 0..9 before use.
                tier = Math.max(0, Math.min(9, cdata.getBloodlineTier()));
                String blId = cdata.getBloodline();
            if (blId != null && !blId.isEmpty() && !"inheritance:none".equals(blId)) {
                ResourceLocation rl = ResourceLocation.tryParse(blId);
                if (rl != null) {
                    type = Bloodlines.get(rl);
                }
            }
        }
    } catch (Throwable ignored) {}
        
        var cfg = InheritanceConfig.COMMON;
        double tierDamage = cfg.bloodlineTierDamagePer.get();
        double tierHeal = cfg.bloodlineTierHealPer.get();
        double tierRadius = cfg.bloodlineTierAuraRadiusPer.get();
        double controlPerTier = cfg.bloodlineTierControlDurationPer.get();

        // maxTier sets how fast progress reaches 1: it is 5 by default, 9 for nine_tailed_fox
        // bloodlines and 6 for golden_immortal ones.
        int maxTier = 5;
        if (type != null) {
            String path = type.id().getPath();
            if (path.contains("nine_tailed_fox")) {
                maxTier = 9;
            } else if (path.contains("golden_immortal")) {
                maxTier = 6;
            }
        }
        // progress is tier/maxTier capped at 1, and curve bends it slightly. Tier 3 of 5 gives
        // progress 0.6 and curve 0.6^1.1 ≈ 0.57. A tier above maxTier still gives 1.
        double progress = maxTier > 0 ? Math.min(1.0, tier / (double) maxTier) : 0.0;
        double curve = progress <= 0 ? 0.0 : Math.pow(progress, 1.1);
        // The biases measure how far the bloodline's attack and qi-rate multipliers sit above 1,
        // kept within -0.85..2.5. A multiplier below 1 makes its bias negative, which lowers the
        // results.
        double attackBias = type == null ? 0.0 : clamp(type.attackMult() - 1.0, -0.85, 2.5);
        double supportBias = type == null ? 0.0 : clamp(type.qiRateMult() - 1.0, -0.85, 2.5);
        // Role weights decide how strongly each bias feeds damage, healing and radius; any role
        // not listed takes the default weight.
        double roleAttackWeight = switch (st.role()) {
            case ATTACK -> 1.15;
            case ULTIMATE -> 1.05;
            case UTILITY -> 0.55;
            case SUPPORT -> 0.35;
            default -> 0.6;
        };
        double roleSupportWeight = switch (st.role()) {
            case SUPPORT -> 1.2;
            case UTILITY -> 0.8;
            case ULTIMATE -> 0.7;
            case ATTACK -> 0.3;
            default -> 0.5;
        };
        double roleUtilityWeight = switch (st.role()) {
            case UTILITY -> 1.0;
            case SUPPORT -> 0.85;
            case ULTIMATE -> 0.75;
            case ATTACK -> 0.55;
            default -> 0.65;
        };

        // Each multiplier is 1, plus a per-tier config term, plus the curved bias term. For
        // example, an ATTACK skill at tier 3 of 5 with attackMult 1.5 has bias 0.5, giving a bonus
        // of 0.57 × 0.5 × 1.15 × 0.65 ≈ 0.21 on top of 1 + 3 × tierDamage. Radius uses the larger
        // of the scaled attack and support biases.
        double dmgMult = 1.0 + tier * tierDamage + curve * attackBias * roleAttackWeight * 0.65;
        double healMult = 1.0 + tier * tierHeal + curve * supportBias * roleSupportWeight * 0.7;
        double radiusMult = 1.0 + tier * tierRadius + curve * Math.max(attackBias * 0.4, supportBias * 0.6) * roleUtilityWeight * 0.5;
        // controlExtra is floored at 0, and only a positive attack bias adds to it. Unlike the
        // three multipliers below, it has no upper clamp.
        double controlExtra = Math.max(0.0, tier * controlPerTier + curve * Math.max(0.0, attackBias) * 1.5);

        // Final ranges are 0.45..6.0 for damage and healing and 0.3..4.5 for radius.
        dmgMult = clamp(dmgMult, 0.45, 6.0);
        healMult = clamp(healMult, 0.45, 6.0);
        radiusMult = clamp(radiusMult, 0.3, 4.5);

        return new SkillRuntime.BloodlineContext(tier, dmgMult, healMult, radiusMult, controlExtra);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Looks up a static method of that name on SkillRuntime, private ones included, that takes a
     * ServerPlayer, and invokes it with a null receiver. A missing name or an exception from the
     * skill is swallowed, so apply returns normally and the context is still cleared.
     */
    private void invoke(String method, ServerPlayer sp) {
        try {
            Method m = SkillRuntime.class.getDeclaredMethod(method, ServerPlayer.class);
            m.setAccessible(true);
            m.invoke(null, sp);
        } catch (Throwable ignored) {}
    }
}
