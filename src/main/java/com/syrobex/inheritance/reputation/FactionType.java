/*
 * Describes one faction read from a JSON object: its display name, hostility, the action IDs that
 * raise or lower standing, and a ladder of point thresholds paired with qi recovery bonuses.
 * fromJson gives every field a default when its key is missing, and qiRateBonusFor walks the
 * thresholds to pick the bonus tier for a point total.
 */
package com.syrobex.inheritance.reputation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record FactionType(
        ResourceLocation id,
        String display,
        int hostility,
        Set<String> gainActions,          // 提升阵营好感的动作 ID
        Set<String> lossActions,          // 降低好感的动作 ID
        int[] thresholds,                 // 阈值，递增
        float[] qiRateBonuses             // 与阈值一一对应：灵气恢复的提升比例
) {
    public static FactionType fromJson(ResourceLocation id, JsonObject o) {
        // A missing display falls back to the id's text form, and a missing hostility falls back
        // to 0.
        String display = o.has("display") ? o.get("display").getAsString() : id.toString();
        int hostility = o.has("hostility") ? o.get("hostility").getAsInt() : 0;

        Set<String> gain = new HashSet<>();
        Set<String> loss = new HashSet<>();
        if (o.has("gainActions")) {
            JsonElement el = o.get("gainActions");
            // An array adds each element and a single primitive adds just that one action; any
            // other JSON type leaves the set empty.
            if (el.isJsonArray()) for (JsonElement e : el.getAsJsonArray()) gain.add(e.getAsString());
            else if (el.isJsonPrimitive()) gain.add(el.getAsString());
        }
        if (o.has("lossActions")) {
            JsonElement el = o.get("lossActions");
            if (el.isJsonArray()) for (JsonElement e : el.getAsJsonArray()) loss.add(e.getAsString());
            else if (el.isJsonPrimitive()) loss.add(el.getAsString());
        }

        // Both arrays start empty, so absent or non-array keys give no bonus tiers; they are read
        // independently and can differ in length.
        int[] th = new int[0];
        float[] bo = new float[0];
        if (o.has("thresholds") && o.get("thresholds").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("thresholds");
            th = new int[arr.size()];
            for (int i = 0; i < arr.size(); i++) th[i] = arr.get(i).getAsInt();
        }
        if (o.has("qiRateBonuses") && o.get("qiRateBonuses").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("qiRateBonuses");
            bo = new float[arr.size()];
            for (int i = 0; i < arr.size(); i++) bo[i] = arr.get(i).getAsFloat();
        }
        return new FactionType(id, display, hostility, gain, loss, th, bo);
    }

    /** 根据 points 返回对应阈值段的灵气恢复加成 */
    public float qiRateBonusFor(int points) {
        // Null arrays can only come from direct construction, since fromJson always supplies
        // arrays.
        if (thresholds == null || qiRateBonuses == null) return 0f;
        // Keeps the last threshold the points reach and stops at the first one they miss, which
        // relies on ascending thresholds; e.g. thresholds [10, 50, 100] with 60 points give idx 1.
        int idx = -1;
        for (int i = 0; i < thresholds.length; i++) {
            if (points >= thresholds[i]) idx = i; else break;
        }
        // Points below the first threshold (idx -1) or an index past the bonus array give 0; with
        // bonuses [0.1, 0.2, 0.3], 60 points return 0.2.
        if (idx >= 0 && idx < qiRateBonuses.length) return qiRateBonuses[idx];
        return 0f;
    }
}
