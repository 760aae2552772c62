// Stand-in for the host (Minecraft/NeoForge): the particle kinds the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() { }

    public static final SimpleParticleType ASH = of("ash");
    public static final SimpleParticleType CLOUD = of("cloud");
    public static final SimpleParticleType CRIT = of("crit");
    public static final SimpleParticleType ELECTRIC_SPARK = of("electric_spark");
    public static final SimpleParticleType ENCHANT = of("enchant");
    public static final SimpleParticleType END_ROD = of("end_rod");
    public static final SimpleParticleType FLAME = of("flame");
    public static final SimpleParticleType GLOW = of("glow");
    public static final SimpleParticleType HAPPY_VILLAGER = of("happy_villager");
    public static final SimpleParticleType INSTANT_EFFECT = of("instant_effect");
    public static final SimpleParticleType POOF = of("poof");
    public static final SimpleParticleType SMOKE = of("smoke");
    public static final SimpleParticleType SNOWFLAKE = of("snowflake");
    public static final SimpleParticleType SOUL = of("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = of("soul_fire_flame");
    public static final SimpleParticleType SPLASH = of("splash");

    /**
     * Each type keeps its id in a field and is never registered; in the game the id comes from the
     * particle type registry.
     */
    private static SimpleParticleType of(String name) { return new SimpleParticleType(ResourceLocation.withDefaultNamespace(name)); }
}
