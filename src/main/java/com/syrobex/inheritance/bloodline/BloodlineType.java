package com.syrobex.inheritance.bloodline;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A bloodline loaded from data/<ns>/bloodlines/*.json. attackMult and qiRateMult bias the bloodline
 * skill context (1.0 = neutral); skillRoles names the role of skill_1..skill_4.
 */
public record BloodlineType(ResourceLocation id, String display, double attackMult, double qiRateMult, List<String> skillRoles) {
    private static final String[] DEFAULT_ROLES = {"attack", "support", "ultimate", "utility"};

    /** Missing fields: display = id, multipliers 1.0, roles attack/support/ultimate/utility. */
    public static BloodlineType fromJson(ResourceLocation id, JsonObject o) {
        String display = o.has("display") ? o.get("display").getAsString() : id.toString();
        double atk = o.has("attackMult") ? o.get("attackMult").getAsDouble() : 1.0;
        double qi = o.has("qiRateMult") ? o.get("qiRateMult").getAsDouble() : 1.0;
        List<String> roles = new ArrayList<>();
        if (o.has("skillRoles") && o.get("skillRoles").isJsonArray()) for (JsonElement e : o.getAsJsonArray("skillRoles")) roles.add(e.getAsString());
        return new BloodlineType(id, display, atk, qi, List.copyOf(roles));
    }

    /** Role name of skill slot 1..4. */
    public String roleOf(int slot) {
        int i = slot - 1;
        if (i >= 0 && i < skillRoles.size()) return skillRoles.get(i);
        return DEFAULT_ROLES[Math.max(0, Math.min(3, i))];
    }
}
