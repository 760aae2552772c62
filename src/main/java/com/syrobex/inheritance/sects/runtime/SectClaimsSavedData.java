package com.syrobex.inheritance.sects.runtime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * One claimed chunk per sect. Claiming again moves the sect's claim; a chunk held by another sect
 * can't be claimed.
 */
public final class SectClaimsSavedData extends SavedData {
    private static final String DATA_NAME = "inheritance_sect_claims";

    private final Map<ResourceLocation, ChunkPos> claims = new LinkedHashMap<>();

    public static final SavedData.Factory<SectClaimsSavedData> FACTORY = new SavedData.Factory<>(SectClaimsSavedData::new, (tag, provider) -> {
        SectClaimsSavedData data = new SectClaimsSavedData();
        ListTag list = tag.getList("claims", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag ct = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(ct.getString("sect"));
            // Rebuilt from a block in the chunk, (x*16, 0, z*16).
            if (id != null) data.claims.put(id, new ChunkPos(new BlockPos(ct.getInt("x") << 4, 0, ct.getInt("z") << 4)));
        }
        return data;
    }, null); // mod data: no vanilla data fixer applies

    public static SectClaimsSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /** @return false if another sect already holds this chunk; true when claimed (or already ours). */
    public boolean claim(ResourceLocation sect, ChunkPos pos) {
        for (var e : claims.entrySet()) {
            if (!e.getKey().equals(sect) && e.getValue().x == pos.x && e.getValue().z == pos.z) return false;
        }
        claims.put(sect, pos);
        setDirty();
        return true;
    }

    public Map<ResourceLocation, ChunkPos> allClaims() { return Collections.unmodifiableMap(claims); }

    @Override
    public @Nonnull CompoundTag save(@Nonnull CompoundTag tag, @Nonnull HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (var e : claims.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.putString("sect", e.getKey().toString());
            ct.putInt("x", e.getValue().x);
            ct.putInt("z", e.getValue().z);
            list.add(ct);
        }
        tag.put("claims", list);
        return tag;
    }
}
