/*
 * Lets a player suppress the skills of lower-realm players around them. activate first checks a
 * cooldown stamp in the user's persistent data. It then scans the players of the same level within
 * radiusFor(realm) and, for each with a strictly lower realm, extends their suppression deadline
 * by durationFor(gap) ticks, messages them and syncs them. The cooldown is set afterwards even
 * when nobody was hit.
 */
package com.syrobex.inheritance.cultivation.system;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.util.PermissionUtil;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Intimidation aura (key H): players of a lower realm within 8 + 2 per realm blocks cannot use
 * skills for 3 s plus 1 s per realm of difference (at most 20 s). The user then waits 30 s.
 */
public final class IntimidationAuraSystem {
    private IntimidationAuraSystem() {}

    public static final String COOLDOWN_KEY = "inheritance_intimidation_cd_until";
    public static final long COOLDOWN_TICKS = 600L;

    /**
     * Realm 3 gives 8 + 6 = 14 blocks; a negative realm counts as 0.
     */
    public static double radiusFor(int realm) { return 8.0 + 2.0 * Math.max(0, realm); }

    /**
     * In ticks: a gap of 2 gives 60 + 40 = 100 ticks (5 s), and a gap of 17 or more reaches the
     * 400-tick cap.
     */
    public static long durationFor(int realmGap) { return Math.min(400L, 60L + 20L * Math.max(1, realmGap)); }

    /** Returns how many players were suppressed, or -1 when the aura is still cooling down. */
    public static int activate(ServerPlayer sp) {
        ServerLevel level = sp.serverLevel();
        long now = level.getGameTime();
        CompoundTag persist = sp.getPersistentData();
        // An unset key reads as 0, so a first activation is not blocked.
        long readyAt = persist.getLong(COOLDOWN_KEY);
        if (now < readyAt) {
            // Rounds the remaining ticks up to whole seconds, so 21 ticks gives (21 + 19) / 20 = 2
            // s, with a floor of 1.
            sp.displayClientMessage(Component.translatable("message.inheritance.intimidation_aura.cooldown", Math.max(1, (readyAt - now + 19) / 20)), true);
            return -1;
        }
        CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
        int realm = data.getRealm();
        double radius = radiusFor(realm);
        int hit = 0;
        for (ServerPlayer other : level.players()) {
            if (other == sp || other.isSpectator() || other.distanceTo(sp) > radius) continue;
            if (PermissionUtil.isBypassed(other)) continue;
            CultivationData od = other.getData(ModAttachments.CULTIVATION.get());
            int gap = realm - od.getRealm();
            // Players of equal or higher realm are untouched.
            if (gap <= 0) continue;
            long until = now + durationFor(gap);
            // Taking the max means a shorter suppression never cuts an existing longer one short.
            od.setIntimidationSuppressedUntil(Math.max(od.getIntimidationSuppressedUntil(), until));
            other.displayClientMessage(Component.translatable("message.inheritance.intimidation_aura.suppressed_by", sp.getGameProfile().getName(), (until - now) / 20), false);
            // A failing sync is swallowed, so the remaining players are still processed.
            try { CultivationSyncHelper.sync(other, "IntimidationAura"); } catch (Throwable ignored) {}
            hit++;
        }
        // Written even when hit is 0, so a miss still costs the full 600 ticks.
        persist.putLong(COOLDOWN_KEY, now + COOLDOWN_TICKS);
        // Particle count is 24 plus 8 per player hit, spread horizontally over a quarter of the
        // radius.
        level.sendParticles(ParticleTypes.SOUL, sp.getX(), sp.getY() + 1.0, sp.getZ(), 24 + hit * 8, radius / 4, 0.5, radius / 4, 0.02);
        sp.displayClientMessage(Component.translatable("message.inheritance.intimidation_aura.activated", hit), true);
        try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][IntimidationAura] " + sp.getGameProfile().getName() + " realm " + realm + " suppressed " + hit); } catch (Throwable ignored) {}
        return hit;
    }
}
