package com.syrobex.inheritance.world.node;

import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.manuals.ManualType;
import com.syrobex.inheritance.manuals.elemental.ElementalType;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Runtime helper around {@link ElementalNodeSavedData} that answers aura/proximity queries for
 * skill and cultivation systems.
 */
public final class ElementalNodeManager {

    private ElementalNodeManager() {}

    /**
     * Compact snapshot of the nearest elemental node relative to a position.
     *
     * @param element              elemental type of the node
     * @param distance             distance in blocks to the centre of the node
     * @param radius               configured radius for the aura
     * @param skillMultiplier      skill multiplier resolved from the manual's affinity to the node element
     * @param cultivationMultiplier cultivation multiplier resolved from the manual's affinity to the node element
     * @param source               saved data entry backing the aura (may be {@code null})
     */
    public record AuraSample(
            ElementalType element,
            double distance,
            double radius,
            double skillMultiplier,
            double cultivationMultiplier,
            ElementalNodeSavedData.NodeEntry source) {

        /**
         * Active only when a backing entry exists and the sample lies within the radius.
         */
        public boolean active() {
            return source != null && distance <= radius;
        }
    }

    /**
     * Evaluates the closest node (if any) within the configured aura radius and resolves the
     * appropriate multipliers based on the supplied manual.
     *
     * @param level        server level
     * @param pos          position to evaluate
     * @param manual       player's primary cultivation manual; {@code null} yields neutral multipliers
     * @return aura sample describing the nearest node, or empty when none are applicable
     */
    public static Optional<AuraSample> sample(Level level, BlockPos pos, ManualType manual) {
        if (!(level instanceof ServerLevel server)) {
            return Optional.empty();
        }

        ElementalNodeSavedData data = ElementalNodeSavedData.get(server);
        double radius = InheritanceConfig.COMMON.elementalNodeAuraRadius.get();
        // findNearest treats a radius of 0 or less as unlimited, so the distance check below is
        // what enforces the configured radius. With a radius of 0, only a node on pos itself
        // passes, and a negative radius rejects every node.
        Optional<ElementalNodeSavedData.NodeEntry> nearest = data.findNearest(pos, radius);
        if (nearest.isEmpty()) {
            return Optional.empty();
        }

        ElementalNodeSavedData.NodeEntry entry = nearest.get();
        // Both points are measured at block centres, the same way findNearest measures them. For
        // example, a node 3 blocks away along one axis gives 3.0.
        double distance = Math.sqrt(pos.distToCenterSqr(entry.pos().getX() + 0.5, entry.pos().getY() + 0.5, entry.pos().getZ() + 0.5));
        if (distance > radius) {
            return Optional.empty();
        }

        ElementalType element = entry.element();
        double skillMult = resolveSkillMultiplier(element, manual);
        double cultivateMult = resolveCultivationMultiplier(element, manual);
        return Optional.of(new AuraSample(element, distance, radius, skillMult, cultivateMult, entry));
    }

    /**
     * Primary affinity takes precedence over opposition when a manual lists the element in both.
     * An element in neither list, or no manual at all, gives the neutral 1.0.
     */
    private static double resolveSkillMultiplier(ElementalType nodeElement, ManualType manual) {
        if (manual == null) {
            return 1.0D;
        }

        if (manual.primaries().contains(nodeElement)) {
            return InheritanceConfig.COMMON.elementalNodeMatchingSkillMultiplier.get();
        }
        if (manual.oppositions().contains(nodeElement)) {
            return InheritanceConfig.COMMON.elementalNodeOpposedSkillMultiplier.get();
        }
        return 1.0D;
    }

    /**
     * Uses the same precedence as the skill multiplier, but reads the cultivation-specific config
     * values.
     */
    private static double resolveCultivationMultiplier(ElementalType nodeElement, ManualType manual) {
        if (manual == null) {
            return 1.0D;
        }

        if (manual.primaries().contains(nodeElement)) {
            return InheritanceConfig.COMMON.elementalNodeMatchingCultivationMultiplier.get();
        }
        if (manual.oppositions().contains(nodeElement)) {
            return InheritanceConfig.COMMON.elementalNodeOpposedCultivationMultiplier.get();
        }
        return 1.0D;
    }

    /**
     * Adds or replaces a node at the specified position.
     *
     * @param level  server level
     * @param pos    node position (uses block centre for distance calculations)
     * @param element elemental type to associate with the node
     * @param source optional tag describing the creator
     * @return always {@code true}
     */
    public static boolean addNode(ServerLevel level, BlockPos pos, ElementalType element, String source) {
        ElementalNodeSavedData data = ElementalNodeSavedData.get(level);
        // Removing first keeps this path to at most one entry per position. Re-adding replaces the
        // element, creation time and source instead of duplicating the node.
        data.remove(pos); // refresh any existing entry
        // immutable() ensures a mutable position passed in cannot later move the stored anchor.
        data.add(new ElementalNodeSavedData.NodeEntry(pos.immutable(), element, level.getGameTime(), source));
        return true;
    }

    /**
     * Removes the node anchored at the supplied position.
     *
     * @param level server level
     * @param pos   node position
     * @return {@code true} if an entry was removed
     */
    public static boolean removeNode(ServerLevel level, BlockPos pos) {
        ElementalNodeSavedData data = ElementalNodeSavedData.get(level);
        return data.remove(pos);
    }
}
