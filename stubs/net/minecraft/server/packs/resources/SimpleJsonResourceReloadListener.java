// Stand-in for the host (Minecraft/NeoForge): loads every data/<ns>/<dir>/**/*.json and hands the map to apply.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final String EXT = ".json";
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> map, ResourceManager resourceManager, ProfilerFiller profiler);

    /** Id of each file is ns:path relative to the directory without ".json"; files that fail to parse are skipped. */
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : resourceManager.listResources(directory, id -> id.getPath().endsWith(EXT)).entrySet()) {
            String path = e.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(), path.substring(directory.length() + 1, path.length() - EXT.length()));
            try (Reader r = e.getValue().openAsReader()) {
                JsonElement json = gson.fromJson(r, JsonElement.class);
                if (json == null) throw new IllegalStateException("empty file");
                if (out.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
            } catch (Exception ex) {
                System.err.println("[host] Couldn't parse data file " + id + " from " + e.getKey() + ": " + ex);
            }
        }
        return out;
    }

    /**
     * Runs prepare and apply back to back on the calling thread, whereas the game prepares in the
     * background and applies on the main thread.
     */
    @Override public void reloadFrom(ResourceManager resourceManager) {
        ProfilerFiller profiler = new ProfilerFiller.Stack();
        profiler.push(directory);
        Map<ResourceLocation, JsonElement> map = prepare(resourceManager, profiler);
        apply(map, resourceManager, profiler);
        profiler.pop();
    }
}
