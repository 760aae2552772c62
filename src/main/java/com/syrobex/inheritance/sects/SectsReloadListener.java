package com.syrobex.inheritance.sects;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class SectsReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();

    public SectsReloadListener() {
        // Reads the JSON files under the data pack's "sects" folder; each file's id is the sect id.
        super(GSON, "sects");
    }

    @Override
    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> jsonMap,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {
        // Built aside and swapped in whole, so removed files disappear and readers never see a
        // half-loaded registry. A bad file is skipped and the others still load.
        Map<ResourceLocation, SectDefinition> defs = new HashMap<>();
        for (var e : jsonMap.entrySet()) {
            try {
                defs.put(e.getKey(), SectDefinition.fromJson(e.getKey(), e.getValue().getAsJsonObject()));
            } catch (IllegalStateException | JsonParseException | IllegalArgumentException | UnsupportedOperationException ex) {
                try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][Sects] Skipping " + e.getKey() + ": " + ex); } catch (Throwable ignored) {}
            }
        }
        Sects.replaceAll(defs);
    }
}
