/*
 * Holds the loaded bloodline types keyed by id. The reload listener clears and refills it, and
 * readers look up one id or view the whole map read-only.
 */
package com.syrobex.inheritance.bloodline;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Static registry of the loaded bloodline types. */
public final class Bloodlines {
    private Bloodlines() {}

    /**
     * Insertion order is kept, so all() lists bloodlines in load order; a repeated id replaces the
     * value but keeps the earlier position.
     */
    private static final Map<ResourceLocation, BloodlineType> REGISTRY = new LinkedHashMap<>();

    public static void clear() { REGISTRY.clear(); }
    public static void put(BloodlineType t) { REGISTRY.put(t.id(), t); }
    public static BloodlineType get(ResourceLocation id) { return id == null ? null : REGISTRY.get(id); }
    public static Map<ResourceLocation, BloodlineType> all() { return Collections.unmodifiableMap(REGISTRY); }
}
