/*
 * Spawns persistent elemental nodes near players from the server post-tick event. For each level
 * that is not blacklisted, has players and is under the node cap, it makes a configured number of
 * attempts. Each attempt picks a random player, rolls the spawn chance, picks a random column near
 * that player and takes its heightmap surface. It then checks the surface and the spacing to other
 * nodes, resolves an element and stores the node through ElementalNodeManager.addNode. Config
 * lists for biome overrides and blacklisted dimensions are parsed lazily into static caches, which
 * are re-parsed whenever the list's hashCode changes.
 */
package com.syrobex.inheritance.world.node;

import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.manuals.elemental.ElementalType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every server tick, randomly tries to create persistent elemental
 * cultivation nodes on the surface around players.
 */
public final class ElementalNodeSpawner {

    /**
     * Stored as the node source with the lowercase element appended, for example natural:fire.
     */
    private static final String SOURCE_TAG = "natural";
    /**
     * The stamp is an int hashCode widened to long, so it can never equal Long.MIN_VALUE; the
     * first lookup therefore always parses.
     */
    private static long overridesStamp = Long.MIN_VALUE;
    private static Map<ResourceLocation, ElementalType> biomeOverrideCache = Map.of();
    private static long blacklistStamp = Long.MIN_VALUE;
    private static Set<ResourceLocation> dimensionBlacklistCache = Set.of();

    private ElementalNodeSpawner() {}

    /**
     * onServerTick only receives events after this registers the class's static handlers on the
     * NeoForge bus.
     */
    public static void register() {
        NeoForge.EVENT_BUS.register(ElementalNodeSpawner.class);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() == null) return;

        var CFG = InheritanceConfig.COMMON;
        if (!CFG.elementalNodeSpawningEnabled.get()) return;

        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Each level is guarded on its own, so an exception in one level does not stop the
            // rest; it is logged only when debug logging is on.
            try {
                tick(level, CFG);
            } catch (Throwable t) {
                if (CFG.debugGeneralLogging.get()) {
                    LOGGER.warn("[Spawner] Exception while ticking level {}: {}", level.dimension().location(), t.toString());
                }
            }
        }
    }

    private static void tick(ServerLevel level, InheritanceConfig.Common CFG) {
        if (isDimensionBlacklisted(level, CFG)) {
            return;
        }

        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return;

        ElementalNodeSavedData data = ElementalNodeSavedData.get(level);
        // A cap of 0, or a negative config value clamped to 0, means there is no per-dimension
        // limit.
        int maxPerDimension = Math.max(0, CFG.elementalNodeMaxPerDimension.get());
        if (maxPerDimension > 0 && data.nodes().size() >= maxPerDimension) {
            return;
        }

        int attempts = Math.max(0, CFG.elementalNodeSpawnAttemptsPerTick.get());
        if (attempts == 0) return;

        RandomSource rng = level.random;
        for (int i = 0; i < attempts; i++) {
            // Checked again on every attempt because a successful attempt grows the node list.
            if (maxPerDimension > 0 && data.nodes().size() >= maxPerDimension) return;
            // Players are drawn uniformly and independently for each attempt, so the same player
            // can be picked more than once in a tick.
            ServerPlayer player = players.get(rng.nextInt(players.size()));
            trySpawnNearPlayer(level, data, player, rng, CFG);
        }
    }

    private static void trySpawnNearPlayer(
            ServerLevel level,
            ElementalNodeSavedData data,
            ServerPlayer player,
            RandomSource rng,
            InheritanceConfig.Common CFG) {

        double chance = CFG.elementalNodeSpawnChance.get();
        if (chance <= 0.0D) return;
        // The attempt goes on only when the roll is at or below the chance, so a chance of 1.0 or
        // more always passes.
        if (rng.nextDouble() > chance) return;

        int radius = Math.max(16, CFG.elementalNodeSpawnSearchRadius.get());
        BlockPos base = player.blockPosition();
        // Example: with radius 16, nextInt(33) gives 0..32, and subtracting 16 yields an offset of
        // -16..16 on each axis.
        int x = base.getX() + rng.nextInt(radius * 2 + 1) - radius;
        int z = base.getZ() + rng.nextInt(radius * 2 + 1) - radius;

        // The heightmap position is already the first free block above the ground.
        BlockPos surface = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, level.getMinBuildHeight(), z));
        if (!isValidSurface(level, surface)) return;

        int minSpacing = Math.max(1, CFG.elementalNodeMinSpacing.get());
        // minSpacing is at least 1, so findNearest takes its bounded branch, and any node within
        // that many blocks of the block centre rejects the spot.
        if (data.findNearest(surface, minSpacing).isPresent()) return;

        ElementalType element = resolveElement(level, surface, CFG, rng);
        if (element == null) return;

        ElementalNodeManager.addNode(level, surface, element, SOURCE_TAG + ":" + element.name().toLowerCase(Locale.ROOT));
        if (CFG.debugGeneralLogging.get()) {
            LOGGER.info("[Spawner] Added {} node at {} in {} (player {} nearby)",
                    element, surface, level.dimension().location(), player.getScoreboardName());
        }
    }

    /**
     * A position is valid only if it is loaded, empty, free of fluid, and sits on a block whose
     * top face is sturdy and holds no fluid.
     */
    public static boolean isValidSurface(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) return false;
        if (!level.isEmptyBlock(pos)) return false;
        if (!level.getFluidState(pos).isEmpty()) return false;

        BlockPos belowPos = pos.below();
        BlockState belowState = level.getBlockState(belowPos);
        return belowState.isFaceSturdy(level, belowPos, Direction.UP)
                && level.getFluidState(belowPos).isEmpty();
    }

    /**
     * Checks run in order of precedence and the first match wins. Config overrides come first,
     * then the Nether (35% DEMON, otherwise FIRE), then the End (always THUNDER), then biome
     * keyword groups in the listed order. Example: snowy_plains hits plains and becomes WOOD, and
     * frozen_ocean hits ocean and becomes WATER, because both groups are checked before ICE.
     */
    private static ElementalType resolveElement(ServerLevel level, BlockPos pos, InheritanceConfig.Common CFG, RandomSource rng) {
        Holder<Biome> biomeHolder = level.getBiome(pos);
        ResourceKey<Biome> biomeKey = biomeHolder.unwrapKey().orElse(null);

        if (biomeKey != null) {
            ElementalType override = getBiomeOverrides(CFG).get(biomeKey.location());
            if (override != null) return override;
        }

        ResourceLocation dimId = level.dimension().location();
        if (Level.NETHER.location().equals(dimId)) {
            return rng.nextDouble() < 0.35 ? ElementalType.DEMON : ElementalType.FIRE;
        }
        if (Level.END.location().equals(dimId)) {
            return ElementalType.THUNDER;
        }

        // A biome without a key gives an empty path, which matches no keyword and falls through to
        // the weather and height rules.
        String path = biomeKey != null ? biomeKey.location().getPath() : "";
        String lower = path.toLowerCase(Locale.ROOT);
        if (containsAny(lower, "forest", "grove", "jungle", "bamboo", "plains", "meadow", "orchard")) {
            return ElementalType.WOOD;
        }
        if (containsAny(lower, "swamp", "mangrove", "bog", "fen")) {
            return ElementalType.POISON;
        }
        if (containsAny(lower, "desert", "dune", "savanna", "sands")) {
            return ElementalType.FIRE;
        }
        if (containsAny(lower, "badlands", "mesa", "crimson")) {
            return ElementalType.BLOOD;
        }
        if (containsAny(lower, "river", "lake", "ocean", "beach", "shore", "sea")) {
            return ElementalType.WATER;
        }
        if (containsAny(lower, "ice", "snow", "frozen", "glacier")) {
            return ElementalType.ICE;
        }
        if (containsAny(lower, "mountain", "peak", "stony", "cliff", "highland", "ridge", "hills")) {
            return ElementalType.METAL;
        }
        if (level.isThundering() && rng.nextFloat() < 0.5f) {
            return ElementalType.THUNDER;
        }
        // Example: with sea level 63, any position above y 143 becomes THUNDER.
        if (pos.getY() > level.getSeaLevel() + 80) {
            return ElementalType.THUNDER;
        }
        return ElementalType.EARTH;
    }

    /**
     * Plain substring test, so a keyword also matches inside a longer word of the biome path.
     */
    private static boolean containsAny(String haystack, String... needles) {
        for (String needle : needles) {
            if (haystack.contains(needle)) return true;
        }
        return false;
    }

    private static Map<ResourceLocation, ElementalType> getBiomeOverrides(InheritanceConfig.Common CFG) {
        List<? extends String> raw = CFG.elementalNodeBiomeOverrides.get();
        long stamp = raw.hashCode();
        if (stamp == overridesStamp) return biomeOverrideCache;

        Map<ResourceLocation, ElementalType> parsed = new HashMap<>();
        for (String entry : raw) {
            if (entry == null || entry.isBlank()) continue;
            int idx = entry.indexOf('=');
            // Entries use the form biome=element. An equals sign at index 0 (empty biome) or at
            // the last index (empty element) skips the entry, as does a missing one.
            if (idx <= 0 || idx >= entry.length() - 1) continue;
            String biomeId = entry.substring(0, idx).trim();
            String elementId = entry.substring(idx + 1).trim();
            try {
                ResourceLocation rl = ResourceLocation.parse(biomeId);
                // The element name is upper-cased before valueOf; an unknown name or an invalid id
                // throws, and the entry is skipped.
                ElementalType type = ElementalType.valueOf(elementId.toUpperCase(Locale.ROOT));
                parsed.put(rl, type);
            } catch (Throwable ignored) {
                // Ignore malformed entries, keep parsing others.
            }
        }

        overridesStamp = stamp;
        // The cache is always an immutable map, so callers cannot change shared state.
        biomeOverrideCache = parsed.isEmpty() ? Map.of() : Map.copyOf(parsed);
        return biomeOverrideCache;
    }

    public static boolean isDimensionBlacklisted(ServerLevel level, InheritanceConfig.Common CFG) {
        Set<ResourceLocation> blacklist = getDimensionBlacklist(CFG);
        return blacklist.contains(level.dimension().location());
    }

    private static Set<ResourceLocation> getDimensionBlacklist(InheritanceConfig.Common CFG) {
        List<? extends String> raw = CFG.elementalNodeDimensionBlacklist.get();
        long stamp = raw.hashCode();
        // Uses the same hashCode stamping as the overrides, so the blacklist is parsed again only
        // when the config list changes.
        if (stamp == blacklistStamp) return dimensionBlacklistCache;

        Set<ResourceLocation> parsed = new HashSet<>();
        for (String entry : raw) {
            if (entry == null || entry.isBlank()) continue;
            try {
                parsed.add(ResourceLocation.parse(entry.trim()));
            } catch (Throwable ignored) {
                // Ignore malformed dimension IDs.
            }
        }

        blacklistStamp = stamp;
        dimensionBlacklistCache = parsed.isEmpty() ? Set.of() : Set.copyOf(parsed);
        return dimensionBlacklistCache;
    }

    private static final Logger LOGGER = LogManager.getLogger("inheritance-elemental-nodes");
}
