/*
 * Turns each JSON file in the data packs' bloodlines folder into a BloodlineType and puts it in
 * Bloodlines, replacing the previous load's contents.
 */
package com.syrobex.inheritance.bloodline;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class BloodlinesReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();

    public BloodlinesReloadListener() {
        // Each JSON file under the data pack's "bloodlines" folder is one bloodline; its file id is the bloodline id.
        super(GSON, "bloodlines");
    }

    @Override
    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> jsonMap,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {
        // Clearing first means a bloodline removed from the data packs disappears after a reload
        // instead of lingering.
        Bloodlines.clear();
        for (var e : jsonMap.entrySet()) {
            // A malformed file is skipped; the others still load.
            try {
                // getAsJsonObject throws IllegalStateException when a file's root is not an
                // object. Wrong field types inside fromJson surface as the other caught types, and
                // that file alone is skipped.
                Bloodlines.put(BloodlineType.fromJson(e.getKey(), e.getValue().getAsJsonObject()));
            } catch (IllegalStateException | JsonParseException | IllegalArgumentException | UnsupportedOperationException ex) {
                // The print is wrapped in a catch of every Throwable, so a failure reading the
                // flag or printing cannot end the loop.
                try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][Bloodlines] Skipping " + e.getKey() + ": " + ex); } catch (Throwable ignored) {}
            }
        }
    }
}
