/*
 * Tracks marks that players place on living targets, in one static map keyed by target UUID, and
 * resolves them from a server tick handler. mark stores the caster, dimension, expiry tick,
 * damage, radius and start position, and copies owner and expiry into the target's persistent
 * data. Each tick, onServerTick drops marks whose level, target or lifetime is gone, shows glow
 * every 5 ticks and burns every 20 ticks. It erupts a mark when the target moves, turns invisible,
 * flies, sprints or travels fast. forceBurst erupts all of one caster's marks at once, and the
 * tick handler's removals clear the persistent tags too.
 */
package com.syrobex.inheritance.skills.runtime;

import java.util.HashMap;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Global mark registry: a marked target erupts when it moves, flies, sprints or turns invisible.
 * Call mark(...) to apply a mark, and forceBurst(...) to erupt all of a caster's marks immediately.
 */
public final class PeerlessSigilHandler {
    private PeerlessSigilHandler() {}

    /**
     * Keyed by target UUID, so marking an already marked target replaces its old state, owner
     * included. Entries are removed only by the tick handler or forceBurst.
     */
    private static final Map<UUID, MarkState> MARKS = new HashMap<>();

    /**
     * lastPos is the position seen on the previous handled tick, and tickCounter counts ticks
     * handled since marking; it drives the 5- and 20-tick cadences.
     */
    private static final class MarkState {
        final UUID owner; final ResourceKey<Level> dimension; long expiry; final float eruptionDamage; final double radius; Vec3 lastPos; int tickCounter;
        MarkState(UUID owner, ResourceKey<Level> dim, long expiry, float dmg, double radius, Vec3 lastPos) {
            this.owner = owner; this.dimension = dim; this.expiry = expiry; this.eruptionDamage = dmg; this.radius = radius; this.lastPos = lastPos; this.tickCounter = 0;
        }
    }

    public static void mark(ServerPlayer caster, LivingEntity target, int durationTicks, float dmg, double radius) {
        // The expiry is an absolute game time in the caster's level. For example, game time 1000
        // with durationTicks 200 gives 1200, and the mark ends on the first tick at or past it.
        if (target.level().isClientSide()) return; ServerLevel lvl = caster.serverLevel(); long until = lvl.getGameTime() + durationTicks;
        MarkState st = new MarkState(caster.getUUID(), lvl.dimension(), until, dmg, radius, target.position());
        MARKS.put(target.getUUID(), st);
        // The tags are only a persistent copy: the map entry alone decides whether the mark is
        // live. A failure here is swallowed after the entry has already been stored.
        try {
            var tag = target.getPersistentData(); tag.putUUID("inheritance_peerless_mark_owner", caster.getUUID()); tag.putLong("inheritance_peerless_mark_until", until);
        } catch (Throwable ignored) {}
    }

    /**
     * Checks only the in-memory map, not the persistent tags.
     */
    public static boolean hasMark(LivingEntity target) { return MARKS.containsKey(target.getUUID()); }

    public static void forceBurst(ServerPlayer caster) {
        if (caster == null) return; var server = caster.server; if (server == null) return; if (MARKS.isEmpty()) return;
        var it = MARKS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next(); var st = e.getValue(); if (!st.owner.equals(caster.getUUID())) continue;
            // A missing dimension drops the mark without erupting.
            ServerLevel lvl = server.getLevel(st.dimension); if (lvl == null) { it.remove(); continue; }
            Entity ent = lvl.getEntity(e.getKey());
            // Dead or unloaded targets are dropped without an eruption.
            if (ent instanceof LivingEntity le && le.isAlive()) {
                triggerEruption(lvl, le, caster, st, true);
                it.remove();
            } else {
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post e) {
        var server = e.getServer(); if (server == null) return; if (MARKS.isEmpty()) return;
        var it = MARKS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next(); var st = entry.getValue(); ServerLevel lvl = server.getLevel(st.dimension); if (lvl == null) { it.remove(); continue; }
            // clearTag receives the raw lookup result, which may be null or non-living; clearTag
            // ignores both.
            Entity ent = lvl.getEntity(entry.getKey()); if (!(ent instanceof LivingEntity target) || !target.isAlive()) { clearTag(ent); it.remove(); continue; }
            long now = lvl.getGameTime(); if (now >= st.expiry) { clearTag(target); it.remove(); continue; }
            st.tickCounter++;
            // moved is the squared distance since the previous tick. lastPos is updated before the
            // trigger checks, so each tick compares only with the tick before.
            Vec3 cur = target.position(); double moved = cur.distanceToSqr(st.lastPos); st.lastPos = cur;

            // Glow particles every 5 ticks
            if (st.tickCounter % 5 == 0) {
                lvl.sendParticles(ParticleTypes.GLOW, cur.x, cur.y + 1.0, cur.z, 4, 0.2, 0.2, 0.2, 0.01);
            }
            // Burn damage every second
            ServerPlayer owner = server.getPlayerList().getPlayer(st.owner);
            if (st.tickCounter % 20 == 0) {
                applyLingeringBurn(lvl, target, owner, st);
            }

            boolean trigger = false;
            // A squared distance above 0.25 means more than 0.5 blocks covered in one tick.
            if (moved > 0.25) trigger = true; // moved significantly
            if (target.hasEffect(MobEffects.INVISIBILITY)) trigger = true; // stealth
            if (target instanceof ServerPlayer tp) {
                if (tp.isFallFlying() || tp.getAbilities().flying || tp.isSprinting()) trigger = true; // flying or sprinting
            } else if (target.getDeltaMovement().lengthSqr() > 0.5) trigger = true; // dashing/over speed
            // Triggers are checked after the burn, so a tick that both burns and erupts deals
            // both.
            if (trigger) {
                triggerEruption(lvl, target, owner, st, false);
                it.remove();
                continue;
            }
        }
    }
    private static void applyLingeringBurn(ServerLevel lvl, LivingEntity target, ServerPlayer owner, MarkState st) {
        // The burn is a quarter of the eruption damage, with a floor of 2. Eruption damage 20
        // burns for 5, while 4 gives 1, which is raised to 2.
        float dot = st.eruptionDamage * 0.25f;
        if (dot < 2f) dot = 2f;
        if (owner != null) {
            float scale = SkillRuntime.skillScale(owner);
            float out = SkillRuntime.dmg(owner, dot, scale);
            // With an owner, the amount goes through SkillRuntime.dmg using the owner's skill
            // scale; without one, the raw value is dealt as magic.
            target.hurt(owner.damageSources().playerAttack(owner), out);
        } else target.hurt(lvl.damageSources().magic(), dot);
        // The 40-tick glow outlasts the 20-tick burn interval, so it is renewed before it runs out
        // while the mark lives.
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, true, true));

        lvl.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 1.0, target.getZ(), 10, 0.2, 0.4, 0.2, 0.02);
    }

    /**
     * earlyByForce changes only the sound: a chime at pitch 1.3 instead of a resonate at 0.95.
     * Damage and splash stay the same.
     */
    private static void triggerEruption(ServerLevel lvl, LivingEntity target, ServerPlayer owner, MarkState st, boolean earlyByForce) {
        Vec3 pos = target.position();
        lvl.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y + 1.0, pos.z, 60, st.radius * 0.25, 0.4, st.radius * 0.25, 0.05);
        lvl.sendParticles(ParticleTypes.GLOW, pos.x, pos.y + 1.0, pos.z, 40, st.radius * 0.3, 0.3, st.radius * 0.3, 0.02);
        lvl.playSound(null, target.blockPosition(), earlyByForce ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0f, earlyByForce ? 1.3f : 0.95f);
        float mainDamage = st.eruptionDamage;
        if (owner != null) {
            float scale = SkillRuntime.skillScale(owner);
            target.hurt(owner.damageSources().playerAttack(owner), SkillRuntime.dmg(owner, mainDamage, scale));
        } else {
            target.hurt(lvl.damageSources().magic(), mainDamage);
        }
        // Splash reaches every living entity in the target's box grown by radius, except the
        // target itself and the owner.
        AABB box = target.getBoundingBox().inflate(st.radius);
        for (Entity ent : lvl.getEntities(target, box, e -> e instanceof LivingEntity && e != target)) {
            LivingEntity le = (LivingEntity) ent; if (owner != null && le == owner) continue;
            // Splash falls off linearly with distance, floored at 10% and never below 0.5 damage.
            // With radius 4 and main damage 20, an entity 2 blocks away takes 20 × 0.45 × 0.5 =
            // 4.5, and one 4 blocks away takes 0.9. The radius counts as at least 0.5 in the
            // divisor.
            double dist = Math.sqrt(le.distanceToSqr(pos)); double fall = Math.max(0.1, 1.0 - dist / Math.max(0.5, st.radius)); float splash = (float) (mainDamage * 0.45 * fall); if (splash <= 0.5f) splash = 0.5f;
            if (owner != null) { float sf = SkillRuntime.skillScale(owner); le.hurt(owner.damageSources().playerAttack(owner), SkillRuntime.dmg(owner, splash, sf)); } else le.hurt(lvl.damageSources().magic(), splash);
            // Applies Slowness at amplifier 1 (level II) for 60 ticks.
            le.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, true, true));
        }
        // Removing the map entry is left to the caller, which does it right after this returns.
        clearTag(target);
    }

    private static void clearTag(Entity entity) {
        if (entity instanceof LivingEntity living) {
            try { var tag = living.getPersistentData(); tag.remove("inheritance_peerless_mark_owner"); tag.remove("inheritance_peerless_mark_until"); } catch (Throwable ignored) {}
        }
    }
}
