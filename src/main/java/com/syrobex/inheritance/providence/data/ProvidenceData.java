/*
 * Holds a player's providence score and the game time of its last change, and round-trips both
 * through one compound tag under the keys "score" and "lastUpdated"; the attachment registry
 * builds it from the no-argument constructor and restores it through deserializeNBT.
 */
package com.syrobex.inheritance.providence.data;

import javax.annotation.Nonnull;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/** Heavenly providence (attachment PROVIDENCE): a score and the game time it last changed. */
public class ProvidenceData implements INBTSerializable<CompoundTag> {
    private int score;
    private long lastUpdatedGameTime;

    public int getScore() { return score; }
    public long getLastUpdatedGameTime() { return lastUpdatedGameTime; }

    @Override
    public CompoundTag serializeNBT(@Nonnull HolderLookup.Provider provider) {
        CompoundTag t = new CompoundTag();
        t.putInt("score", score);
        t.putLong("lastUpdated", lastUpdatedGameTime);
        return t;
    }

    @Override
    public void deserializeNBT(@Nonnull HolderLookup.Provider provider, @Nonnull CompoundTag t) {
        // Missing keys read back as 0, so an empty or partial tag yields score 0 at game time 0.
        score = t.getInt("score");
        lastUpdatedGameTime = t.getLong("lastUpdated");
    }
}
