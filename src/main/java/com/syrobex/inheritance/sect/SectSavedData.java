/*
 * Persists sects and the player-to-sect map as world saved data, held in the overworld's storage
 * so all dimensions share one copy. load rebuilds both maps from NBT, save writes them back, and
 * FACTORY hands both to the storage. The maps are exposed directly, so the service layer replaces
 * their contents and then marks the data dirty. Members are stored as UUID strings, and entries
 * that fail to parse are dropped on load.
 */
package com.syrobex.inheritance.sect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side persistence for Sects.
 * Stores a list of sects (name, leader, path, members list) and a map of player -> sect.
 */
public class SectSavedData extends SavedData {
    /**
     * Key the storage saves and finds this data under; another name would start from empty data.
     */
    public static final String DATA_NAME = "inheritance_sects";

    /**
     * computeIfAbsent uses the constructor when no saved file exists and load when one does.
     */
    public static final SavedData.Factory<SectSavedData> FACTORY = new SavedData.Factory<>(
            SectSavedData::new,
            SectSavedData::load,
            null // mod data: no vanilla data fixer applies
    );

    /**
     * Storage form of a sect; path holds a Path name as text and may be null, as may leader.
     */
    public static class SectDTO {
        public String name;
        public UUID leader;
        public String path; // enum name or null
        public boolean pathLocked;
        public final Set<UUID> members = new HashSet<>();
    }

    /**
     * Keyed by the stored name, so two stored sects with the same name keep only the last one
     * read.
     */
    private final Map<String, SectDTO> byName = new HashMap<>();
    /**
     * Player UUID to sect name; load does not check these names against byName.
     */
    private final Map<UUID, String> playerSect = new HashMap<>();

    private SectSavedData() {}
    private SectSavedData(HolderLookup.Provider provider) { /* fields initialized inline */ }

    /** Get the SavedData from the overworld storage, whatever level is given. */
    public static SectSavedData get(ServerLevel level) {
        // Use overworld storage for cross-dimension persistence
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(FACTORY, DATA_NAME);
    }

    // Factory loader must accept (CompoundTag, HolderLookup.Provider)
    @SuppressWarnings("unused")
    public static SectSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        // The provider is not needed; loading reads only the tag.
        return load(tag);
    }

    public static SectSavedData load(CompoundTag tag) {
        SectSavedData data = new SectSavedData();
        // getList gives an empty list when the key is missing or of another type, so a fresh tag
        // loads as no sects.
        ListTag sects = tag.getList("sects", Tag.TAG_COMPOUND);
        for (int i = 0; i < sects.size(); i++) {
            CompoundTag ct = sects.getCompound(i);
            SectDTO dto = new SectDTO();
            dto.name = ct.getString("name");
            // Leader is optional and stays null when not stored.
            if (ct.hasUUID("leader")) dto.leader = ct.getUUID("leader");
            dto.pathLocked = ct.getBoolean("locked");
            // Path is read only when stored as a string; otherwise it stays null.
            if (ct.contains("path", Tag.TAG_STRING)) dto.path = ct.getString("path");
            if (ct.contains("members_str", Tag.TAG_LIST)) {
                ListTag mem = ct.getList("members_str", Tag.TAG_STRING);
                for (int j = 0; j < mem.size(); j++) {
                    // A malformed member string is skipped without failing the whole load.
                    try { dto.members.add(UUID.fromString(mem.getString(j))); } catch (Exception ignored) {}
                }
            }
            data.byName.put(dto.name, dto);
        }
        if (tag.contains("player_map", Tag.TAG_LIST)) {
            ListTag list = tag.getList("player_map", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag ct = list.getCompound(i);
                // An entry whose uuid fails to parse is skipped; the sect name is taken as stored.
                try {
                    UUID id = UUID.fromString(ct.getString("uuid"));
                    String sect = ct.getString("sect");
                    data.playerSect.put(id, sect);
                } catch (Exception ignored) {}
            }
        }
        return data;
    }

    @Override
    public @Nonnull CompoundTag save(@Nonnull CompoundTag tag, @Nonnull HolderLookup.Provider provider) {
        ListTag sects = new ListTag();
        for (SectDTO dto : byName.values()) {
            CompoundTag ct = new CompoundTag();
            ct.putString("name", dto.name);
            // Null leader and path are omitted rather than written, matching the optional reads in
            // load.
            if (dto.leader != null) ct.putUUID("leader", dto.leader);
            if (dto.path != null) ct.putString("path", dto.path);
            ct.putBoolean("locked", dto.pathLocked);
            ListTag mem = new ListTag();
            for (UUID u : dto.members) mem.add(StringTag.valueOf(u.toString()));
            ct.put("members_str", mem); // store UUID strings
            sects.add(ct);
        }
        tag.put("sects", sects);

        ListTag pm = new ListTag();
        // Written as uuid/sect string pairs, the shape load reads back.
        for (Map.Entry<UUID, String> e : playerSect.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.putString("uuid", e.getKey().toString());
            ct.putString("sect", e.getValue());
            pm.add(ct);
        }
        tag.put("player_map", pm);
        return tag;
    }

    // Accessors for service layer
    public Map<String, SectDTO> byName() { return byName; }
    /**
     * Both accessors return the live fields; callers that change them must call setDirty, as
     * SectService.persist does.
     */
    public Map<UUID, String> playerSect() { return playerSect; }
}
