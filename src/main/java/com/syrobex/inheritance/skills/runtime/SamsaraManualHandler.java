/*
 * Keeps three kinds of server-side combat state in static collections: delayed echo hits,
 * per-player wheel barriers and per-entity vulnerability windows. scheduleKarmicEcho queues damage
 * for a later game tick. onPlayerTick runs for every server player, fires due echoes in that
 * player's dimension and now and then prunes expired vulnerability entries. onIncomingDamage then
 * reshapes each hit. Vulnerable targets take 25% more, and a player with an active barrier turns
 * part of the hit into healing and qi, reflects part to a living attacker and may mark that
 * attacker vulnerable.
 */
package com.syrobex.inheritance.skills.runtime;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.registry.ModAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "inheritance")
public final class SamsaraManualHandler {
    private SamsaraManualHandler() {}

    /**
     * targetId is the entity's numeric id inside its level, not its UUID, so it is looked up only
     * in the dimension the echo was queued in.
     */
    private record PendingEcho(UUID caster, ResourceKey<Level> level, int targetId, float damage, long triggerTick) {}

    private static final class WheelBarrierState {
        final double convertFraction;
        final double reflectFraction;
        final boolean markOnHit;
        long endTick;
        long nextMarkWindow;

        WheelBarrierState(double convertFraction, double reflectFraction, boolean markOnHit, long endTick) {
            this.convertFraction = convertFraction;
            this.reflectFraction = reflectFraction;
            this.markOnHit = markOnHit;
            this.endTick = endTick;
            this.nextMarkWindow = 0L;
        }
    }

    /**
     * Echoes are matched by dimension only, so the first player to tick in that dimension at or
     * after triggerTick delivers them.
     */
    private static final List<PendingEcho> PENDING_ECHOS = new ArrayList<>();
    private static final Map<UUID, WheelBarrierState> WHEEL_BARRIERS = new HashMap<>();
    private static final Map<UUID, Long> VULNERABLE_UNTIL = new HashMap<>();
    /** True while a reflected hit is dealt, so another barrier does not reflect it back. */
    private static boolean reflecting;

    /**
     * triggerTick is an absolute game time. Null arguments or damage of zero or less queue
     * nothing.
     */
    public static void scheduleKarmicEcho(ServerPlayer caster, LivingEntity target, float damage, long triggerTick) {
        if (caster == null || target == null) {
            return;
        }
        if (damage <= 0f) {
            return;
        }
        ServerLevel level = caster.serverLevel();
        PENDING_ECHOS.add(new PendingEcho(caster.getUUID(), level.dimension(), target.getId(), damage, triggerTick));
    }

    public static void markVulnerable(LivingEntity target, long untilTick) {
        if (!(target.level() instanceof ServerLevel sl)) {
            return;
        }
        long now = sl.getGameTime();
        // The window lasts at least 5 ticks from now: at time 100, an untilTick of 102 becomes
        // 105.
        long expiry = Math.max(untilTick, now + 5L);
        VULNERABLE_UNTIL.put(target.getUUID(), expiry);
        // The glow follows the window but is capped at 80 ticks, so a window ending 200 ticks away
        // glows for 80.
        int glowTicks = (int) Math.min(80L, Math.max(0L, expiry - now));
        if (glowTicks > 0) {
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, glowTicks, 0, false, true));
        }
    }

    public static void activateWheelBarrier(ServerPlayer sp, double convertFraction, double reflectFraction, int durationTicks, boolean markOnHit) {
        if (sp == null) {
            return;
        }
        if (durationTicks <= 0) {
            return;
        }
        // Conversion is capped at 95%, so a barrier never absorbs a whole hit, while reflection
        // may reach 100%.
        double convert = Math.max(0.0, Math.min(0.95, convertFraction));
        double reflect = Math.max(0.0, Math.min(1.0, reflectFraction));
        long endTick = sp.serverLevel().getGameTime() + durationTicks;
        // A new activation replaces any barrier the player already has, which also resets its mark
        // cooldown.
        WHEEL_BARRIERS.put(sp.getUUID(), new WheelBarrierState(convert, reflect, markOnHit, endTick));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        ServerLevel level = sp.serverLevel();
        long now = level.getGameTime();

        WheelBarrierState barrier = WHEEL_BARRIERS.get(sp.getUUID());
        // This sweep removes a player's expired barrier only while that player ticks;
        // onIncomingDamage also removes it when it sees one.
        if (barrier != null && now >= barrier.endTick) {
            WHEEL_BARRIERS.remove(sp.getUUID());
        }

        if (!PENDING_ECHOS.isEmpty()) {
            Iterator<PendingEcho> it = PENDING_ECHOS.iterator();
            while (it.hasNext()) {
                PendingEcho echo = it.next();
                // Echoes from other dimensions stay queued for a player there.
                if (!echo.level().equals(level.dimension())) {
                    continue;
                }
                if (now < echo.triggerTick()) {
                    continue;
                }
                // A due echo is removed before the owner and target checks. It is dropped, not
                // retried, if the caster is offline or the target is gone or dead.
                it.remove();
                ServerPlayer owner = level.getServer().getPlayerList().getPlayer(echo.caster());
                if (owner == null) {
                    continue;
                }
                if (!(level.getEntity(echo.targetId()) instanceof LivingEntity target)) {
                    continue;
                }
                if (!target.isAlive()) {
                    continue;
                }
                // Clearing the hurt cooldown lets the echo land even if the target was just hit.
                target.invulnerableTime = 0;
                target.hurt(owner.damageSources().indirectMagic(owner, owner), echo.damage());
                Vec3 pos = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pos.x, pos.y, pos.z, 18, 0.3, 0.3, 0.3, 0.02);
                level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.2f);
            }
        }
        if (!VULNERABLE_UNTIL.isEmpty()) {
            // Pruning runs on server ticks divisible by 40, once for each player ticking on that
            // tick.
            if (level.getServer().getTickCount() % 40 == 0) {
                VULNERABLE_UNTIL.entrySet().removeIf(entry -> now >= entry.getValue());
            }
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel lvl)) {
            return;
        }
        LivingEntity target = event.getEntity();
        float amount = event.getAmount();
        if (amount <= 0f) {
            return;
        }
        long now = lvl.getGameTime();

        Long vulnerableUntil = VULNERABLE_UNTIL.get(target.getUUID());
        if (vulnerableUntil != null) {
            if (now >= vulnerableUntil) {
                VULNERABLE_UNTIL.remove(target.getUUID());
            } else {
                // For example, a 10-damage hit on a vulnerable target becomes 12.5 before any
                // barrier reduction.
                amount *= 1.25f;
            }
        }

        if (target instanceof ServerPlayer sp) {
            WheelBarrierState barrier = WHEEL_BARRIERS.get(sp.getUUID());
            if (barrier != null) {
                if (now >= barrier.endTick) {
                    WHEEL_BARRIERS.remove(sp.getUUID());
                } else {
                    // Conversion uses the amount already raised by vulnerability. With 12.5
                    // incoming and convertFraction 0.4, 5 is converted: the player takes 7.5,
                    // heals 3.25 and gains round(17.5) = 18 qi.
                    float converted = (float) (amount * barrier.convertFraction);
                    if (converted > 0f) {
                        amount -= converted;
                        sp.heal(converted * 0.65f);
                        try {
                            // A failure in the qi grant is swallowed, so the damage change still
                            // applies.
                            CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
                            if (data != null) {
                                data.addQi(Math.max(0, Math.round(converted * 3.5f)));
                            }
                        } catch (Throwable ignored) {}
                    }
                    // Reflection and marking need a living attacker entity that is still alive and
                    // a reflect fraction above zero. Without these, marking is skipped even when
                    // markOnHit is set.
                    if (barrier.reflectFraction > 0.0 && event.getSource().getEntity() instanceof LivingEntity attacker && attacker.isAlive()) {
                        // Reflection uses the event's own amount, which has not yet been raised by
                        // vulnerability or reduced by conversion above.
                        float reflect = (float) (event.getAmount() * barrier.reflectFraction);
                        if (reflect > 0f && !reflecting) {
                            reflecting = true;
                            try { attacker.hurt(sp.damageSources().indirectMagic(sp, sp), reflect); } finally { reflecting = false; }
                        }
                        // The attacker is marked for 40 ticks, at most once per 40-tick window for
                        // each barrier.
                        if (barrier.markOnHit && now >= barrier.nextMarkWindow) {
                            markVulnerable(attacker, now + 40L);
                            barrier.nextMarkWindow = now + 40L;
                        }
                    }
                }
            }
        }
        event.setAmount(amount);
    }
}
