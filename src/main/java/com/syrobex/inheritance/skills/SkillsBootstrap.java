/*
 * Rebuilds the skill catalogue in Skills: it clears the registry, then registers manual-defined
 * skills, twelve realm skills per manual, four skills per bloodline and a fixed list of weapon and
 * manual skills, in that order. Skills.register keeps the first entry for an id, so a manual's own
 * definition beats a generated realm skill or a fixed one with the same id. generateSkills returns
 * the catalogue size after the run.
 */
package com.syrobex.inheritance.skills;

import com.syrobex.inheritance.bloodline.BloodlineType;
import com.syrobex.inheritance.bloodline.Bloodlines;
import com.syrobex.inheritance.manuals.ManualSkillDefinition;
import com.syrobex.inheritance.manuals.ManualType;
import com.syrobex.inheritance.manuals.Manuals;
import com.syrobex.inheritance.skills.SkillType.ActivationKind;
import com.syrobex.inheritance.skills.SkillType.Category;
import com.syrobex.inheritance.skills.SkillType.Role;

import net.minecraft.resources.ResourceLocation;

/**
 * Builds the skill catalogue from the loaded manuals and bloodlines plus the fixed ids the code
 * names. Safe to call again: the catalogue is rebuilt from scratch.
 */
public final class SkillsBootstrap {
    private SkillsBootstrap() {}

    /** Realms run 1..12; each manual gets one realm skill per realm ("<manual>/realm_N"). */
    public static final int MAX_REALM = 12;

    public static int generateSkills() {
        Skills.clear();
        for (ManualType m : Manuals.all().values()) {
            for (ManualSkillDefinition def : m.skills()) {
                // Definition values are clamped: a tier below 1 becomes 1 and a negative qi cost
                // becomes 0; the skill's source is the manual id.
                Skills.register(new SkillType(def.id(), ActivationKind.ACTIVE, Category.SKILL_MANUAL,
                        SkillType.roleOf(def.role()), Math.max(1, def.tier()), Math.max(0, def.qiCost()), m.id()));
            }
            for (int n = 1; n <= MAX_REALM; n++) {
                // Tier equals the realm and cost is 15 per realm, e.g. realm 4 costs 60 and realm
                // 12 costs 180; realms 10-12 are ULTIMATE, the rest ATTACK.
                Skills.register(new SkillType(realmSkillId(m.id(), n), ActivationKind.ACTIVE, Category.SKILL_MANUAL,
                        n >= 10 ? Role.ULTIMATE : Role.ATTACK, n, 15 * n, m.id()));
            }
        }
        for (BloodlineType b : Bloodlines.all().values()) {
            for (int slot = 1; slot <= 4; slot++) {
                // Slot s gets tier 2s+1 and cost 30s: slot 1 is tier 3 costing 30, slot 4 is tier
                // 9 costing 120; the role comes from the bloodline's role name for the slot,
                // ATTACK if unknown.
                Skills.register(new SkillType(bloodlineSkillId(b.id(), slot), ActivationKind.ACTIVE, Category.BLOODLINE,
                        SkillType.roleOf(b.roleOf(slot)), 2 * slot + 1, 30 * slot, b.id()));
            }
        }
        // Registered last, so any manual or bloodline skill above with the same id takes
        // precedence over these.
        ResourceLocation weapon = rl("weapon");
        fixed("weapon/unarmed_martialist", Category.WEAPON, Role.ATTACK, 2, 20, weapon);
        fixed("weapon/heavenly_sword_slash", Category.WEAPON, Role.ATTACK, 4, 40, weapon);
        fixed("weapon/axe_cleave", Category.WEAPON, Role.ATTACK, 4, 40, weapon);
        fixed("weapon/stick_dual_slash", Category.WEAPON, Role.ATTACK, 3, 30, weapon);
        // Manual skills gated by the manual path below realm 10 (ActivateSkillC2S bypasses them at 10+).
        fixed("divine/divine_sense", Category.SKILL_MANUAL, Role.UTILITY, 6, 60, rl("divine"));
        fixed("golden_immortal/divine_miner", Category.SKILL_MANUAL, Role.UTILITY, 8, 120, rl("golden_immortal"));
        fixed("samsara/world_purifying_sword", Category.SKILL_MANUAL, Role.ULTIMATE, 9, 300, rl("samsara"));
        fixed("samsara/finger_of_samsara", Category.SKILL_MANUAL, Role.ATTACK, 7, 180, rl("samsara"));
        // Counts distinct ids, so a skipped duplicate doesn't add to the total.
        int n = Skills.size();
        try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillsBootstrap] Generated " + n + " skills"); } catch (Throwable ignored) {}
        return n;
    }

    /**
     * Keeps the manual's namespace: manual a:b with realm 3 gives a:b/realm_3.
     */
    public static ResourceLocation realmSkillId(ResourceLocation manual, int realm) {
        return ResourceLocation.fromNamespaceAndPath(manual.getNamespace(), manual.getPath() + "/realm_" + realm);
    }

    /**
     * Same scheme for bloodlines: bloodline a:b with slot 2 gives a:b/skill_2.
     */
    public static ResourceLocation bloodlineSkillId(ResourceLocation bloodline, int slot) {
        return ResourceLocation.fromNamespaceAndPath(bloodline.getNamespace(), bloodline.getPath() + "/skill_" + slot);
    }

    private static ResourceLocation rl(String path) { return ResourceLocation.fromNamespaceAndPath("inheritance", path); }

    /**
     * Every fixed skill is ACTIVE and its id lives under the inheritance namespace.
     */
    private static void fixed(String path, Category c, Role r, int tier, int cost, ResourceLocation source) {
        Skills.register(new SkillType(rl(path), ActivationKind.ACTIVE, c, r, tier, cost, source));
    }
}
