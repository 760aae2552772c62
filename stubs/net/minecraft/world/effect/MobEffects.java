// Stand-in for the host (Minecraft/NeoForge): the vanilla status effects.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = reg("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final Holder<MobEffect> DIG_SLOWDOWN = reg("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final Holder<MobEffect> INVISIBILITY = reg("invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6);
    public static final Holder<MobEffect> BLINDNESS = reg("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final Holder<MobEffect> WEAKNESS = reg("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    public static final Holder<MobEffect> GLOWING = reg("glowing", MobEffectCategory.NEUTRAL, 0x94A061);

    /**
     * These effects are direct holders rather than registry entries as in the host, and the colour
     * is dropped.
     */
    private static Holder<MobEffect> reg(String name, MobEffectCategory cat, int color) {
        MobEffect e = new MobEffect(cat, color);
        e.name = name;
        return Holder.direct(e);
    }
}
