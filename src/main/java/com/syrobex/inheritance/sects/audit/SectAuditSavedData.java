/*
 * Keeps a bounded, ordered log of sect events as world saved data in the overworld's storage,
 * fetched or created through get. log appends an Entry, trims the oldest until at most MAX_ENTRIES
 * remain and marks the data dirty. save writes each Entry as a compound in list order and FACTORY
 * reads them back in the same order, so the oldest-first order survives reloads.
 */
package com.syrobex.inheritance.sects.audit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Append-only audit log of sect events, kept in the overworld's data storage. Only the newest
 * {@link #MAX_ENTRIES} entries are kept.
 */
public final class SectAuditSavedData extends SavedData {
    private static final String DATA_NAME = "inheritance_sect_audit";
    /**
     * Cap on stored entries: the 1001st log call removes the oldest entry, leaving 1000.
     */
    private static final int MAX_ENTRIES = 1000;

    public enum EventType { MEMBERSHIP, INVITE, REPUTATION }

    /** actor is who caused the event (null: the player themselves or the system). */
    public record Entry(long gameTime, EventType type, String detail, @Nullable UUID actor, String playerName, @Nullable UUID player) {
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putLong("time", gameTime);
            t.putString("type", type.name());
            // Null detail and name are written as empty strings, so after a reload they come back
            // as "" rather than null; a null actor or player simply omits its key.
            t.putString("detail", detail == null ? "" : detail);
            if (actor != null) t.putUUID("actor", actor);
            t.putString("name", playerName == null ? "" : playerName);
            if (player != null) t.putUUID("player", player);
            return t;
        }

        static Entry load(CompoundTag t) {
            // valueOf throws IllegalArgumentException for a type name that isn't an EventType
            // constant; the factory catches it and drops only that entry.
            return new Entry(t.getLong("time"), EventType.valueOf(t.getString("type")), t.getString("detail"),
                    t.hasUUID("actor") ? t.getUUID("actor") : null, t.getString("name"), t.hasUUID("player") ? t.getUUID("player") : null);
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    /**
     * Pairs the constructor used for a world without saved audit data with the loader used when a
     * saved tag exists.
     */
    public static final SavedData.Factory<SectAuditSavedData> FACTORY = new SavedData.Factory<>(SectAuditSavedData::new, (tag, provider) -> {
        SectAuditSavedData data = new SectAuditSavedData();
        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // An entry with an unknown event type is dropped, the rest still load.
            try { data.entries.add(Entry.load(list.getCompound(i))); } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }, null); // mod data: no vanilla data fixer applies

    public static SectAuditSavedData get(MinecraftServer server) {
        // Always stored in the overworld regardless of where the event happened, so every caller
        // shares one log.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public void log(long gameTime, EventType type, String detail, @Nullable UUID actor, String playerName, @Nullable UUID player) {
        entries.add(new Entry(gameTime, type, detail, actor, playerName, player));
        while (entries.size() > MAX_ENTRIES) entries.remove(0);
        setDirty();
        // Any failure in the debug print, including a config that isn't loaded yet, is swallowed
        // so it can't abort the log call.
        try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SectAudit] " + type + " " + playerName + ": " + detail); } catch (Throwable ignored) {}
    }

    /** Read-only view, oldest first. */
    public List<Entry> entries() { return Collections.unmodifiableList(entries); }

    @Override
    public @Nonnull CompoundTag save(@Nonnull CompoundTag tag, @Nonnull HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Entry e : entries) list.add(e.save());
        tag.put("entries", list);
        return tag;
    }
}
