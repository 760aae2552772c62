package com.syrobex.inheritance.sects.runtime;

import javax.annotation.Nonnull;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-world settings of /sect tp: the minimum rank (a SectRank name) and the cooldown in ticks.
 * A fresh world gets the defaults; keys missing from a saved tag keep them too.
 */
public final class TeleportConfigSavedData extends SavedData {
    private static final String DATA_NAME = "inheritance_sect_teleport";
    private static final String DEFAULT_MIN_RANK = "INNER";
    private static final long DEFAULT_LOCK_TICKS = 600L; // 30 s

    private String playerMinRank = DEFAULT_MIN_RANK;
    private long playerLockTicks = DEFAULT_LOCK_TICKS;

    public static final SavedData.Factory<TeleportConfigSavedData> FACTORY = new SavedData.Factory<>(TeleportConfigSavedData::new, (tag, provider) -> {
        TeleportConfigSavedData data = new TeleportConfigSavedData();
        if (tag.contains("playerMinRank", Tag.TAG_STRING)) data.playerMinRank = tag.getString("playerMinRank");
        if (tag.contains("playerLockTicks", Tag.TAG_LONG)) data.playerLockTicks = Math.max(0L, tag.getLong("playerLockTicks"));
        return data;
    }, null); // mod data: no vanilla data fixer applies

    public static TeleportConfigSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public String getPlayerMinRank() { return playerMinRank; }
    public long getPlayerLockTicks() { return playerLockTicks; }

    @Override
    public @Nonnull CompoundTag save(@Nonnull CompoundTag tag, @Nonnull HolderLookup.Provider provider) {
        tag.putString("playerMinRank", playerMinRank);
        tag.putLong("playerLockTicks", playerLockTicks);
        return tag;
    }
}
