package com.syrobex.inheritance.sects;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Static registry of the sect definitions loaded by {@link SectsReloadListener}. Sorted by id so
 * listings are stable.
 */
public final class Sects {
    private Sects() {}

    private static final Map<ResourceLocation, SectDefinition> REGISTRY = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));

    static synchronized void replaceAll(Map<ResourceLocation, SectDefinition> defs) { REGISTRY.clear(); REGISTRY.putAll(defs); }
    public static synchronized SectDefinition get(ResourceLocation id) { return id == null ? null : REGISTRY.get(id); }
    public static synchronized Map<ResourceLocation, SectDefinition> all() { return Collections.unmodifiableMap(new TreeMap<>(REGISTRY)); }
}
