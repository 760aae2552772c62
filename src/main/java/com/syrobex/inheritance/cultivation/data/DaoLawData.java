/*
 * Holds a player's dao law state and round-trips it through NBT. serializeNBT writes the active
 * law only when it is set, then both string-to-float maps as lists of {k, v} compounds, then a
 * game-time stamp. deserializeNBT reads the same keys back and replaces the maps' contents rather
 * than merging into them. The getters hand out read-only views of the maps.
 */
package com.syrobex.inheritance.cultivation.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/** Dao law state (attachment DAO_LAW): the active law, comprehension per law and resonance per manual. */
public class DaoLawData implements INBTSerializable<CompoundTag> {
    private String activeLaw;
    /**
     * LinkedHashMap keeps insertion order, so write emits entries in the order they were added and
     * read restores that same order.
     */
    private final Map<String, Float> lawComprehension = new LinkedHashMap<>();
    private final Map<String, Float> manualResonance = new LinkedHashMap<>();
    private long lastComprehensionGameTime;

    public String getActiveLaw() { return activeLaw; }
    /**
     * An unmodifiable view, not a copy: callers see later changes but cannot put or remove entries
     * themselves.
     */
    public Map<String, Float> getLawComprehension() { return Collections.unmodifiableMap(lawComprehension); }
    public Map<String, Float> getManualResonance() { return Collections.unmodifiableMap(manualResonance); }
    public long getLastComprehensionGameTime() { return lastComprehensionGameTime; }

    @Override
    public CompoundTag serializeNBT(@Nonnull HolderLookup.Provider provider) {
        CompoundTag t = new CompoundTag();
        // A null law writes no key at all; deserializeNBT relies on that absence to restore null.
        if (activeLaw != null) t.putString("activeLaw", activeLaw);
        t.put("comprehension", write(lawComprehension));
        t.put("resonance", write(manualResonance));
        t.putLong("lastComprehension", lastComprehensionGameTime);
        return t;
    }

    @Override
    public void deserializeNBT(@Nonnull HolderLookup.Provider provider, @Nonnull CompoundTag t) {
        // The TAG_STRING check makes a missing or wrongly typed key load as null instead of the
        // empty string getString would return.
        activeLaw = t.contains("activeLaw", Tag.TAG_STRING) ? t.getString("activeLaw") : null;
        // getList yields an empty list when the key is missing or holds another element type, so
        // the map is simply emptied.
        read(t.getList("comprehension", Tag.TAG_COMPOUND), lawComprehension);
        read(t.getList("resonance", Tag.TAG_COMPOUND), manualResonance);
        // A missing key reads as 0.
        lastComprehensionGameTime = t.getLong("lastComprehension");
    }

    private static ListTag write(Map<String, Float> map) {
        ListTag list = new ListTag();
        for (var e : map.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putString("k", e.getKey());
            c.putFloat("v", e.getValue());
            list.add(c);
        }
        return list;
    }

    /**
     * Clearing first makes the loaded list replace the old contents. If the list holds a duplicate
     * key, the later entry wins.
     */
    private static void read(ListTag list, Map<String, Float> into) {
        into.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            // An entry without "k" maps under the empty string, and one without "v" stores 0.
            into.put(c.getString("k"), c.getFloat("v"));
        }
    }
}
