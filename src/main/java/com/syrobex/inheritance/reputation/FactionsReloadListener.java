/*
 * Loads faction definitions from the JSON files under the "factions" data folder on each resource
 * reload. Each file is parsed by FactionType.fromJson and stored under its resource location; a
 * file that is not an object or holds badly typed values is skipped and the rest still load.
 */
package com.syrobex.inheritance.reputation;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class FactionsReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();

    public FactionsReloadListener() {
        super(GSON, "factions");
    }

    @Override
    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> jsonMap,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {
        // Clearing first drops factions whose files are gone from the data after this reload.
        Factions.clear();
        for (var e : jsonMap.entrySet()) {
            try {
                JsonObject obj = e.getValue().getAsJsonObject();
                FactionType t = FactionType.fromJson(e.getKey(), obj);
                Factions.put(t);
            } catch (IllegalStateException | JsonParseException | IllegalArgumentException ex) {
            }
        }
    }
}
