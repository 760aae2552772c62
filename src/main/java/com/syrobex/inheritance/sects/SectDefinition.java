package com.syrobex.inheritance.sects;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syrobex.inheritance.manuals.elemental.ElementalType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * Sect definition loaded from a data-pack JSON file ({@code data/<ns>/sects/<name>.json}).
 */
public record SectDefinition(ResourceLocation id, String display, List<ElementalType> elements) {
    /**
     * display falls back to the id string; elements accepts an array of names or a single name.
     * An unknown element name makes valueOf throw IllegalArgumentException, and the reload
     * listener skips the file.
     */
    public static SectDefinition fromJson(ResourceLocation id, JsonObject o) {
        String display = o.has("display") ? o.get("display").getAsString() : id.toString();
        List<ElementalType> elements = new ArrayList<>();
        if (o.has("elements")) {
            JsonElement el = o.get("elements");
            if (el.isJsonArray()) for (JsonElement e : el.getAsJsonArray()) elements.add(ElementalType.valueOf(e.getAsString().toUpperCase(Locale.ROOT)));
            else if (el.isJsonPrimitive()) elements.add(ElementalType.valueOf(el.getAsString().toUpperCase(Locale.ROOT)));
        }
        return new SectDefinition(id, display, List.copyOf(elements));
    }
}
