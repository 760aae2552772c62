package com.syrobex.inheritance.manuals;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * One skill a manual teaches. role is ATTACK, SUPPORT, UTILITY or ULTIMATE; tier and qiCost feed the
 * skills catalogue.
 */
public record ManualSkillDefinition(ResourceLocation id, String name, String role, int tier, int qiCost) {
    /** A bare id gets the manual's namespace; name defaults to the id path, role to ATTACK, tier to 1. */
    public static ManualSkillDefinition fromJson(ResourceLocation manualId, JsonObject o) {
        String raw = o.get("id").getAsString();
        ResourceLocation id = ResourceLocation.parse(raw.contains(":") ? raw : manualId.getNamespace() + ":" + raw);
        String name = o.has("name") ? o.get("name").getAsString() : id.getPath();
        String role = o.has("role") ? o.get("role").getAsString().toUpperCase(Locale.ROOT) : "ATTACK";
        if (!role.equals("ATTACK") && !role.equals("SUPPORT") && !role.equals("UTILITY") && !role.equals("ULTIMATE"))
            throw new IllegalArgumentException("unknown skill role " + role + " in " + manualId);
        int tier = o.has("tier") ? Math.max(1, o.get("tier").getAsInt()) : 1;
        int qiCost = o.has("qiCost") ? Math.max(0, o.get("qiCost").getAsInt()) : 0;
        return new ManualSkillDefinition(id, name, role, tier, qiCost);
    }
}
