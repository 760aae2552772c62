/*
 * Rebuilds Manuals on every data-pack load. It clears the registry, then parses each file through
 * ManualType.fromJson and registers the result. Broken files are skipped, and when debug logging
 * is on, each skip and the final count are printed.
 */
package com.syrobex.inheritance.manuals;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Loads data/&lt;ns&gt;/manuals/*.json; the file id is the manual id. */
public class ManualsReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();

    public ManualsReloadListener() { super(GSON, "manuals"); }

    @Override
    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> jsonMap,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {
        // Clearing first means manuals whose files were removed no longer resolve, so stacks bound
        // to them get the unknown-manual message.
        Manuals.clear();
        for (var e : jsonMap.entrySet()) {
            // A broken file is skipped; the others still load.
            try {
                // A non-object file, an unknown element or role, or a missing skill id all throw
                // runtime exceptions. The catch below handles every one of them.
                Manuals.put(ManualType.fromJson(e.getKey(), e.getValue().getAsJsonObject()));
            } catch (RuntimeException ex) {
                try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][Manuals] Skipping " + e.getKey() + ": " + ex); } catch (Throwable ignored) {}
            }
        }
        // The count comes from the registry after the loop, so skipped files are not included. Any
        // failure reading the config is ignored, so logging cannot abort the reload.
        try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][Manuals] Loaded " + Manuals.all().size() + " manuals"); } catch (Throwable ignored) {}
    }
}
