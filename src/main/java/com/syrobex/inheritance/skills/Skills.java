package com.syrobex.inheritance.skills;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The skill catalogue, filled by SkillsBootstrap.generateSkills(). */
public final class Skills {
    private Skills() {}

    private static final Map<ResourceLocation, SkillType> REGISTRY = new LinkedHashMap<>();

    public static void clear() { REGISTRY.clear(); }
    /** The first registration of an id wins, so a manual's own definition beats a fixed default. */
    public static void register(SkillType t) { REGISTRY.putIfAbsent(t.id(), t); }
    public static SkillType get(ResourceLocation id) { return id == null ? null : REGISTRY.get(id); }
    public static int size() { return REGISTRY.size(); }
}
