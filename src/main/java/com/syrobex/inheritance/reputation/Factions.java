/*
 * Keeps the faction registry plus each player's chosen faction and per-faction point totals in
 * static in-memory maps keyed by player UUID. The registry is rebuilt through clear and put,
 * actions move points for every faction that lists them, and qiRateBonus combines the chosen
 * faction with its points to find the bonus tier. Only the registry is cleared on reload, so
 * choices and points outlive it.
 */
package com.syrobex.inheritance.reputation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class Factions {
    private Factions() {}

    private static final Map<ResourceLocation, FactionType> REGISTRY = new HashMap<>();
    private static final Map<UUID, Map<ResourceLocation, Integer>> POINTS = new HashMap<>();
    private static final Map<UUID, ResourceLocation> CHOSEN = new HashMap<>();

    /* 注册表 */
    public static void clear() { REGISTRY.clear(); }
    public static void put(FactionType f) { REGISTRY.put(f.id(), f); }
    public static FactionType get(ResourceLocation id) { return REGISTRY.get(id); }
    /**
     * The view is backed by the live map, so it reflects later reloads.
     */
    public static Map<ResourceLocation, FactionType> all() { return Collections.unmodifiableMap(REGISTRY); }

    /* 选择与点数 */
    public static void choose(UUID player, ResourceLocation faction) {
        // Null or unregistered IDs are ignored, so a choice names a faction registered at the time
        // it was made.
        if (faction == null || !REGISTRY.containsKey(faction)) return;
        if ("inheritance".equals(faction.getNamespace()) && "imperial_clan".equals(faction.getPath())) {
        }
        CHOSEN.put(player, faction);
    }
    public static ResourceLocation chosen(UUID player) { return CHOSEN.get(player); }

    public static int addPoints(UUID player, ResourceLocation faction, int delta) {
        // Unregistered factions gain nothing and report 0; totals have no floor, so they can go
        // negative.
        if (!REGISTRY.containsKey(faction)) return 0;
        Map<ResourceLocation, Integer> map = POINTS.computeIfAbsent(player, k -> new HashMap<>());
        int cur = map.getOrDefault(faction, 0) + delta;
        map.put(faction, cur);
        return cur;
    }

    /** 将动作应用到玩家，对所有势力的 gain/loss 做同步处理 */
    public static void applyAction(UUID player, String actionId) {
        if (player == null || actionId == null) return;
        for (var entry : REGISTRY.entrySet()) {
            FactionType ft = entry.getValue();
            ResourceLocation id = entry.getKey();
            // Each matching faction moves by 5; an action in both sets of one faction nets to 0
            // (+5 then -5).
            if (ft.gainActions().contains(actionId)) addPoints(player, id, 5);
            if (ft.lossActions().contains(actionId)) addPoints(player, id, -5);
        }
    }

    public static int points(UUID player, ResourceLocation faction) {
        Map<ResourceLocation, Integer> map = POINTS.get(player);
        // A player with no recorded points counts as 0 for every faction.
        if (map == null) return 0;
        return map.getOrDefault(faction, 0);
    }

    public static float qiRateBonus(UUID player) {
        ResourceLocation c = CHOSEN.get(player);
        if (c == null) return 0f;
        FactionType ft = REGISTRY.get(c);
        // A chosen faction dropped by a reload gives no bonus until it is registered again.
        if (ft == null) return 0f;
        return ft.qiRateBonusFor(points(player, c));
    }
}
