/*
 * Holds one player's cultivation state: qi pools, realm, toggles, manual, bloodline and lineage
 * ids, the sampled elemental node, sect membership, counters and granted skills. Setters keep
 * simple rules: amounts stay non-negative, a missing bloodline or lineage becomes
 * "inheritance:none", and a missing manual or sect becomes null. serializeNBT and deserializeNBT
 * convert the whole state to and from one CompoundTag. Reading resets every field and clears the
 * maps and skill list first, so loading into a used instance leaves nothing stale.
 */
package com.syrobex.inheritance.cultivation.data;

import com.syrobex.inheritance.sects.SectRank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * A player's cultivation state (attachment CULTIVATION). The same NBT form is saved with the player
 * and sent to the client, so every field is written by serializeNBT and read back by deserializeNBT.
 * A fresh instance reads realm 0, which the client treats as "not synced yet".
 */
public class CultivationData implements INBTSerializable<CompoundTag> {
    private long qi;
    private int realm;
    private boolean meditating;
    private boolean speedMode;
    private boolean manualAuraEnabled;
    private String activeManual;
    /**
     * "inheritance:none" is the no-bloodline marker, and ClientSkills also treats it as none; the
     * field is never null.
     */
    private String bloodline = "inheritance:none";
    private int bloodlineTier;
    private String lineage = "inheritance:none";
    private boolean attunedLaw;
    /**
     * Holds a game time, stored exactly as given with no clamp.
     */
    private long intimidationSuppressedUntil;
    private long advancedQi;
    private long divinePower;
    /**
     * Defaults to 100, full power; the raw value is kept and only clamped when the factor is
     * computed.
     */
    private float powerLimitPercent = 100f;
    // Nearest elemental node, sampled by the server once a second; empty element = none.
    private String activeNodeElement = "";
    private double activeNodeDistance, activeNodeRadius;
    private double activeNodeSkillMultiplier = 1.0, activeNodeCultivationMultiplier = 1.0;
    private boolean withinActiveNodeRadius;
    private String sectId;
    private String sectRank;
    /**
     * Insertion-ordered, and written to NBT in that order.
     */
    private final Map<String, Integer> sectReputation = new LinkedHashMap<>();
    private final Map<String, Integer> progress = new LinkedHashMap<>();
    /**
     * Kept free of duplicates by addExtraSkill; the list order is the cycle order the client
     * shows.
     */
    private final List<String> extraSkills = new ArrayList<>();

    public long getQi() { return qi; }
    /**
     * Clamped at zero: setQi(-5) stores 0.
     */
    public void setQi(long v) { qi = Math.max(0L, v); }
    /** Negative amounts drain, never below zero. */
    public void addQi(long amount) { setQi(qi + amount); }
    public int getRealm() { return realm; }
    /**
     * Clamped at zero; 0 is also the value the login handler raises to 1.
     */
    public void setRealm(int v) { realm = Math.max(0, v); }
    public boolean isMeditating() { return meditating; }
    public void setMeditating(boolean v) { meditating = v; }
    public boolean isSpeedMode() { return speedMode; }
    public void setSpeedMode(boolean v) { speedMode = v; }
    public boolean isManualAuraEnabled() { return manualAuraEnabled; }
    public void setManualAuraEnabled(boolean v) { manualAuraEnabled = v; }
    public String getActiveManual() { return activeManual; }
    /** An empty id clears the manual. */
    public void setActiveManual(String id) { activeManual = (id == null || id.isEmpty()) ? null : id; }
    public String getBloodline() { return bloodline; }
    /**
     * A null or empty id both store the marker, so the getter never returns null or "".
     */
    public void setBloodline(String id) { bloodline = (id == null || id.isEmpty()) ? "inheritance:none" : id; }
    public int getBloodlineTier() { return bloodlineTier; }
    public void setBloodlineTier(int tier) { bloodlineTier = Math.max(0, tier); }
    public String getLineage() { return lineage; }
    public void setLineage(String id) { lineage = (id == null || id.isEmpty()) ? "inheritance:none" : id; }
    public boolean hasAttunedLaw() { return attunedLaw; }
    public long getIntimidationSuppressedUntil() { return intimidationSuppressedUntil; }
    public void setIntimidationSuppressedUntil(long gameTime) { intimidationSuppressedUntil = gameTime; }
    public long getAdvancedQi() { return advancedQi; }
    public void setAdvancedQi(long v) { advancedQi = Math.max(0L, v); }
    public long getDivinePower() { return divinePower; }
    public void setDivinePower(long v) { divinePower = Math.max(0L, v); }
    /** Share of full power the player allows himself, 0..100. */
    public float getPowerLimitPercent() { return powerLimitPercent; }
    /**
     * Example: 150 gives 1.0, -20 gives 0.0 and 40 gives 0.4.
     */
    public float getPowerLimitFactor() { return Math.max(0f, Math.min(100f, powerLimitPercent)) / 100f; }

    // ===== Elemental node sample =====
    public String getActiveNodeElement() { return activeNodeElement; }
    public double getActiveNodeDistance() { return activeNodeDistance; }
    public double getActiveNodeRadius() { return activeNodeRadius; }
    public double getActiveNodeSkillMultiplier() { return activeNodeSkillMultiplier; }
    public double getActiveNodeCultivationMultiplier() { return activeNodeCultivationMultiplier; }
    public boolean isWithinActiveNodeRadius() { return withinActiveNodeRadius; }
    /**
     * A null element is stored as "", so getActiveNodeElement never returns null.
     */
    public void setActiveNode(String element, double distance, double radius, double skillMult, double cultMult, boolean within) {
        activeNodeElement = element == null ? "" : element;
        activeNodeDistance = distance; activeNodeRadius = radius;
        activeNodeSkillMultiplier = skillMult; activeNodeCultivationMultiplier = cultMult;
        withinActiveNodeRadius = within;
    }
    /**
     * The reset uses multipliers of 1.0, so a missing node leaves any product unchanged.
     */
    public void clearActiveNode() { setActiveNode("", 0.0, 0.0, 1.0, 1.0, false); }

    // ===== Sect =====
    public String getSectId() { return sectId; }
    public String getSectRank() { return sectRank; }
    /** Null when not in a sect or the stored rank is no longer a rank. */
    public SectRank getSectRankEnum() {
        if (sectRank == null) return null;
        // valueOf throws IllegalArgumentException for a name that is not a constant; that becomes
        // null, while the raw string stays in sectRank.
        try { return SectRank.valueOf(sectRank); } catch (IllegalArgumentException e) { return null; }
    }
    /**
     * The enum overload stores name(), so a rank set this way reads back through getSectRankEnum.
     */
    public void setSectMembership(String id, SectRank rank) { setSectMembership(id, rank == null ? null : rank.name()); }
    /** A null id leaves the sect (and drops the rank). */
    public void setSectMembership(String id, String rank) {
        sectId = (id == null || id.isEmpty()) ? null : id;
        // The rank is kept only while in a sect: setSectMembership("", r) stores a null id and a
        // null rank.
        sectRank = sectId == null ? null : rank;
    }
    public int getSectReputation(String sect) { return sectReputation.getOrDefault(sect, 0); }
    /**
     * merge inserts delta for an unseen sect, otherwise it adds delta to the stored count.
     */
    public void addSectReputation(String sect, int delta) { sectReputation.merge(sect, delta, Integer::sum); }

    // ===== Counters and extra skills =====
    public int getProgressValue(String key) { return progress.getOrDefault(key, 0); }
    /** Adds to a counter, saturating at Integer.MAX_VALUE, and returns the new total. */
    public int addProgress(String key, int delta) {
        // The sum is done in long and then clamped both ways: 2147483640 + 100 gives
        // Integer.MAX_VALUE, and a large negative delta stops at Integer.MIN_VALUE.
        int now = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, (long) getProgressValue(key) + delta));
        progress.put(key, now);
        return now;
    }
    /** Grants a skill once; atFront puts it first in the cycle order. Returns false if already known. */
    public boolean addExtraSkill(String skillId, boolean atFront) {
        // A null, empty or already-known id is rejected, so the list never holds duplicates.
        if (skillId == null || skillId.isEmpty() || extraSkills.contains(skillId)) return false;
        // Adding at the front shifts every other skill one place later in the cycle.
        if (atFront) extraSkills.add(0, skillId); else extraSkills.add(skillId);
        return true;
    }
    /**
     * This is a read-only view; the only way to add skills is addExtraSkill.
     */
    public List<String> getExtraSkills() { return Collections.unmodifiableList(extraSkills); }

    // ===== NBT =====
    @Override
    public CompoundTag serializeNBT(@Nonnull HolderLookup.Provider provider) {
        CompoundTag t = new CompoundTag();
        t.putLong("qi", qi);
        t.putInt("realm", realm);
        t.putBoolean("meditating", meditating);
        t.putBoolean("speedMode", speedMode);
        t.putBoolean("manualAura", manualAuraEnabled);
        // The key is left out when there is no manual; reading checks for a string key, so absence
        // reads back as null.
        if (activeManual != null) t.putString("activeManual", activeManual);
        t.putString("bloodline", bloodline);
        t.putInt("bloodlineTier", bloodlineTier);
        t.putString("lineage", lineage);
        t.putBoolean("attunedLaw", attunedLaw);
        t.putLong("intimidationUntil", intimidationSuppressedUntil);
        t.putLong("advancedQi", advancedQi);
        t.putLong("divinePower", divinePower);
        t.putFloat("powerLimit", powerLimitPercent);
        // Node values go in a nested compound; on read, a missing compound clears the node.
        CompoundTag node = new CompoundTag();
        node.putString("element", activeNodeElement);
        node.putDouble("distance", activeNodeDistance);
        node.putDouble("radius", activeNodeRadius);
        node.putDouble("skillMult", activeNodeSkillMultiplier);
        node.putDouble("cultMult", activeNodeCultivationMultiplier);
        node.putBoolean("within", withinActiveNodeRadius);
        t.put("node", node);
        // Both keys are omitted when null, and reading returns null for each missing key.
        if (sectId != null) t.putString("sectId", sectId);
        if (sectRank != null) t.putString("sectRank", sectRank);
        // Each map is written as a list of {k, v} compounds, which readCounts reads back.
        t.put("sectRep", writeCounts(sectReputation));
        t.put("progress", writeCounts(progress));
        ListTag skills = new ListTag();
        for (String s : extraSkills) skills.add(StringTag.valueOf(s));
        t.put("extraSkills", skills);
        return t;
    }

    @Override
    public void deserializeNBT(@Nonnull HolderLookup.Provider provider, @Nonnull CompoundTag t) {
        qi = t.getLong("qi");
        // Read raw with no clamp; a missing key gives 0, the client's "not synced" value.
        realm = t.getInt("realm");
        meditating = t.getBoolean("meditating");
        speedMode = t.getBoolean("speedMode");
        manualAuraEnabled = t.getBoolean("manualAura");
        activeManual = t.contains("activeManual", Tag.TAG_STRING) ? t.getString("activeManual") : null;
        // Goes through the setter, so the "" that getString returns for a missing key becomes
        // "inheritance:none".
        setBloodline(t.getString("bloodline"));
        // Read raw with no clamp, unlike setBloodlineTier.
        bloodlineTier = t.getInt("bloodlineTier");
        setLineage(t.getString("lineage"));
        attunedLaw = t.getBoolean("attunedLaw");
        intimidationSuppressedUntil = t.getLong("intimidationUntil");
        advancedQi = t.getLong("advancedQi");
        divinePower = t.getLong("divinePower");
        // A missing key falls back to 100 rather than the 0 that getFloat would return.
        powerLimitPercent = t.contains("powerLimit") ? t.getFloat("powerLimit") : 100f;
        if (t.contains("node", Tag.TAG_COMPOUND)) {
            CompoundTag n = t.getCompound("node");
            setActiveNode(n.getString("element"), n.getDouble("distance"), n.getDouble("radius"),
                    n.getDouble("skillMult"), n.getDouble("cultMult"), n.getBoolean("within"));
        } else clearActiveNode();
        sectId = t.contains("sectId", Tag.TAG_STRING) ? t.getString("sectId") : null;
        sectRank = t.contains("sectRank", Tag.TAG_STRING) ? t.getString("sectRank") : null;
        // getList with an element type returns an empty list when the key is missing or holds
        // another type, and readCounts clears the map first.
        readCounts(t.getList("sectRep", Tag.TAG_COMPOUND), sectReputation);
        readCounts(t.getList("progress", Tag.TAG_COMPOUND), progress);
        // Skills are cleared and then re-added through addExtraSkill, so empty or repeated entries
        // in the tag are dropped and the saved order is kept.
        extraSkills.clear();
        ListTag skills = t.getList("extraSkills", Tag.TAG_STRING);
        for (int i = 0; i < skills.size(); i++) addExtraSkill(skills.getString(i), false);
    }

    private static ListTag writeCounts(Map<String, Integer> map) {
        ListTag list = new ListTag();
        for (var e : map.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putString("k", e.getKey());
            c.putInt("v", e.getValue());
            list.add(c);
        }
        return list;
    }

    private static void readCounts(ListTag list, Map<String, Integer> into) {
        into.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            // If the tag repeats a key, the later value wins.
            into.put(c.getString("k"), c.getInt("v"));
        }
    }
}
