package com.syrobex.inheritance.formations;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Static registry of formation definitions loaded from the data pack "formations" folder. */
public final class Formations {
    private Formations() {}

    /** A formation: its dome radius in blocks and its dome intensity. */
    public record Formation(ResourceLocation id, String display, int radius, float intensity) {
        /** Missing fields fall back to the id string, radius 16 and intensity 1; radius is kept within 2..256. */
        public static Formation fromJson(ResourceLocation id, JsonObject o) {
            String display = o.has("display") ? o.get("display").getAsString() : id.toString();
            int radius = o.has("radius") ? o.get("radius").getAsInt() : 16;
            float intensity = o.has("intensity") ? o.get("intensity").getAsFloat() : 1.0f;
            return new Formation(id, display, Math.max(2, Math.min(256, radius)), Math.max(0.1f, intensity));
        }
    }

    private static final Map<ResourceLocation, Formation> REGISTRY = new HashMap<>();

    public static void clear() { REGISTRY.clear(); }
    public static void put(Formation f) { REGISTRY.put(f.id(), f); }
    public static Formation get(ResourceLocation id) { return id == null ? null : REGISTRY.get(id); }
    public static Map<ResourceLocation, Formation> all() { return Collections.unmodifiableMap(REGISTRY); }
}
