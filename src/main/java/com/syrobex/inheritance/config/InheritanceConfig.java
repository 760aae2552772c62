/*
 * Declares the mod's settings as two NeoForge specs. The static block builds each spec once: the
 * builder runs the Common or Client constructor, which defines every entry with its default and
 * allowed range. It then returns both the filled holder and the finished spec. Code reads values
 * through the holders COMMON and CLIENT, while the specs are what gets registered so the config
 * files load into those same value handles. push and pop group the entries into named sections of
 * the file.
 */
package com.syrobex.inheritance.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/** Common (both sides) and client config specs; the mod's start registers both with its container. */
public final class InheritanceConfig {
    private InheritanceConfig() {}

    /**
     * Set once by the static block below; the holder's fields are the handles other code calls
     * get() on.
     */
    public static final Common COMMON;
    public static final ModConfigSpec COMMON_SPEC;
    public static final Client CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;

    static {
        // configure runs Common::new against a fresh builder and then builds the spec, so the
        // holder's value objects and the spec's entries are the same objects.
        Pair<Common, ModConfigSpec> common = new ModConfigSpec.Builder().configure(Common::new);
        COMMON = common.getLeft();
        COMMON_SPEC = common.getRight();
        Pair<Client, ModConfigSpec> client = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();
    }

    /**
     * Settings shared by server and client; each field is a handle whose get() returns the loaded
     * value.
     */
    public static final class Common {
        public final ModConfigSpec.BooleanValue debugGeneralLogging;
        public final ModConfigSpec.IntValue meditationQiPerSecond;

        public final ModConfigSpec.BooleanValue manualAuraEnabled;
        public final ModConfigSpec.DoubleValue manualAuraRadiusMultiplier;
        public final ModConfigSpec.DoubleValue manualAuraCostMultiplier;
        public final ModConfigSpec.DoubleValue manualAuraPlayerDpsMultiplier;
        public final ModConfigSpec.DoubleValue manualAuraMobDpsMultiplier;
        public final ModConfigSpec.BooleanValue manualAuraHostilesOnly;
        public final ModConfigSpec.BooleanValue manualAuraSkipCreativeSpectator;

        public final ModConfigSpec.BooleanValue enableSkillEnvironmentEffects;
        public final ModConfigSpec.IntValue skillEnvMaxBlocksPerCast;
        public final ModConfigSpec.BooleanValue skillEnvAllowFire;
        public final ModConfigSpec.DoubleValue skillEnvFireChance;

        public final ModConfigSpec.DoubleValue bloodlineTierDamagePer;
        public final ModConfigSpec.DoubleValue bloodlineTierHealPer;
        public final ModConfigSpec.DoubleValue bloodlineTierAuraRadiusPer;
        public final ModConfigSpec.DoubleValue bloodlineTierControlDurationPer;

        public final ModConfigSpec.BooleanValue dragonVeinVisualizationEnabled;
        public final ModConfigSpec.IntValue dragonVeinVisualizationSampleRadiusChunks;
        public final ModConfigSpec.IntValue dragonVeinVisualizationChunksPerPlayerPerTick;
        public final ModConfigSpec.DoubleValue dragonVeinVisualizationMinInfluence;
        public final ModConfigSpec.DoubleValue dragonVeinVisualizationMaxScalingInfluence;
        public final ModConfigSpec.IntValue dragonVeinVisualizationMaxParticlesPerSample;
        public final ModConfigSpec.DoubleValue dragonVeinVisualizationParticleDensityScalar;

        public final ModConfigSpec.BooleanValue extremeQiEssenceDropEnabled;
        public final ModConfigSpec.IntValue extremeQiEssenceMinRealm;
        public final ModConfigSpec.DoubleValue extremeQiEssenceBaseChance;
        public final ModConfigSpec.DoubleValue extremeQiEssenceRankBonusPer;

        public final ModConfigSpec.DoubleValue elementalNodeAuraRadius;
        public final ModConfigSpec.DoubleValue elementalNodeMatchingSkillMultiplier;
        public final ModConfigSpec.DoubleValue elementalNodeOpposedSkillMultiplier;
        public final ModConfigSpec.DoubleValue elementalNodeMatchingCultivationMultiplier;
        public final ModConfigSpec.DoubleValue elementalNodeOpposedCultivationMultiplier;
        public final ModConfigSpec.BooleanValue elementalNodeSpawningEnabled;
        public final ModConfigSpec.IntValue elementalNodeMaxPerDimension;
        public final ModConfigSpec.IntValue elementalNodeSpawnAttemptsPerTick;
        public final ModConfigSpec.DoubleValue elementalNodeSpawnChance;
        public final ModConfigSpec.IntValue elementalNodeSpawnSearchRadius;
        public final ModConfigSpec.IntValue elementalNodeMinSpacing;
        public final ModConfigSpec.ConfigValue<List<? extends String>> elementalNodeBiomeOverrides;
        public final ModConfigSpec.ConfigValue<List<? extends String>> elementalNodeDimensionBlacklist;

        /**
         * Every push opens a named section and must be matched by a pop; a missing pop would nest
         * all later entries inside the previous section.
         */
        Common(ModConfigSpec.Builder b) {
            b.push("general");
            debugGeneralLogging = b.comment("Print [Inheritance] debug lines to standard output.").define("debugGeneralLogging", false);
            // A defineInRange entry holds its default until the file loads, and the spec corrects
            // file values that fall outside min..max.
            meditationQiPerSecond = b.comment("Qi gained per second while meditating, before node and faction bonuses.").defineInRange("meditationQiPerSecond", 5, 0, 100000);
            b.pop();

            b.push("manualAura");
            // The aura entries have no file comments; the four multipliers below each accept 0 to
            // 10, with 1.0 as the default.
            manualAuraEnabled = b.define("manualAuraEnabled", true);
            manualAuraRadiusMultiplier = b.defineInRange("manualAuraRadiusMultiplier", 1.0, 0.0, 10.0);
            manualAuraCostMultiplier = b.defineInRange("manualAuraCostMultiplier", 1.0, 0.0, 10.0);
            manualAuraPlayerDpsMultiplier = b.defineInRange("manualAuraPlayerDpsMultiplier", 1.0, 0.0, 10.0);
            manualAuraMobDpsMultiplier = b.defineInRange("manualAuraMobDpsMultiplier", 1.0, 0.0, 10.0);
            manualAuraHostilesOnly = b.comment("Only hostile mobs take aura damage.").define("manualAuraHostilesOnly", true);
            // A boolean toggle, on by default.
            manualAuraSkipCreativeSpectator = b.define("manualAuraSkipCreativeSpectator", true);
            b.pop();

            b.push("skillEnvironment");
            enableSkillEnvironmentEffects = b.define("enableSkillEnvironmentEffects", true);
            // The cap accepts 0 to 256 blocks and defaults to 12.
            skillEnvMaxBlocksPerCast = b.defineInRange("skillEnvMaxBlocksPerCast", 12, 0, 256);
            skillEnvAllowFire = b.define("skillEnvAllowFire", true);
            // A probability, limited to 0 to 1.
            skillEnvFireChance = b.defineInRange("skillEnvFireChance", 0.15, 0.0, 1.0);
            b.pop();

            b.push("bloodline");
            // Four per-tier step values, one each for damage, healing, aura radius and control
            // duration. The first three accept 0 to 2, and control duration accepts up to 10.
            bloodlineTierDamagePer = b.defineInRange("bloodlineTierDamagePer", 0.08, 0.0, 2.0);
            bloodlineTierHealPer = b.defineInRange("bloodlineTierHealPer", 0.06, 0.0, 2.0);
            bloodlineTierAuraRadiusPer = b.defineInRange("bloodlineTierAuraRadiusPer", 0.05, 0.0, 2.0);
            bloodlineTierControlDurationPer = b.defineInRange("bloodlineTierControlDurationPer", 0.25, 0.0, 10.0);
            b.pop();

            b.push("dragonVein");
            dragonVeinVisualizationEnabled = b.define("dragonVeinVisualizationEnabled", true);
            // The sample radius is counted in chunks (0 to 16), and the per-player budget below
            // limits how many chunks are handled each tick (0 to 64).
            dragonVeinVisualizationSampleRadiusChunks = b.defineInRange("dragonVeinVisualizationSampleRadiusChunks", 3, 0, 16);
            dragonVeinVisualizationChunksPerPlayerPerTick = b.defineInRange("dragonVeinVisualizationChunksPerPlayerPerTick", 2, 0, 64);
            dragonVeinVisualizationMinInfluence = b.defineInRange("dragonVeinVisualizationMinInfluence", 0.5, 0.0, 1000.0);
            // Unlike the minimum influence, this bound starts at 0.01, so the value can never be
            // zero.
            dragonVeinVisualizationMaxScalingInfluence = b.defineInRange("dragonVeinVisualizationMaxScalingInfluence", 8.0, 0.01, 1000.0);
            // At least one particle per sample is allowed, at most 64.
            dragonVeinVisualizationMaxParticlesPerSample = b.defineInRange("dragonVeinVisualizationMaxParticlesPerSample", 6, 1, 64);
            dragonVeinVisualizationParticleDensityScalar = b.defineInRange("dragonVeinVisualizationParticleDensityScalar", 1.0, 0.0, 16.0);
            b.pop();

            b.push("extremeQi");
            extremeQiEssenceDropEnabled = b.define("extremeQiEssenceDropEnabled", true);
            // The realm threshold accepts 1 to 12 and defaults to 3.
            extremeQiEssenceMinRealm = b.defineInRange("extremeQiEssenceMinRealm", 3, 1, 12);
            extremeQiEssenceBaseChance = b.defineInRange("extremeQiEssenceBaseChance", 0.05, 0.0, 1.0);
            // The base chance and the per-rank bonus are each limited to 0 to 1.
            extremeQiEssenceRankBonusPer = b.defineInRange("extremeQiEssenceRankBonusPer", 0.01, 0.0, 1.0);
            b.pop();

            b.push("elementalNodes");
            // The aura radius accepts 0 to 256. The four multipliers below accept 0 to 10, where
            // matching defaults above 1 and opposed defaults below 1.
            elementalNodeAuraRadius = b.defineInRange("elementalNodeAuraRadius", 8.0, 0.0, 256.0);
            elementalNodeMatchingSkillMultiplier = b.defineInRange("elementalNodeMatchingSkillMultiplier", 1.25, 0.0, 10.0);
            elementalNodeOpposedSkillMultiplier = b.defineInRange("elementalNodeOpposedSkillMultiplier", 0.8, 0.0, 10.0);
            elementalNodeMatchingCultivationMultiplier = b.defineInRange("elementalNodeMatchingCultivationMultiplier", 1.5, 0.0, 10.0);
            elementalNodeOpposedCultivationMultiplier = b.defineInRange("elementalNodeOpposedCultivationMultiplier", 0.75, 0.0, 10.0);
            elementalNodeSpawningEnabled = b.define("elementalNodeSpawningEnabled", true);
            elementalNodeMaxPerDimension = b.comment("0 disables the cap.").defineInRange("elementalNodeMaxPerDimension", 64, 0, 100000);
            // 0 attempts per tick is accepted.
            elementalNodeSpawnAttemptsPerTick = b.defineInRange("elementalNodeSpawnAttemptsPerTick", 1, 0, 64);
            elementalNodeSpawnChance = b.defineInRange("elementalNodeSpawnChance", 0.002, 0.0, 1.0);
            // The search radius cannot go below 16, and the spacing below cannot go below 1.
            elementalNodeSpawnSearchRadius = b.defineInRange("elementalNodeSpawnSearchRadius", 48, 16, 512);
            elementalNodeMinSpacing = b.defineInRange("elementalNodeMinSpacing", 64, 1, 1024);
            // defineListAllowEmpty accepts an empty list. The validator only checks that each
            // entry is a String, so the biome=element format is not enforced here.
            elementalNodeBiomeOverrides = b.comment("biome=element entries, e.g. minecraft:cherry_grove=light")
                    .defineListAllowEmpty("elementalNodeBiomeOverrides", List.of("minecraft:cherry_grove=light", "minecraft:deep_dark=dark"), o -> o instanceof String);
            // Empty by default, so no dimension is excluded unless the file names one.
            elementalNodeDimensionBlacklist = b.comment("Dimensions where nodes never spawn.")
                    .defineListAllowEmpty("elementalNodeDimensionBlacklist", List.<String>of(), o -> o instanceof String);
            b.pop();
        }
    }

    /**
     * Client-side display settings, built into the separate CLIENT_SPEC.
     */
    public static final class Client {
        public final ModConfigSpec.IntValue divineSenseExtraFadeTicks;
        public final ModConfigSpec.IntValue divineSenseOutlineColor;
        public final ModConfigSpec.DoubleValue divineSenseOutlineAlphaMultiplier;
        public final ModConfigSpec.BooleanValue formationDomesEnabled;

        Client(ModConfigSpec.Builder b) {
            b.push("client");
            divineSenseExtraFadeTicks = b.comment("Ticks a divine sense highlight keeps fading after it expires.").defineInRange("divineSenseExtraFadeTicks", 10, 0, 200);
            // The range spans every int, so any packed ARGB value is accepted, including those
            // with the top alpha bit set, which are negative as ints.
            divineSenseOutlineColor = b.comment("ARGB colour of divine sense outlines.").defineInRange("divineSenseOutlineColor", 0xFFF4F0C2, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // Limited to 0 to 1 and defaulting to 1.0, so as a multiplier it can only keep or
            // lower the alpha.
            divineSenseOutlineAlphaMultiplier = b.defineInRange("divineSenseOutlineAlphaMultiplier", 1.0, 0.0, 1.0);
            // Formation domes are on by default.
            formationDomesEnabled = b.define("formationDomesEnabled", true);
            b.pop();
        }
    }
}
