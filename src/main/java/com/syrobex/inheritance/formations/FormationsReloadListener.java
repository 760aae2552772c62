/*
 * Rebuilds the Formations registry from the JSON files in the formations data folder each time
 * data packs load. It clears the registry first, then parses each file with Formation.fromJson,
 * keyed by the file's resource id.
 */
package com.syrobex.inheritance.formations;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class FormationsReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();

    /**
     * "formations" is the data-pack directory scanned; apply receives one map entry per JSON file
     * found there.
     */
    public FormationsReloadListener() { super(GSON, "formations"); }

    @Override
    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> jsonMap,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {
        // Removed files disappear; cores keep their ids and come back if the formation returns.
        Formations.clear();
        for (var e : jsonMap.entrySet()) {
            try {
                // A file that is not a JSON object, or that Formation.fromJson rejects, throws one
                // of the caught exceptions and is skipped with no log line; the remaining files
                // still load.
                Formations.put(Formations.Formation.fromJson(e.getKey(), e.getValue().getAsJsonObject()));
            } catch (IllegalStateException | JsonParseException | IllegalArgumentException | UnsupportedOperationException ex) {
            }
        }
    }
}
