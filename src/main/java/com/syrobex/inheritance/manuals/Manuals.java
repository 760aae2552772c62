package com.syrobex.inheritance.manuals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Registry of the manuals loaded from data packs (refilled on every data-pack load). */
public final class Manuals {
    private Manuals() {}

    private static final Map<ResourceLocation, ManualType> REGISTRY = new LinkedHashMap<>();

    public static synchronized void clear() { REGISTRY.clear(); }
    public static synchronized void put(ManualType m) { REGISTRY.put(m.id(), m); }
    /** Null for a null or unknown id. */
    public static synchronized ManualType get(ResourceLocation id) { return id == null ? null : REGISTRY.get(id); }
    public static synchronized Map<ResourceLocation, ManualType> all() { return Collections.unmodifiableMap(new LinkedHashMap<>(REGISTRY)); }
}
