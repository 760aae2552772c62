// Stand-in for the host (Minecraft/NeoForge): a level's named SavedData, with saved tags kept in memory.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> live = new HashMap<>();
    /** What save() wrote, by name: the "disk". */
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) { this.registries = registries; }

    /** The live data under name: loaded from its saved tag if there is one, else made fresh. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) { data = factory.constructor().get(); set(name, data); }
        return data;
    }

    @Nullable @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData d = live.get(name);
        if (d == null && saved.containsKey(name)) { d = factory.deserializer().apply(saved.get(name).copy(), registries); live.put(name, d); }
        return (T) d;
    }

    public void set(String name, SavedData data) { live.put(name, data); }

    /** Writes every dirty data to its tag and clears the dirty flag. */
    public void save() {
        for (Map.Entry<String, SavedData> e : live.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            saved.put(e.getKey(), e.getValue().save(new CompoundTag(), registries));
            e.getValue().setDirty(false);
        }
    }

    /** Drops the live objects, as a restart does; the next lookup loads from the saved tags. */
    public void reload() { live.clear(); }
}
