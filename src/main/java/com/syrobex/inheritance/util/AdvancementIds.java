/*
 * Holds the fixed ids of two milestones in the inheritance namespace; when one is granted, its
 * path also selects the advancement.inheritance translation key.
 */
package com.syrobex.inheritance.util;

import net.minecraft.resources.ResourceLocation;

/** Ids of the mod's milestones, granted through Advancements.grant. */
public final class AdvancementIds {
    private AdvancementIds() {}

    public static final ResourceLocation SKILL_FIRST = ResourceLocation.fromNamespaceAndPath("inheritance", "skill_first");
    public static final ResourceLocation SKILL_100 = ResourceLocation.fromNamespaceAndPath("inheritance", "skill_100");
}
