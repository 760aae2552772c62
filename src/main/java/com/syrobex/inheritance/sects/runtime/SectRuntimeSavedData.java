/*
 * Persists a mutable SectRuntime per sect id, holding a leader UUID and ordered sets of member and
 * invite UUIDs, as world saved data in the overworld's storage. runtime hands out the live
 * SectRuntime, optionally creating it, and callers change its fields in place, so they must call
 * setDirty afterwards or the change is not saved. save writes members and invites as lists of UUID
 * strings and the leader as a UUID tag, and FACTORY reads the same layout back.
 */
package com.syrobex.inheritance.sects.runtime;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Live state of the data-defined sects: leader, members and pending invites, by sect id. Whoever
 * changes a {@link SectRuntime} calls {@link #setDirty()}.
 */
public final class SectRuntimeSavedData extends SavedData {
    private static final String DATA_NAME = "inheritance_sect_runtime";

    public static final class SectRuntime {
        /**
         * Null while the sect has no leader; save then omits the key and loading leaves it null.
         */
        public UUID leader;
        /**
         * LinkedHashSet keeps join order and ignores a repeated add, whose add call returns false;
         * the final sets can't be replaced, only changed in place.
         */
        public final Set<UUID> members = new LinkedHashSet<>();
        public final Set<UUID> invites = new LinkedHashSet<>();
    }

    private final Map<ResourceLocation, SectRuntime> sects = new LinkedHashMap<>();

    public static final SavedData.Factory<SectRuntimeSavedData> FACTORY = new SavedData.Factory<>(SectRuntimeSavedData::new, (tag, provider) -> {
        SectRuntimeSavedData data = new SectRuntimeSavedData();
        ListTag list = tag.getList("sects", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag ct = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(ct.getString("id"));
            // An id that fails to parse drops the whole sect entry, leader and sets included.
            if (id == null) continue;
            SectRuntime rs = new SectRuntime();
            if (ct.hasUUID("leader")) rs.leader = ct.getUUID("leader");
            readUuids(ct.getList("members", Tag.TAG_STRING), rs.members);
            readUuids(ct.getList("invites", Tag.TAG_STRING), rs.invites);
            data.sects.put(id, rs);
        }
        return data;
    }, null); // mod data: no vanilla data fixer applies

    /**
     * Each string that UUID.fromString rejects is skipped and the rest still load.
     */
    private static void readUuids(ListTag list, Set<UUID> out) {
        // A bad entry is dropped alone.
        for (int j = 0; j < list.size(); j++) { try { out.add(UUID.fromString(list.getString(j))); } catch (IllegalArgumentException ignored) {} }
    }

    /**
     * Writes each UUID in its canonical string form, the form readUuids parses back.
     */
    private static ListTag writeUuids(Set<UUID> set) {
        ListTag l = new ListTag();
        for (UUID u : set) l.add(StringTag.valueOf(u.toString()));
        return l;
    }

    public static SectRuntimeSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /** @param create make (and mark dirty) an empty entry when the sect has none; otherwise null. */
    public @Nullable SectRuntime runtime(ResourceLocation id, boolean create) {
        SectRuntime rs = sects.get(id);
        // A created entry is marked dirty at once, so the empty record is saved even if the caller
        // then changes nothing.
        if (rs == null && create) { rs = new SectRuntime(); sects.put(id, rs); setDirty(); }
        return rs;
    }

    /**
     * The map is read-only but its SectRuntime values are the live objects, so changing their sets
     * still needs setDirty.
     */
    public Map<ResourceLocation, SectRuntime> all() { return java.util.Collections.unmodifiableMap(sects); }

    @Override
    public @Nonnull CompoundTag save(@Nonnull CompoundTag tag, @Nonnull HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (var e : sects.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.putString("id", e.getKey().toString());
            // A null leader is left out rather than written, matching the hasUUID check in
            // FACTORY.
            if (e.getValue().leader != null) ct.putUUID("leader", e.getValue().leader);
            ct.put("members", writeUuids(e.getValue().members));
            ct.put("invites", writeUuids(e.getValue().invites));
            list.add(ct);
        }
        tag.put("sects", list);
        return tag;
    }
}
