/*
 * Translates legacy cultivation manual ids to their current ids and back. A static initializer
 * loads a fixed table of thirty pairs, and resetToDefaults or overrideMappings rebuild both
 * lookups through applyMappings. applyMappings normalizes every id through ResourceLocation and
 * publishes an immutable forward map and its inverse by swapping volatile references.
 * canonicalize, isLegacy and the two map getters only read the current snapshot and take no lock.
 * logMapping is independent of the tables: it remembers each legacy-to-modern pair it has
 * reported, so each distinct remap is logged once per process.
 */
package com.syrobex.inheritance.cultivation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

import net.minecraft.resources.ResourceLocation;

public final class ManualRenameRegistry {
    /**
     * Keys are "legacy->modern" strings, and entries are never removed, so a reset or override
     * does not make a pair log again.
     */
    private static final ConcurrentMap<String, Boolean> LOGGED_MAPPINGS = new ConcurrentHashMap<>();
    private static final Logger LOGGER = Logger.getLogger("inheritance-manual-migration");
    private static final Map<String, String> DEFAULT_MAPPINGS;

    static {
        Map<String, String> defaults = new HashMap<>();
        defaults.put("inheritance:manual_01", "inheritance:jade_body");
        defaults.put("inheritance:manual_02", "inheritance:scarlet_saber");
        defaults.put("inheritance:manual_03", "inheritance:azure_sky");
        defaults.put("inheritance:manual_04", "inheritance:geomantic_pulse");
        defaults.put("inheritance:manual_05", "inheritance:thunder_spirit");
        defaults.put("inheritance:manual_06", "inheritance:emerald_vein");
        defaults.put("inheritance:manual_07", "inheritance:obsidian_heart");
        defaults.put("inheritance:manual_08", "inheritance:crimson_lotus");
        defaults.put("inheritance:manual_09", "inheritance:celestial_river");
        defaults.put("inheritance:manual_10", "inheritance:arcane_mnemonics");
        defaults.put("inheritance:manual_11", "inheritance:storm_tyrant");
        defaults.put("inheritance:manual_12", "inheritance:glacial_marrow");
        defaults.put("inheritance:manual_13", "inheritance:sunshadow_cycle");
        defaults.put("inheritance:manual_14", "inheritance:phoenix_resonance");
        defaults.put("inheritance:manual_15", "inheritance:void_threading");
        defaults.put("inheritance:manual_16", "inheritance:chrono_sutra");
        defaults.put("inheritance:manual_17", "inheritance:draconic_pulse");
        defaults.put("inheritance:manual_18", "inheritance:iron_pact");
        defaults.put("inheritance:manual_19", "inheritance:verdant_cycle");
        defaults.put("inheritance:manual_20", "inheritance:balanced_dao");
        defaults.put("inheritance:manual_21", "inheritance:star_herald");
        defaults.put("inheritance:manual_22", "inheritance:tempered_sun");
        defaults.put("inheritance:manual_23", "inheritance:storm_sigil");
        defaults.put("inheritance:manual_24", "inheritance:iron_garrison");
        defaults.put("inheritance:manual_25", "inheritance:holy_sun");
        defaults.put("inheritance:manual_26", "inheritance:night_veil");
        defaults.put("inheritance:manual_27", "inheritance:sundered_oath");
        defaults.put("inheritance:manual_28", "inheritance:scholar_tome");
        defaults.put("inheritance:manual_29", "inheritance:serene_meditation");
        defaults.put("inheritance:manual_30", "inheritance:space");
        DEFAULT_MAPPINGS = Collections.unmodifiableMap(defaults);
        // quiet is true here, so class loading logs nothing; only the later public reloads report
        // a count.
        applyMappings(DEFAULT_MAPPINGS, true);
    }

    /**
     * Has no initializer because the static block above runs first and assigns it; an initializer
     * here would run afterwards and replace the loaded map.
     */
    private static volatile Map<String, String> LEGACY_TO_NEW;

    /**
     * Inverse of LEGACY_TO_NEW. If two legacy ids share one target, only one of them survives
     * here, and which one depends on HashMap iteration order.
     */
    private static volatile Map<String, String> NEW_TO_LEGACY;

    private ManualRenameRegistry() {
    }

    /**
     * synchronized stops two reloads from interleaving, but readers take no lock, so between the
     * two assignments a reader can see the new forward map with the old reverse map. Entries whose
     * key or value fails to parse are dropped without notice.
     */
    private static synchronized void applyMappings(Map<String, String> mappings, boolean quiet) {
        Map<String, String> normalized = new HashMap<>();
        for (Map.Entry<String, String> entry : mappings.entrySet()) {
            String legacy = normalize(entry.getKey());
            String target = normalize(entry.getValue());
            if (legacy != null && target != null) {
                normalized.put(legacy, target);
            }
        }
        LEGACY_TO_NEW = Collections.unmodifiableMap(normalized);
        Map<String, String> rev = new HashMap<>();
        for (Map.Entry<String, String> e : normalized.entrySet()) {
            rev.put(e.getValue(), e.getKey());
        }
        NEW_TO_LEGACY = Collections.unmodifiableMap(rev);
        if (!quiet) {
            LOGGER.info(() -> "[ManualMigration] Loaded " + LEGACY_TO_NEW.size() + " legacy manual mappings");
        }
    }

    /**
     * tryParse returns null for text that is not a valid resource location, and toString gives the
     * namespace:path form, so a bare "manual_01" becomes "minecraft:manual_01", not an inheritance
     * id.
     */
    private static String normalize(String id) {
        if (id == null) {
            return null;
        }
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl != null ? rl.toString() : null;
    }

    public static void resetToDefaults() {
        applyMappings(DEFAULT_MAPPINGS, false);
    }

    /**
     * Replaces the whole table rather than merging, so default ids missing from mappings stop
     * resolving; null or empty input restores the defaults. A null key or value in a non-empty map
     * throws NullPointerException at toString.
     */
    public static void overrideMappings(Map<ResourceLocation, ResourceLocation> mappings) {
        if (mappings == null || mappings.isEmpty()) {
            resetToDefaults();
            return;
        }
        Map<String, String> converted = new HashMap<>();
        for (Map.Entry<ResourceLocation, ResourceLocation> entry : mappings.entrySet()) {
            converted.put(entry.getKey().toString(), entry.getValue().toString());
        }
        applyMappings(converted, false);
    }

    /**
     * Looks up the raw string without normalizing it, so it must already be in namespace:path
     * form: "inheritance:manual_01" yields "inheritance:jade_body", and an unmapped id comes back
     * unchanged.
     */
    public static String canonicalize(String id) {
        if (id == null) return null;
        return LEGACY_TO_NEW.getOrDefault(id, id);
    }

    public static boolean isLegacy(String id) {
        return LEGACY_TO_NEW.containsKey(id);
    }

    /**
     * Returns the snapshot current at call time; a later reload assigns a new map, so a held
     * reference keeps the old contents.
     */
    public static Map<String, String> legacyMap() {
        return LEGACY_TO_NEW;
    }

    public static Map<String, String> reverseMap() {
        return NEW_TO_LEGACY;
    }

    /**
     * Null or identical pairs are ignored. putIfAbsent returns null only for the first caller with
     * a given pair, so concurrent calls still log it once.
     */
    public static void logMapping(String legacy, String modern) {
        if (legacy == null || modern == null || legacy.equals(modern)) {
            return;
        }
        String key = legacy + "->" + modern;
        if (LOGGED_MAPPINGS.putIfAbsent(key, Boolean.TRUE) == null) {
            LOGGER.info(() -> "[ManualMigration] Remapped legacy manual " + legacy + " -> " + modern);
        }
    }
}
