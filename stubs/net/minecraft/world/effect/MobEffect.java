// Stand-in for the host (Minecraft/NeoForge): a status effect type.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    String name = "unregistered";

    /** The colour only tints particles and is not kept. */
    public MobEffect(MobEffectCategory category, int color) { this.category = category; }
    public MobEffectCategory getCategory() { return category; }
    @Override public String toString() { return "MobEffect{minecraft:" + name + "}"; }
}
