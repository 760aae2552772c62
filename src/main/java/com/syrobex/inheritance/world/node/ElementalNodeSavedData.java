package com.syrobex.inheritance.world.node;

import com.syrobex.inheritance.manuals.elemental.ElementalType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stores persistent elemental cultivation nodes per dimension.
 * <p>
 * The data are scanned by cultivation and skill systems to provide
 * multipliers when a player is near an active node.
 */
public final class ElementalNodeSavedData extends SavedData {
    /**
     * This is the storage key within each dimension's data storage. Changing it stops existing
     * saved nodes from loading.
     */
    private static final String DATA_NAME = "inheritance_elemental_nodes";
    private static final String KEY_NODES = "nodes";

    /**
     * Immutable marker describing a node anchor position and element.
     */
    public record NodeEntry(BlockPos pos, ElementalType element, long createdGameTime, String source) {
        /**
         * These tag keys are the on-disk format. Renaming one loses that field from existing
         * saves.
         */
        private static final String KEY_POS = "pos";
        private static final String KEY_ELEMENT = "element";
        private static final String KEY_CREATED = "created";
        private static final String KEY_SOURCE = "source";

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // The position is packed into one long with BlockPos.asLong, and load unpacks it with
            // BlockPos.of.
            tag.putLong(KEY_POS, pos.asLong());
            // The element is stored by enum name, so renaming an ElementalType constant makes
            // valueOf throw when load reads saved entries.
            tag.putString(KEY_ELEMENT, element.name());
            tag.putLong(KEY_CREATED, createdGameTime);
            // Null or blank sources are left out of the tag. Load reads a missing source back as
            // an empty string, so a null source never survives a save.
            if (source != null && !source.isBlank()) {
                tag.putString(KEY_SOURCE, source);
            }
            return tag;
        }

        public static NodeEntry load(CompoundTag tag) {
            BlockPos pos = BlockPos.of(tag.getLong(KEY_POS));
            ElementalType element = ElementalType.valueOf(tag.getString(KEY_ELEMENT));
            // Entries saved without a creation time load with 0.
            long created = tag.contains(KEY_CREATED, Tag.TAG_LONG)
                    ? tag.getLong(KEY_CREATED)
                    : 0L;
            String origin = tag.contains(KEY_SOURCE, Tag.TAG_STRING)
                    ? tag.getString(KEY_SOURCE)
                    : "";
            return new NodeEntry(pos, element, created, origin);
        }
    }

    /**
     * Insertion order is kept, and findNearest relies on it to break ties.
     */
    private final List<NodeEntry> nodes = new ArrayList<>();

    /**
     * Loads or creates the per-level instance on first access. Later calls get the same instance
     * from the level's data storage.
     */
    public static ElementalNodeSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Returns an immutable view of all tracked nodes.
     */
    public List<NodeEntry> nodes() {
        // This is a read-only view backed by the live list, so it reflects later add and remove
        // calls.
        return Collections.unmodifiableList(nodes);
    }

    /**
     * Adds a node to the registry and marks the data dirty.
     */
    public void add(NodeEntry entry) {
        // There is no duplicate check here. Callers that need one node per position remove first,
        // as ElementalNodeManager.addNode does.
        nodes.add(entry);
        setDirty();
    }

    /**
     * Removes all nodes anchored at the provided position.
     *
     * @param pos position to prune
     * @return {@code true} if at least one node was removed
     */
    public boolean remove(BlockPos pos) {
        boolean removed = nodes.removeIf(node -> node.pos().equals(pos));
        if (removed) setDirty();
        return removed;
    }

    /**
     * Returns the nearest node within the specified radius.
     *
     * @param origin  anchor point
     * @param radius  maximum radius in blocks to consider; pass {@code 0} to
     *                return the absolute nearest node regardless of distance
     * @return optional entry if any node is within the range
     */
    public Optional<NodeEntry> findNearest(BlockPos origin, double radius) {
        // A radius of 0 or less means no limit. Distances are compared squared, centre to centre.
        // For example, origin (0,64,0) and a node at (3,64,4) give 25, which lies inside a radius
        // of 5.
        double radiusSquared = radius <= 0 ? Double.MAX_VALUE : radius * radius;
        NodeEntry best = null;
        double bestDist2 = Double.MAX_VALUE;
        double ox = origin.getX() + 0.5;
        double oy = origin.getY() + 0.5;
        double oz = origin.getZ() + 0.5;

        for (NodeEntry entry : nodes) {
            BlockPos pos = entry.pos();
            double dx = pos.getX() + 0.5 - ox;
            double dy = pos.getY() + 0.5 - oy;
            double dz = pos.getZ() + 0.5 - oz;
            double dist2 = dx * dx + dy * dy + dz * dz;
            // The strict < keeps the earliest-added node when two are equally near.
            if (dist2 <= radiusSquared && dist2 < bestDist2) {
                bestDist2 = dist2;
                best = entry;
            }
        }

        return Optional.ofNullable(best);
    }

    /**
     * Returns all nodes within the provided radius.
     */
    public List<NodeEntry> nodesWithin(BlockPos origin, double radius) {
        // Unlike findNearest, a radius of 0 or less matches nothing here.
        if (radius <= 0) {
            return List.of();
        }

        double radiusSquared = radius * radius;
        double ox = origin.getX() + 0.5;
        double oy = origin.getY() + 0.5;
        double oz = origin.getZ() + 0.5;
        List<NodeEntry> result = new ArrayList<>();
        for (NodeEntry entry : nodes) {
            BlockPos pos = entry.pos();
            double dx = pos.getX() + 0.5 - ox;
            double dy = pos.getY() + 0.5 - oy;
            double dz = pos.getZ() + 0.5 - oz;
            double dist2 = dx * dx + dy * dy + dz * dz;
            if (dist2 <= radiusSquared) {
                result.add(entry);
            }
        }
        // Each call builds a fresh list and wraps it as read-only.
        return Collections.unmodifiableList(result);
    }

    @Nonnull
    @Override
    public CompoundTag save(@Nonnull CompoundTag tag, @Nonnull HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (NodeEntry entry : nodes) {
            list.add(entry.save());
        }
        tag.put(KEY_NODES, list);
        return tag;
    }

    /**
     * New instances start with no nodes. The loader rebuilds entries through NodeEntry.load.
     */
    public static final SavedData.Factory<ElementalNodeSavedData> FACTORY = new SavedData.Factory<>(
            ElementalNodeSavedData::new,
            (tag, provider) -> {
                ElementalNodeSavedData data = new ElementalNodeSavedData();
                // A missing or mistyped nodes tag loads as empty data, and list items that are not
                // compounds are skipped.
                if (tag.contains(KEY_NODES, Tag.TAG_LIST)) {
                    ListTag list = tag.getList(KEY_NODES, Tag.TAG_COMPOUND);
                    for (Tag entry : list) {
                        if (entry instanceof CompoundTag compound) {
                            data.nodes.add(NodeEntry.load(compound));
                        }
                    }
                }
                return data;
            },
            null // mod data: no vanilla data fixer applies
    );
}
