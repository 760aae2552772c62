/*
 * Stores one block position per sect id as world saved data in the overworld's storage, retrieved
 * through get. setCenter replaces any earlier position and marks the data dirty so save writes it.
 * FACTORY reads each saved compound back, keyed by the parsed sect id, and center returns null for
 * a sect with no stored position.
 */
package com.syrobex.inheritance.sects.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The placed centre of each sect (the /sect tp target). Only x, y, z are kept, no dimension.
 */
public final class SectPlacedSavedData extends SavedData {
    private static final String DATA_NAME = "inheritance_sect_placed";

    public record BlockPosRecord(int x, int y, int z) {}

    /**
     * Insertion-ordered, so save writes sects in the order their centres were first set, and
     * moving a centre keeps the sect's place.
     */
    private final Map<ResourceLocation, BlockPosRecord> centers = new LinkedHashMap<>();

    public static final SavedData.Factory<SectPlacedSavedData> FACTORY = new SavedData.Factory<>(SectPlacedSavedData::new, (tag, provider) -> {
        SectPlacedSavedData data = new SectPlacedSavedData();
        ListTag list = tag.getList("centers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag ct = list.getCompound(i);
            // tryParse returns null for an id that doesn't parse and that entry is skipped instead
            // of failing the load; missing coordinates read as 0.
            ResourceLocation id = ResourceLocation.tryParse(ct.getString("sect"));
            if (id != null) data.centers.put(id, new BlockPosRecord(ct.getInt("x"), ct.getInt("y"), ct.getInt("z")));
        }
        return data;
    }, null); // mod data: no vanilla data fixer applies

    public static SectPlacedSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /** @return the placed centre, or null while the sect has none. */
    public @Nullable BlockPosRecord center(ResourceLocation sect) { return centers.get(sect); }

    /** Places (or moves) the sect's centre. */
    public void setCenter(ResourceLocation sect, BlockPos pos) {
        // Overwrites the earlier centre; only the coordinates are kept, so the dimension of pos is
        // lost.
        centers.put(sect, new BlockPosRecord(pos.getX(), pos.getY(), pos.getZ()));
        setDirty();
    }

    @Override
    public @Nonnull CompoundTag save(@Nonnull CompoundTag tag, @Nonnull HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        // One compound per sect with its id string and x, y, z, the same keys FACTORY reads back.
        for (var e : centers.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.putString("sect", e.getKey().toString());
            ct.putInt("x", e.getValue().x());
            ct.putInt("y", e.getValue().y());
            ct.putInt("z", e.getValue().z());
            list.add(ct);
        }
        tag.put("centers", list);
        return tag;
    }
}
