package com.syrobex.inheritance.manuals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrobex.inheritance.manuals.elemental.ElementalType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A cultivation manual loaded from data/&lt;ns&gt;/manuals. path is the cultivation path (skills of one
 * path need an active manual of the same path); elements are weights; primaries are boosted by
 * matching elemental nodes, oppositions weakened.
 */
public record ManualType(ResourceLocation id, String rarity, String path, Map<ElementalType, Float> elements,
                         List<ManualSkillDefinition> skills, List<ElementalType> primaries, List<ElementalType> oppositions) {

    /** Missing primaries default to the heaviest element(s); unknown element names fail the file. */
    public static ManualType fromJson(ResourceLocation id, JsonObject o) {
        String rarity = o.has("rarity") ? o.get("rarity").getAsString() : "common";
        String path = o.has("path") ? o.get("path").getAsString() : id.getPath();
        Map<ElementalType, Float> elements = new EnumMap<>(ElementalType.class);
        if (o.has("elements")) {
            for (var e : o.getAsJsonObject("elements").entrySet()) elements.put(element(e.getKey()), e.getValue().getAsFloat());
        }
        List<ManualSkillDefinition> skills = new ArrayList<>();
        if (o.has("skills")) for (JsonElement s : o.getAsJsonArray("skills")) skills.add(ManualSkillDefinition.fromJson(id, s.getAsJsonObject()));
        List<ElementalType> primaries = elementList(o, "primaries");
        if (!o.has("primaries")) {
            float max = elements.values().stream().max(Float::compare).orElse(0f);
            for (var e : elements.entrySet()) if (e.getValue() == max && max > 0f) primaries.add(e.getKey());
        }
        return new ManualType(id, rarity, path, Collections.unmodifiableMap(elements), List.copyOf(skills),
                List.copyOf(primaries), List.copyOf(elementList(o, "oppositions")));
    }

    private static List<ElementalType> elementList(JsonObject o, String key) {
        List<ElementalType> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(element(e.getAsString()));
        return out;
    }

    private static ElementalType element(String name) {
        ElementalType t = ElementalType.byName(name);
        if (t == null) throw new IllegalArgumentException("unknown element " + name);
        return t;
    }
}
