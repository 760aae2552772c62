/*
 * Stores per-level dragon vein state as saved data: a list of clusters (position, element, tier),
 * a set of region keys already generated, and a set of cluster positions already turned into
 * blocks. get fetches or creates the instance through the level's data storage using FACTORY,
 * which either builds an empty registry or rebuilds one from the tag written by save. The region
 * and materialized mutators call setDirty only when a set actually changes, so the storage
 * rewrites the data on its next save. findNearest and clustersWithinRadius scan the whole cluster
 * list linearly, comparing squared distances measured from the query block's center.
 */
package com.syrobex.inheritance.world.dragonvein;

import com.syrobex.inheritance.element.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 记录龙脉晶簇位置与属性的存档数据，并记录已生成的区域与已具现化的簇位置。
 */
public class DragonVeinRegistry extends SavedData {
    /**
     * Key under which the level's data storage keeps this registry; data saved under a different
     * key would not be loaded by get.
     */
    private static final String DATA_NAME = "inheritance_dragon_veins";

    // tier 通过 addCluster 写入时限定在 1-12
    public record Cluster(BlockPos pos, Element element, int tier) {}

    /**
     * Insertion order matters: findNearest keeps the earliest-added cluster when two lie at
     * exactly the same distance.
     */
    private final List<Cluster> clusters = new ArrayList<>();
    // 已完成龙脉生成的区域网格 key
    private final Set<Long> generatedRegions = new HashSet<>();
    // 已具现化（已生成方块）的簇位置（长整型编码）集合
    private final Set<Long> materialized = new HashSet<>();

    /**
     * Returns the instance held by this level's storage, loading it through FACTORY's deserializer
     * when saved data exists and otherwise creating an empty one.
     */
    public static DragonVeinRegistry get(ServerLevel level) {
        var storage = level.getDataStorage();
        return storage.computeIfAbsent(FACTORY, DATA_NAME);
    }

    public void addCluster(BlockPos pos, Element element, int tier) {
        // The position is stored immutable so a mutable BlockPos passed in cannot change it later;
        // tier is clamped, e.g. 0 becomes 1 and 15 becomes 12. Duplicate positions are not
        // rejected.
        clusters.add(new Cluster(pos.immutable(), element, Math.max(1, Math.min(12, tier))));
        setDirty();
    }

    public List<Cluster> clusters() {
        // Read-only view over the live list, so later addCluster calls show through it.
        return Collections.unmodifiableList(clusters);
    }

    public boolean hasRegionGenerated(long key) { return generatedRegions.contains(key); }
    /**
     * Set.add returns false for a key already present, so repeated marking does not mark the data
     * dirty again.
     */
    public void markRegionGenerated(long key) { if (generatedRegions.add(key)) setDirty(); }

    // ==== 簇具现化管理 ====
    public boolean isMaterialized(BlockPos pos) { return materialized.contains(pos.asLong()); }
    /**
     * Positions are keyed by BlockPos.asLong, the same encoding save writes and the loader reads
     * back.
     */
    public void markMaterialized(BlockPos pos) { if (materialized.add(pos.asLong())) setDirty(); }

    @Nullable
    public Cluster findNearest(BlockPos from, int maxDistance) {
        Cluster best = null;
        double bestDist2 = Double.MAX_VALUE;
        // A maxDistance of 0 or less lifts the limit; otherwise, e.g. 96 allows squared distances
        // up to 9216.
        int max2 = maxDistance <= 0 ? Integer.MAX_VALUE : maxDistance * maxDistance;
        for (var c : clusters) {
            // Distance runs from the cluster block's center to the query block's center, both
            // offset by 0.5.
            double d2 = c.pos().distToCenterSqr(from.getX() + 0.5, from.getY() + 0.5, from.getZ() + 0.5);
            // Strict less-than keeps the first cluster found on ties, while the range bound itself
            // is inclusive.
            if (d2 < bestDist2 && d2 <= max2) {
                best = c;
                bestDist2 = d2;
            }
        }
        // Null when the list is empty or no cluster lies within range.
        return best;
    }

    public List<Cluster> clustersWithinRadius(BlockPos from, int radius) {
        // Unlike findNearest, a non-positive radius means no results rather than no limit.
        if (radius <= 0) return List.of();
        int r2 = radius * radius;
        ArrayList<Cluster> out = new ArrayList<>();
        double fx = from.getX() + 0.5;
        double fy = from.getY() + 0.5;
        double fz = from.getZ() + 0.5;
        for (Cluster c : clusters) {
            double d2 = c.pos().distToCenterSqr(fx, fy, fz);
            if (d2 <= r2) out.add(c);
        }
        // Returns a fresh snapshot wrapped read-only, so later registry changes do not show up in
        // it.
        return Collections.unmodifiableList(out);
    }

    @Override
    public CompoundTag save(@Nonnull CompoundTag tag, @Nonnull HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (var c : clusters) {
            CompoundTag t = new CompoundTag();
            t.putLong("pos", c.pos().asLong());
            // Element is stored by enum constant name and restored with Element.valueOf, so
            // renaming a constant changes what older saves can be read back as.
            t.putString("element", c.element().name());
            t.putInt("tier", c.tier());
            list.add(t);
        }
        tag.put("clusters", list);
        // Empty sets are omitted; the loader treats a missing tag as an empty set.
        if (!generatedRegions.isEmpty()) {
            long[] arr = new long[generatedRegions.size()];
            // HashSet iteration order is arbitrary, which does not matter because the values are
            // read back into sets.
            int i = 0; for (Long v : generatedRegions) arr[i++] = v;
            tag.put("regions", new LongArrayTag(arr));
        }
        if (!materialized.isEmpty()) {
            long[] arr = new long[materialized.size()];
            int i = 0; for (Long v : materialized) arr[i++] = v;
            tag.put("materialized", new LongArrayTag(arr));
        }
        return tag;
    }

    public static final SavedData.Factory<DragonVeinRegistry> FACTORY = new SavedData.Factory<>(
        DragonVeinRegistry::new,
        (tag, provider) -> {
            // Rebuilds each collection directly rather than through addCluster or the mark
            // methods, so loading does not mark the data dirty.
            DragonVeinRegistry r = new DragonVeinRegistry();
            if (tag.contains("clusters", Tag.TAG_LIST)) {
                ListTag list = tag.getList("clusters", Tag.TAG_COMPOUND);
                for (Tag entry : list) {
                    // Entries that are not compounds are skipped.
                    if (entry instanceof CompoundTag t) {
                        BlockPos pos = BlockPos.of(t.getLong("pos"));
                        Element el = Element.valueOf(t.getString("element"));
                        // Tier is taken as stored, without reapplying addCluster's 1-12 clamp.
                        int tier = t.getInt("tier");
                        r.clusters.add(new Cluster(pos, el, tier));
                    }
                }
            }
            if (tag.contains("regions", Tag.TAG_LONG_ARRAY)) {
                long[] arr = tag.getLongArray("regions");
                for (long v : arr) r.generatedRegions.add(v);
            }
            if (tag.contains("materialized", Tag.TAG_LONG_ARRAY)) {
                long[] arr = tag.getLongArray("materialized");
                for (long v : arr) r.materialized.add(v);
            }
            return r;
        }, null // mod data: no vanilla data fixer applies
    );
}
