/*
 * Carries out server-side skill effects: apply() first offers a skill to the registered handlers,
 * then picks an effect by exact id, id prefix or category, while skillScale, dmg and the manual
 * and Samsara entry points are public for outside callers. Every effect is built from the same
 * small helpers: cone and around select foes, hit scales damage through skillScale and dmg, and
 * heal, guard, buff, empower and the status-effect wrappers do the rest. Three static tables hold
 * state between calls: EMPOWER holds damage multipliers read by dmg, TIMED holds attribute
 * modifiers awaiting removal, and SENSES holds active divine sense sessions. The server tick
 * handler expires TIMED entries and refreshes or ends SENSES, sending divine sense updates to the
 * client. Bloodline scaling is read from a thread-local context that falls back to neutral values
 * when unset.
 */
package com.syrobex.inheritance.skills.runtime;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.manuals.ManualType;
import com.syrobex.inheritance.manuals.Manuals;
import com.syrobex.inheritance.manuals.elemental.ElementalType;
import com.syrobex.inheritance.network.packets.DivineSenseUpdateS2C;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.skills.SkillType;
import com.syrobex.inheritance.skills.SkillsBootstrap;
import com.syrobex.inheritance.skills.runtime.extra.DivineMinerExecutor;
import com.syrobex.inheritance.skills.runtime.handler.SkillUseHandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side skill effects. apply() first offers the skill to SkillUseHandlers and carries out
 * what no handler takes. BloodlineSkillHandler calls the private static (ServerPlayer) methods
 * below by name, with BLOODLINE_CONTEXT set for the call.
 */
@EventBusSubscriber(modid = "inheritance")
public final class SkillRuntime {
    private SkillRuntime() {}

    /** Bloodline scaling for the current call; controlExtra is extra control time in seconds. */
    public record BloodlineContext(int tier, double dmgMult, double healMult, double radiusMult, double controlExtra) {}
    /**
     * Read through ctx(), which substitutes NEUTRAL when unset; a value left set would keep
     * scaling every later skill run on the same thread, so it must be cleared after the call.
     */
    public static final ThreadLocal<BloodlineContext> BLOODLINE_CONTEXT = new ThreadLocal<>();
    /**
     * Multipliers of one and no extra control time, so r(), ctrl(), heal() and guard() behave
     * unscaled outside a bloodline call.
     */
    private static final BloodlineContext NEUTRAL = new BloodlineContext(0, 1.0, 1.0, 1.0, 0.0);

    private static final String DIVINE_SENSE = "inheritance:divine/divine_sense";
    private static final String DIVINE_MINER = "inheritance:golden_immortal/divine_miner";
    /**
     * Divine sense resends its entity list at this interval, one second at the normal tick rate.
     */
    private static final int SENSE_REFRESH_TICKS = 20;
    /**
     * These modifier ids are shared by every skill that grants the same attribute buff, so a later
     * cast of any such skill replaces the earlier modifier rather than stacking with it.
     */
    private static final ResourceLocation BUFF_SPEED = ResourceLocation.fromNamespaceAndPath("inheritance", "skill_speed");
    private static final ResourceLocation BUFF_ATTACK = ResourceLocation.fromNamespaceAndPath("inheritance", "skill_attack");

    /**
     * A damage multiplier for one player, lasting until the given game time; dmg() drops it lazily
     * once it has expired.
     */
    private record Empower(double mult, long until) {}
    /**
     * An attribute modifier to remove from the player once the game time reaches until.
     */
    private record TimedModifier(UUID player, Holder<Attribute> attr, ResourceLocation id, long until) {}
    /**
     * An active divine sense: end time, scan radius, the walls flag sent to the client, and the
     * next game time at which the list is resent. nextRefresh is the only mutable field and is
     * advanced by the tick handler.
     */
    private static final class Sense { final long until; final double range; final boolean walls; long nextRefresh;
        Sense(long until, double range, boolean walls, long nextRefresh) { this.until = until; this.range = range; this.walls = walls; this.nextRefresh = nextRefresh; } }

    /**
     * One entry per player; a new empower replaces the old one whatever its strength.
     */
    private static final Map<UUID, Empower> EMPOWER = new HashMap<>();
    /**
     * Holds at most one entry per player and modifier id, because buff() removes the older entry
     * before adding.
     */
    private static final List<TimedModifier> TIMED = new ArrayList<>();
    /**
     * One active sense per player; recasting restarts it with fresh values.
     */
    private static final Map<UUID, Sense> SENSES = new HashMap<>();

    // ===== Entry points =====

    public static void apply(SkillType st, ServerPlayer sp) {
        // A handler that returns true has fully handled the skill, so none of the fallbacks below
        // run.
        if (SkillUseHandlers.dispatch(st, sp)) return;
        String sid = st.id().toString();
        // Exact ids are tested before the prefixes, and the category check comes last, so weapon
        // and sigil skills never reach the generic manual path even when categorised as manuals.
        if (DIVINE_SENSE.equals(sid)) startDivineSense(sp);
        else if (DIVINE_MINER.equals(sid)) divineMiner(sp);
        else if (sid.startsWith("inheritance:weapon/")) weaponSkill(st, sp);
        else if (sid.startsWith("inheritance:peerless_sigil/")) peerlessSigil(st, sp);
        // Manual ultimates and the special manuals the generic handler leaves out.
        else if (st.category() == SkillType.Category.SKILL_MANUAL) invokeManualGeneric(st, sp);
        else log("No effect for skill " + sid);
    }

    /** Realm 1 = 1.0, +0.15 per realm, times the elemental node multiplier (inside its radius) and the power limit. */
    public static float skillScale(ServerPlayer sp) {
        // Any failure reading the attachment falls back to a neutral scale of 1.
        try {
            CultivationData d = sp.getData(ModAttachments.CULTIVATION.get());
            // The realm is clamped to 1..MAX_REALM first; realm 5 with no node and a power limit
            // factor of 1 gives 1 + 4 * 0.15 = 1.6.
            double s = 1.0 + (Math.max(1, Math.min(SkillsBootstrap.MAX_REALM, d.getRealm())) - 1) * 0.15;
            // The node multiplier is floored at 0.1, so a small or negative value cannot cancel
            // the skill outright.
            if (d.isWithinActiveNodeRadius()) s *= Math.max(0.1, d.getActiveNodeSkillMultiplier());
            return (float) (s * d.getPowerLimitFactor());
        } catch (Throwable t) { return 1f; }
    }

    /** base * scale, times an active empower and the bloodline damage multiplier (when set). */
    public static float dmg(ServerPlayer owner, float base, float scale) {
        // Example: base 6 at scale 1.6 is 9.6; an active 1.3 empower makes it 12.48, and a
        // bloodline dmgMult of 1.2 makes it about 14.98.
        double out = base * scale;
        if (owner != null) {
            Empower e = EMPOWER.get(owner.getUUID());
            // An expired empower is removed here, which is the only place EMPOWER shrinks.
            if (e != null) { if (now(owner) < e.until()) out *= e.mult(); else EMPOWER.remove(owner.getUUID()); }
        }
        BloodlineContext c = BLOODLINE_CONTEXT.get();
        if (c != null) out *= c.dmgMult();
        // Clamped at zero so a negative multiplier never yields negative damage; hit() then skips
        // the attack entirely.
        return (float) Math.max(0.0, out);
    }

    /** Effect by role, coloured by the source manual's dominant element and the special manual prefixes. */
    public static void invokeManualGeneric(SkillType type, ServerPlayer sp) {
        // A tier of zero or below is treated as 1, so every formula below starts from a positive
        // base.
        int tier = Math.max(1, type.tier());
        // Falls back to NEUTRAL when the source manual is unknown or has no elements, which means
        // no element debuff and the enchant particle.
        ElementalType elem = dominant(Manuals.get(type.sourceId()));
        String sid = type.id().toString();
        // Shared by ATTACK and ULTIMATE: an element debuff lasting 40 + 5 per tier ticks, then the
        // special-manual extra.
        Consumer<LivingEntity> onHit = le -> { elementDebuff(le, elem, 40 + tier * 5); manualFlavor(sid, sp, le, tier); };
        switch (type.role()) {
            // Tier 3 gives a 5.5-block cone of about 60 degrees each side (minDot 0.5), 7.5 base
            // damage and a 55-tick debuff.
            case ATTACK -> { for (LivingEntity le : cone(sp, 4 + tier * 0.5, 0.5)) { hit(sp, le, 3 + tier * 1.5f); onHit.accept(le); } }
            // Tier 3 heals 5 before healMult and empowers damage by 1.16 for 200 ticks.
            case SUPPORT -> { heal(sp, 2 + tier); empower(sp, 1.1 + tier * 0.02, 200); }
            // The blast has base 0, so it deals no damage and only slows each foe in range for 3
            // seconds.
            case UTILITY -> { buff(sp, Attributes.MOVEMENT_SPEED, BUFF_SPEED, 0.1 + tier * 0.02, 200); blast(sp, sp.position(), 3 + tier * 0.3, 0f, le -> slow(le, 60, 0)); }
            case ULTIMATE -> blast(sp, sp.position(), 5 + tier * 0.5, 6 + tier * 2f, onHit);
        }
        // The iron body art bonus comes on top of any role; tier 4 gives conversion 0.32 for 140
        // ticks.
        if (sid.startsWith("inheritance:iron_body_art/")) guard(sp, 0.2 + tier * 0.03, 0.0, 100 + tier * 10, false);
        fx(sp, particleFor(elem), 12 + tier * 2, 0.8);
    }

    /** "<manual>/realm_N": an elemental burst; tier is capped at the caster's realm. Heals from 4, guards from 7. */
    public static void applyManualRealmSkill(String manualPath, int tier, ServerPlayer sp) {
        CultivationData d = data(sp);
        // The tier is capped at the caster's realm and floored at 1; with no cultivation data the
        // requested tier is used. Tier 8 at realm 5 gives t = 5.
        int t = Math.max(1, d == null ? tier : Math.min(tier, Math.max(1, d.getRealm())));
        ManualType manual = null;
        // Linear search by path only, ignoring namespace; the first match wins, and no match
        // leaves the element NEUTRAL.
        for (ManualType m : Manuals.all().values()) if (m.id().getPath().equals(manualPath)) { manual = m; break; }
        ElementalType elem = dominant(manual);
        // With t = 5: radius 5.5, base damage 12, a 90-tick debuff, a heal of 5, and no guard.
        blast(sp, sp.position(), 3 + t * 0.5, 2 + t * 2f, le -> elementDebuff(le, elem, 40 + t * 10));
        if (t >= 4) heal(sp, t);
        if (t >= 7) guard(sp, 0.15 + t * 0.02, 0.0, 100, false);
        fx(sp, particleFor(elem), 10 + t * 3, 1.0 + t * 0.1);
    }

    /** A slash in front: marks each target vulnerable and schedules a karmic echo of half the damage. */
    public static void samsaraWorldPurifyingSword(SkillType type, ServerPlayer sp) {
        // The game time is read once, so the vulnerability window and the echo delay share the
        // same start.
        int tier = Math.max(1, type.tier()); long now = now(sp);
        for (LivingEntity le : cone(sp, 8 + tier * 0.5, 0.35)) {
            // The echo uses the damage hit() computed, which is 0 when scaling drove it to zero;
            // it fires 40 ticks later at half that value.
            float dealt = hit(sp, le, 8 + tier * 2f);
            SamsaraManualHandler.markVulnerable(le, now + 100);
            SamsaraManualHandler.scheduleKarmicEcho(sp, le, dealt * 0.5f, now + 40);
        }
        fx(sp, ParticleTypes.SOUL_FIRE_FLAME, 40, 2.0);
        chime(sp, 0.8f);
    }

    /** Strikes the nearest target in the line of sight, echoes 60% later, and raises the wheel barrier. */
    public static void samsaraFingerOfSamsara(SkillType type, ServerPlayer sp) {
        int tier = Math.max(1, type.tier()); long now = now(sp);
        // A narrow cone (minDot 0.9, about 26 degrees each side) up to 16 blocks; nearest is
        // measured from the caster's feet position, not the eye.
        LivingEntity target = nearest(cone(sp, 16, 0.9), sp.position());
        if (target != null) {
            float dealt = hit(sp, target, 12 + tier * 2.5f);
            SamsaraManualHandler.markVulnerable(target, now + 60);
            SamsaraManualHandler.scheduleKarmicEcho(sp, target, dealt * 0.6f, now + 30);
            fxAt(sp.serverLevel(), ParticleTypes.SOUL, target.position().add(0, target.getBbHeight() * 0.6, 0), 20, 0.3);
        }
        // The barrier is raised even when no target was found.
        SamsaraManualHandler.activateWheelBarrier(sp, 0.35, 0.25, 200, true);
        chime(sp, 1.4f);
    }

    // ===== Skills no handler takes =====

    private static void startDivineSense(ServerPlayer sp) {
        CultivationData d = data(sp);
        // Missing cultivation data counts as realm 1.
        int realm = d == null ? 1 : Math.max(1, d.getRealm());
        long now = now(sp);
        // Realm 3 gives 320 ticks, range 28 and no walls. Realm 10 gives 600 ticks (200 + 400,
        // exactly the cap), range 56 and walls on. Range reaches its 64 cap at realm 12.
        Sense s = new Sense(now + Math.min(600, 200 + 40L * realm), Math.min(64.0, 16.0 + 4.0 * realm), realm >= 6, now + SENSE_REFRESH_TICKS);
        SENSES.put(sp.getUUID(), s);
        // The first list is sent immediately; the tick handler takes over after
        // SENSE_REFRESH_TICKS.
        sendSense(sp, s, now);
        fx(sp, ParticleTypes.ENCHANT, 30, 1.0);
    }

    private static void sendSense(ServerPlayer sp, Sense s, long now) {
        List<Integer> ids = new ArrayList<>();
        // The box query is only a coarse filter; the squared-distance check keeps the set to a
        // true sphere around the player.
        for (LivingEntity le : sp.serverLevel().getEntitiesOfClass(LivingEntity.class, sp.getBoundingBox().inflate(s.range),
                le -> le != sp && le.isAlive() && le.distanceToSqr(sp) <= s.range * s.range)) ids.add(le.getId());
        // The remaining duration is clamped at 0 and sent along with the refresh interval.
        PacketDistributor.sendToPlayer(sp, new DivineSenseUpdateS2C(s.walls, s.range, ids, (int) Math.max(0, s.until - now), SENSE_REFRESH_TICKS));
    }

    private static void divineMiner(ServerPlayer sp) {
        CultivationData d = data(sp);
        // Integer division applies: realm 1 gives 2, which is raised to 3; realm 10 gives 7; realm
        // 16 and above cap at 10.
        int radius = Mth.clamp(2 + (d == null ? 1 : d.getRealm()) / 2, 3, 10);
        int n = DivineMinerExecutor.executeBurst(sp, radius);
        // Shown on the action bar because the overlay flag is true.
        sp.displayClientMessage(Component.literal(n > 0 ? "Divine Miner: " + n + " ores gathered" : "Divine Miner: nothing to gather"), true);
    }

    private static void weaponSkill(SkillType st, ServerPlayer sp) {
        String path = st.id().getPath(); int tier = Math.max(1, st.tier());
        // The strike point is computed before branching, but only the sword and axe branches use
        // it.
        Vec3 strike = SkillMath.palmOriginFor(sp, null, 2.0, -0.3);
        if (path.endsWith("heavenly_sword_slash")) {
            // Sword: a 6-block cone of about 60 degrees; each foe is pushed 0.6 horizontally away
            // from the caster and 0.2 up.
            for (LivingEntity le : cone(sp, 6, 0.5)) { hit(sp, le, 6 + tier * 1.5f); knock(le, sp.position(), 0.6, 0.2); }
            fxAt(sp.serverLevel(), ParticleTypes.CRIT, strike, 25, 1.2);
        } else if (path.endsWith("axe_cleave")) {
            // Axe: the blast is centred on the strike point rather than the caster, with radius
            // 2.5 and slowness II for 2 seconds.
            blast(sp, strike, 2.5, 8 + tier * 2f, le -> slow(le, 40, 1));
            fxAt(sp.serverLevel(), ParticleTypes.CRIT, strike, 20, 1.0);
        } else {
            // stick_dual_slash strikes the nearest target twice; unarmed_martialist once, with a heavy shove.
            boolean dual = path.endsWith("stick_dual_slash");
            // Any weapon path other than sword and axe lands here, so an unlisted weapon skill
            // behaves like unarmed_martialist.
            LivingEntity target = nearest(cone(sp, dual ? 4.0 : 3.5, 0.6), sp.position());
            // No target means no effect and no particles.
            if (target == null) return;
            hit(sp, target, dual ? 4 + tier : 5 + tier);
            // Each hit resets invulnerability, so the second strike lands in the same tick; tier 2
            // gives two hits of 6 base.
            if (dual) hit(sp, target, 4 + tier); else knock(target, sp.position(), 1.2, 0.3);
            fxAt(sp.serverLevel(), ParticleTypes.CRIT, target.position().add(0, 1, 0), 12, 0.4);
        }
    }

    /** Marks up to 1 + tier/3 targets in view; an ultimate or a burst/erupt skill erupts all marks now. */
    private static void peerlessSigil(SkillType st, ServerPlayer sp) {
        int tier = Math.max(1, st.tier()); String path = st.id().getPath();
        // This is a substring match, so any path containing burst, erupt or detonat triggers the
        // burst whatever its role.
        if (st.role() == SkillType.Role.ULTIMATE || path.contains("burst") || path.contains("erupt") || path.contains("detonat")) {
            PeerlessSigilHandler.forceBurst(sp);
            return;
        }
        List<LivingEntity> list = cone(sp, 10 + tier * 0.5, 0.6);
        Vec3 pos = sp.position();
        // Sorted nearest first so the mark cap falls on the closest foes.
        list.sort((a, b) -> Double.compare(a.distanceToSqr(pos), b.distanceToSqr(pos)));
        // Tier 5 gives 1 + 5/3 = 2 marks, each lasting 300 ticks with 11.5 base damage and radius
        // 3.75.
        int max = 1 + tier / 3;
        for (int i = 0; i < list.size() && i < max; i++) PeerlessSigilHandler.mark(sp, list.get(i), 200 + tier * 20, 4 + tier * 1.5f, 2.5 + tier * 0.25);
        // The message appears only when the cone is empty, not when fewer foes than the cap were
        // found.
        if (list.isEmpty()) sp.displayClientMessage(Component.literal("No target for the sigil"), true);
    }

    // ===== Ticking state: divine sense refresh/end, timed attribute buffs =====

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post e) {
        var server = e.getServer(); if (server == null) return;
        if (!SENSES.isEmpty()) {
            // An explicit iterator lets entries be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<UUID, Sense>> it = SENSES.entrySet().iterator();
            while (it.hasNext()) {
                var en = it.next(); Sense s = en.getValue();
                ServerPlayer sp = server.getPlayerList().getPlayer(en.getKey());
                // A player no longer online loses the sense with no end packet.
                if (sp == null) { it.remove(); continue; }
                long now = now(sp);
                if (now >= s.until) {
                    // The empty packet with no remaining ticks tells the client the sense ended.
                    PacketDistributor.sendToPlayer(sp, new DivineSenseUpdateS2C(s.walls, s.range, List.of(), 0, SENSE_REFRESH_TICKS));
                    it.remove();
                } else if (now >= s.nextRefresh) {
                    // The next refresh is scheduled from the current time, so a late tick shifts
                    // later refreshes rather than bunching them.
                    s.nextRefresh = now + SENSE_REFRESH_TICKS;
                    sendSense(sp, s, now);
                }
            }
        }
        if (!TIMED.isEmpty()) {
            // Entries for offline players are dropped. Expired ones have their modifier removed if
            // it is still present, and a failure while doing so is ignored, so the entry is still
            // dropped.
            TIMED.removeIf(t -> {
                ServerPlayer sp = server.getPlayerList().getPlayer(t.player());
                if (sp == null) return true;
                if (now(sp) < t.until()) return false;
                try { AttributeInstance inst = sp.getAttribute(t.attr()); if (inst != null && inst.getModifier(t.id()) != null) inst.removeModifier(t.id()); } catch (Throwable ignored) {}
                return true;
            });
        }
    }

    // ===== Bloodline skills (invoked by name from BloodlineSkillHandler) =====

    private static void bloodlineAura(ServerPlayer sp) { blast(sp, sp.position(), r(4), 3f, le -> slow(le, ctrl(30), 0)); heal(sp, 2); fx(sp, ParticleTypes.ENCHANT, 30, r(2)); }
    /**
     * ctrl(60) with 2.5 extra control seconds is 60 + 50 = 110 ticks of weakness; the radius of 5
     * is multiplied by radiusMult.
     */
    private static void auricMajesty(ServerPlayer sp) { blast(sp, sp.position(), r(5), 4f, le -> weaken(le, ctrl(60), 0)); fx(sp, ParticleTypes.END_ROD, 30, r(2)); }
    /**
     * Both the empower and the attack buff grow with dmgMult; at dmgMult 1 this is x1.3 damage and
     * +20% base attack for 10 seconds.
     */
    private static void imperialMight(ServerPlayer sp) { empower(sp, 1.0 + 0.3 * ctx().dmgMult(), 200); buff(sp, Attributes.ATTACK_DAMAGE, BUFF_ATTACK, 0.2 * ctx().dmgMult(), 200); fx(sp, ParticleTypes.ENCHANT, 24, 0.8); }
    private static void dragonicMight(ServerPlayer sp) { blast(sp, sp.position(), r(6), 10f, le -> knock(le, sp.position(), 1.2, 0.4)); growl(sp); }
    /**
     * Blinks first, so the blast is centred on the landing point.
     */
    private static void thunderstep(ServerPlayer sp) { blink(sp, r(6)); blast(sp, sp.position(), r(2.5), 4f, le -> slow(le, ctrl(20), 1)); fx(sp, ParticleTypes.ELECTRIC_SPARK, 30, 1.0); }
    private static void stormcall(ServerPlayer sp) { blast(sp, sp.position(), r(6), 5f, le -> slow(le, ctrl(40), 1)); fx(sp, ParticleTypes.ELECTRIC_SPARK, 50, r(3)); }
    private static void titansWrath(ServerPlayer sp) { blast(sp, sp.position(), r(5), 12f, le -> knock(le, sp.position(), 0.4, 0.6)); fx(sp, ParticleTypes.ELECTRIC_SPARK, 60, r(2.5)); }
    /**
     * The burn duration goes through ctrl(), so extra control time lengthens it.
     */
    private static void nirvanaFlame(ServerPlayer sp) { blast(sp, sp.position(), r(4), 5f, le -> le.setRemainingFireTicks(ctrl(80))); fx(sp, ParticleTypes.FLAME, 40, r(2)); }
    /**
     * Heal and guard ignore radiusMult; the heal scales by healMult, and the guard conversion
     * scales by healMult up to 1.5.
     */
    private static void moltenRebirth(ServerPlayer sp) { heal(sp, 8); guard(sp, 0.25, 0.0, 100, false); fx(sp, ParticleTypes.FLAME, 30, 0.8); }
    /**
     * Each foe in an 8-block cone of about 60 degrees is hit and set burning for 60 ticks plus
     * extra control time.
     */
    private static void wingOfAshes(ServerPlayer sp) { for (LivingEntity le : cone(sp, r(8), 0.5)) { hit(sp, le, 9f); le.setRemainingFireTicks(ctrl(60)); } fx(sp, ParticleTypes.ASH, 50, r(3)); }
    private static void dragonsRoar(ServerPlayer sp) { blast(sp, sp.position(), r(6), 3f, le -> { weaken(le, ctrl(60), 0); slow(le, ctrl(60), 0); }); growl(sp); }
    private static void scaleArmor(ServerPlayer sp) { guard(sp, 0.4, 0.0, 200, false); fx(sp, ParticleTypes.ENCHANT, 20, 0.6); }
    /**
     * The upward push is added to the current velocity; the blast is centred where the caster
     * stands at cast time.
     */
    private static void skyAscension(ServerPlayer sp) { sp.setDeltaMovement(sp.getDeltaMovement().add(0, 1.1, 0)); blast(sp, sp.position(), r(4), 6f, le -> knock(le, sp.position(), 0.8, 0.3)); fx(sp, ParticleTypes.CLOUD, 30, 1.0); }
    private static void foxfire(ServerPlayer sp) { for (LivingEntity le : cone(sp, r(7), 0.6)) { hit(sp, le, 6f); le.setRemainingFireTicks(ctrl(40)); } fx(sp, ParticleTypes.SOUL_FIRE_FLAME, 30, r(2)); }
    /**
     * Zero base damage: slowness III and weakness only.
     */
    private static void bewitchingCharm(ServerPlayer sp) { blast(sp, sp.position(), r(5), 0f, le -> { slow(le, ctrl(80), 2); weaken(le, ctrl(80), 0); }); fx(sp, ParticleTypes.ENCHANT, 30, r(2)); }
    private static void illusoryDance(ServerPlayer sp) { invisible(sp, ctrl(80)); buff(sp, Attributes.MOVEMENT_SPEED, BUFF_SPEED, 0.3, 100); fx(sp, ParticleTypes.SOUL, 20, 0.8); }
    private static void qilinHarmonyStep(ServerPlayer sp) { buff(sp, Attributes.MOVEMENT_SPEED, BUFF_SPEED, 0.25, 200); heal(sp, 3); fx(sp, ParticleTypes.HAPPY_VILLAGER, 20, 0.8); }
    /**
     * allies() always includes the caster, so the caster is healed 6 here as well as guarded.
     */
    private static void qilinBenevolentGuard(ServerPlayer sp) { for (ServerPlayer p : allies(sp, r(6))) heal(p, 6); guard(sp, 0.2, 0.0, 100, false); fx(sp, ParticleTypes.HAPPY_VILLAGER, 30, r(2)); }
    private static void qilinAuspiciousLight(ServerPlayer sp) {
        // Hostile mobs are burned by the light; allies in range are healed.
        blast(sp, sp.position(), r(6), 0f, le -> { if (le instanceof Enemy) { hit(sp, le, 8f); glow(le, ctrl(60)); } });
        // Allies are healed after the blast, and the caster is always among them.
        for (ServerPlayer p : allies(sp, r(6))) heal(p, 4);
        fx(sp, ParticleTypes.END_ROD, 40, r(3));
    }
    private static void angelDivineGrace(ServerPlayer sp) { for (ServerPlayer p : allies(sp, r(6))) heal(p, 8); fx(sp, ParticleTypes.INSTANT_EFFECT, 30, r(2)); }
    private static void angelSeraphicShield(ServerPlayer sp) { guard(sp, 0.5, 0.2, 160, false); fx(sp, ParticleTypes.END_ROD, 24, 0.8); }
    private static void angelJudgmentRay(ServerPlayer sp) { for (LivingEntity le : cone(sp, r(12), 0.9)) { hit(sp, le, 14f); glow(le, ctrl(60)); } fx(sp, ParticleTypes.END_ROD, 40, 0.4); }
    /**
     * Costs the caster 2 magic damage before empowering; dmgMult 1 gives x1.5 damage for 10
     * seconds.
     */
    private static void demonBloodPact(ServerPlayer sp) { sp.hurt(sp.damageSources().magic(), 2f); empower(sp, 1.0 + 0.5 * ctx().dmgMult(), 200); fx(sp, ParticleTypes.ASH, 30, 0.8); }
    private static void demonInfernalRage(ServerPlayer sp) { buff(sp, Attributes.ATTACK_DAMAGE, BUFF_ATTACK, 0.35 * ctx().dmgMult(), 160); buff(sp, Attributes.MOVEMENT_SPEED, BUFF_SPEED, 0.15, 160); fx(sp, ParticleTypes.FLAME, 24, 0.8); }
    /**
     * Heals 1 per foe caught in the blast, before healMult; with no foes the heal is zero.
     */
    private static void demonAbyssalDominion(ServerPlayer sp) { int n = blast(sp, sp.position(), r(7), 8f, le -> { blind(le, ctrl(40)); slow(le, ctrl(40), 1); }); heal(sp, n); fx(sp, ParticleTypes.SOUL, 50, r(3)); }
    private static void goatMountainStance(ServerPlayer sp) { guard(sp, 0.35, 0.0, 160, false); fx(sp, ParticleTypes.CLOUD, 16, 0.6); }
    private static void goatIronWill(ServerPlayer sp) { heal(sp, 4); guard(sp, 0.2, 0.1, 200, false); fx(sp, ParticleTypes.CRIT, 16, 0.6); }
    private static void goatUnyieldingHorn(ServerPlayer sp) { for (LivingEntity le : cone(sp, r(5), 0.6)) { hit(sp, le, 8f); knock(le, sp.position(), 1.5, 0.3); } fx(sp, ParticleTypes.CRIT, 24, 1.0); }
    private static void shadowSoldierUmbralVeil(ServerPlayer sp) { invisible(sp, ctrl(100)); fx(sp, ParticleTypes.SMOKE, 24, 0.6); }
    /**
     * The caster turns invisible while nearby foes are blinded and slowed; the blast base is 0, so
     * no damage is dealt.
     */
    private static void shadowSoldierShadowClone(ServerPlayer sp) { invisible(sp, ctrl(60)); blast(sp, sp.position(), r(5), 0f, le -> { blind(le, ctrl(40)); slow(le, ctrl(40), 0); }); fx(sp, ParticleTypes.SMOKE, 40, 1.5); }
    private static void shadowSoldierNightSovereign(ServerPlayer sp) { blast(sp, sp.position(), r(6), 10f, le -> blind(le, ctrl(60))); fx(sp, ParticleTypes.SOUL, 50, r(3)); }
    private static void celestialStarfall(ServerPlayer sp) {
        // Lands 6 blocks ahead (scaled by radius), on the ground below that point.
        ServerLevel sl = sp.serverLevel();
        Vec3 ahead = SkillMath.palmOriginFor(sp, null, r(6), 0.0);
        Vec3 impact = new Vec3(ahead.x, SkillMath.findGroundY(sl, ahead, 4, 16), ahead.z);
        // Knockback pushes foes away from the impact point rather than from the caster.
        blast(sp, impact, r(3.5), 10f, le -> knock(le, impact, 0.5, 0.3));
        fxAt(sl, ParticleTypes.END_ROD, impact.add(0, 1, 0), 60, r(1.5));
    }
    /**
     * Control only: weakness II, mining fatigue and glowing, each lasting 5 seconds plus extra
     * control time.
     */
    private static void celestialHeavenlyDecree(ServerPlayer sp) { blast(sp, sp.position(), r(8), 0f, le -> { weaken(le, ctrl(100), 1); digSlow(le, ctrl(100)); glow(le, ctrl(100)); }); fx(sp, ParticleTypes.END_ROD, 40, r(3)); }
    /**
     * A null extra is accepted; blast() then only damages.
     */
    private static void celestialCosmicBalance(ServerPlayer sp) { blast(sp, sp.position(), r(6), 6f, null); heal(sp, 6); fx(sp, ParticleTypes.ENCHANT, 40, r(2.5)); }

    // ===== Small effect helpers =====

    private static BloodlineContext ctx() { BloodlineContext c = BLOODLINE_CONTEXT.get(); return c != null ? c : NEUTRAL; }
    /**
     * Example: r(6) with radiusMult 1.5 is 9.
     */
    private static double r(double base) { return base * ctx().radiusMult(); }
    /** Control duration in ticks plus the context's extra seconds (capped at 10 s). */
    private static int ctrl(int baseTicks) { return baseTicks + (int) Math.round(Math.min(10.0, ctx().controlExtra()) * 20.0); }
    /**
     * The game time of the player's current level; every expiry time in this class is measured in
     * these ticks.
     */
    private static long now(ServerPlayer sp) { return sp.serverLevel().getGameTime(); }
    /**
     * Returns null on any failure; callers fall back to defaults or skip the bonus.
     */
    private static CultivationData data(ServerPlayer sp) { try { return sp.getData(ModAttachments.CULTIVATION.get()); } catch (Throwable t) { return null; } }

    /** Not the caster, not its pets, not a teammate or spectator. */
    private static boolean isFoe(ServerPlayer sp, LivingEntity le) {
        if (le == sp || !le.isAlive()) return false;
        if (le instanceof TamableAnimal ta && ta.isOwnedBy(sp)) return false;
        // Non-players are foes unless tamed by the caster. Another player is a foe unless a
        // spectator or on the caster's team; when the caster has no team, every other
        // non-spectator player is a foe.
        return !(le instanceof ServerPlayer op) || (!op.isSpectator() && (sp.getTeam() == null || sp.getTeam() != op.getTeam()));
    }

    private static List<LivingEntity> around(ServerPlayer sp, Vec3 c, double radius) {
        // The query box is built around the caster, so it is widened by the caster's distance to c
        // to still cover the whole sphere around c.
        double reach = radius + Math.sqrt(sp.position().distanceToSqr(c));
        // Distance is measured from each entity's feet position to c.
        return sp.serverLevel().getEntitiesOfClass(LivingEntity.class, sp.getBoundingBox().inflate(reach), le -> isFoe(sp, le) && le.distanceToSqr(c) <= radius * radius);
    }

    /** Foes within range whose direction from the eye is within acos(minDot) of the look vector. */
    private static List<LivingEntity> cone(ServerPlayer sp, double range, double minDot) {
        Vec3 eye = sp.getEyePosition();
        Vec3 look = sp.getLookAngle();
        // A zero look vector falls back to +Z so normalize() never divides by zero.
        if (look.lengthSqr() < 1.0e-6) look = new Vec3(0, 0, 1);
        final Vec3 dir = look.normalize();
        return sp.serverLevel().getEntitiesOfClass(LivingEntity.class, sp.getBoundingBox().inflate(range), le -> {
            if (!isFoe(sp, le)) return false;
            // The aim point is the entity's mid-height, so a target registers when the caster
            // looks at its body.
            double dx = le.getX() - eye.x, dy = le.getY() + le.getBbHeight() * 0.5 - eye.y, dz = le.getZ() - eye.z;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d > range) return false;
            // A target at the eye itself counts as inside. Otherwise the angle's cosine is
            // compared; minDot 0.5 accepts up to 60 degrees off the look direction.
            return d < 1.0e-3 || (dx * dir.x + dy * dir.y + dz * dir.z) / d >= minDot;
        });
    }

    private static LivingEntity nearest(List<LivingEntity> list, Vec3 from) {
        LivingEntity best = null; double bd = Double.MAX_VALUE;
        // The comparison is strictly less-than, so on equal distance the earlier list entry wins;
        // an empty list gives null.
        for (LivingEntity le : list) { double d = le.distanceToSqr(from); if (d < bd) { bd = d; best = le; } }
        return best;
    }

    /** Damages (when base > 0) and applies extra to every foe around c; returns the number hit. */
    private static int blast(ServerPlayer sp, Vec3 c, double radius, float base, Consumer<LivingEntity> extra) {
        List<LivingEntity> list = around(sp, c, radius);
        // Damage comes before the extra effect, so the extra is applied after the hit.
        for (LivingEntity le : list) { if (base > 0f) hit(sp, le, base); if (extra != null) extra.accept(le); }
        // The count of foes selected, whether or not any damage was dealt.
        return list.size();
    }

    /** Clears the hurt cooldown so several skill hits in one tick all land. Returns the damage dealt. */
    private static float hit(ServerPlayer sp, LivingEntity le, float base) {
        // skillScale is read on every hit, so realm or node changes take effect immediately.
        float out = dmg(sp, base, skillScale(sp));
        if (out <= 0f) return 0f;
        le.invulnerableTime = 0;
        le.hurt(sp.damageSources().playerAttack(sp), out);
        return out;
    }

    /**
     * Healing scales with healMult, which is 1 outside bloodline calls.
     */
    private static void heal(ServerPlayer p, double base) { p.heal((float) (base * ctx().healMult())); }

    private static List<ServerPlayer> allies(ServerPlayer sp, double radius) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : sp.serverLevel().players())
            if (p == sp || (p.isAlive() && sp.getTeam() != null && sp.getTeam() == p.getTeam() && p.distanceToSqr(sp) <= radius * radius)) out.add(p);
        return out;
    }

    private static void knock(LivingEntity le, Vec3 from, double strength, double up) {
        double dx = le.getX() - from.x, dz = le.getZ() - from.z, n = Math.sqrt(dx * dx + dz * dz);
        // An entity standing on from gets no horizontal push, only the upward part.
        if (n < 1.0e-3) { dx = 0; dz = 0; n = 1; }
        // Velocity is added rather than set, so repeated knocks stack.
        le.setDeltaMovement(le.getDeltaMovement().add(dx / n * strength, up, dz / n * strength));
    }

    /**
     * The amplifier is zero-based, so amp 1 is level II; these effects are non-ambient with
     * visible particles.
     */
    private static void slow(LivingEntity le, int ticks, int amp) { le.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, amp, false, true)); }
    private static void weaken(LivingEntity le, int ticks, int amp) { le.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, amp, false, true)); }
    private static void blind(LivingEntity le, int ticks) { le.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ticks, 0, false, true)); }
    private static void glow(LivingEntity le, int ticks) { le.addEffect(new MobEffectInstance(MobEffects.GLOWING, ticks, 0, false, true)); }
    private static void digSlow(LivingEntity le, int ticks) { le.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ticks, 0, false, true)); }
    /**
     * Unlike the debuffs on foes, invisibility hides its particles.
     */
    private static void invisible(ServerPlayer sp, int ticks) { sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, ticks, 0, false, false)); }

    /** Damage-conversion barrier (SamsaraManualHandler); conversion grows with the heal multiplier. */
    private static void guard(ServerPlayer sp, double convert, double reflect, int ticks, boolean mark) {
        // Example: convert 0.4 with healMult 2 becomes 0.4 * 1.5 = 0.6.
        SamsaraManualHandler.activateWheelBarrier(sp, convert * Math.min(1.5, ctx().healMult()), reflect, ticks, mark);
    }

    /**
     * The expiry is stored as absolute game time and checked in dmg().
     */
    private static void empower(ServerPlayer sp, double mult, int ticks) { EMPOWER.put(sp.getUUID(), new Empower(mult, now(sp) + ticks)); }

    /** Adds a fraction-of-base modifier, replaced by the same id and removed by the server tick when it expires. */
    private static void buff(ServerPlayer sp, Holder<Attribute> attr, ResourceLocation id, double amount, int ticks) {
        AttributeInstance inst = sp.getAttribute(attr);
        if (inst == null) return;
        // Removing the old modifier first lets a recast replace the amount and restart the
        // duration.
        if (inst.getModifier(id) != null) inst.removeModifier(id);
        // With ADD_MULTIPLIED_BASE, an amount of 0.3 adds 30% of the attribute's base value.
        inst.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        // Drops the previous expiry for the same player and id, so an older entry cannot strip the
        // refreshed modifier early.
        TIMED.removeIf(t -> t.player().equals(sp.getUUID()) && t.id().equals(id));
        TIMED.add(new TimedModifier(sp.getUUID(), attr, id, now(sp) + ticks));
    }

    /** Steps forward along the horizontal look until a block is in the way, then lands on the ground. */
    private static void blink(ServerPlayer sp, double dist) {
        Vec3 look = sp.getLookAngle(); Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down gives no horizontal direction, so nothing happens.
        if (flat.lengthSqr() < 1.0e-6) return;
        flat = flat.normalize();
        ServerLevel sl = sp.serverLevel(); Vec3 start = sp.position(); Vec3 dest = start;
        // Half-block steps: dist 6 checks up to 12 points, and each needs both the feet and head
        // blocks empty.
        for (double d = 0.5; d <= dist; d += 0.5) {
            Vec3 p = start.add(flat.scale(d));
            BlockPos.MutableBlockPos feet = new BlockPos.MutableBlockPos(Mth.floor(p.x), Mth.floor(p.y), Mth.floor(p.z));
            if (!sl.isEmptyBlock(feet)) break;
            feet.setY(feet.getY() + 1);
            if (!sl.isEmptyBlock(feet)) break;
            dest = p;
        }
        // No clear step means no teleport.
        if (dest == start) return;
        // Yaw and pitch are kept.
        sp.teleportTo(sl, dest.x, SkillMath.findGroundY(sl, dest, 0, 6), dest.z, sp.getYRot(), sp.getXRot());
    }

    private static ElementalType dominant(ManualType m) {
        if (m == null || m.elements() == null) return ElementalType.NEUTRAL;
        ElementalType best = ElementalType.NEUTRAL; float bv = Float.NEGATIVE_INFINITY;
        // The highest weight wins, and on a tie the entry seen first in map iteration keeps it;
        // null weights are skipped.
        for (var en : m.elements().entrySet()) if (en.getValue() != null && en.getValue() > bv) { bv = en.getValue(); best = en.getKey(); }
        return best;
    }

    private static void elementDebuff(LivingEntity le, ElementalType e, int ticks) {
        switch (e) {
            // Fire sets the burn time directly, replacing any current value.
            case FIRE -> le.setRemainingFireTicks(ticks);
            case WATER, WIND, WOOD -> slow(le, ticks, 0);
            case ICE -> slow(le, ticks, 1);
            case EARTH -> digSlow(le, ticks);
            case METAL, THUNDER, POISON, BLOOD, DEMON -> weaken(le, ticks, 0);
            case LIGHT -> glow(le, ticks);
            // Blindness is capped at 2 seconds however long the debuff.
            case DARK -> blind(le, Math.min(ticks, 40));
            default -> { }
        }
    }

    /** Extra on-hit effect of the special manuals the generic handler leaves to this class. */
    private static void manualFlavor(String sid, ServerPlayer sp, LivingEntity le, int tier) {
        // At most one prefix matches, and other manuals get no extra. heaven_devouring heals the
        // caster and adds qi on each foe hit; tier 5 heals 1.0 and adds 10 qi per target.
        if (sid.startsWith("inheritance:ashes_of_tranquil_flame/")) le.setRemainingFireTicks(60 + tier * 10);
        else if (sid.startsWith("inheritance:heaven_devouring/")) { heal(sp, 0.5 + tier * 0.1); CultivationData d = data(sp); if (d != null) d.addQi(tier * 2L); }
        else if (sid.startsWith("inheritance:five_gu_body_art/")) weaken(le, 60 + tier * 10, 1);
        else if (sid.startsWith("inheritance:toadstool_sowing_tome/")) { slow(le, 80, 1); blind(le, 30); }
    }

    private static ParticleOptions particleFor(ElementalType e) {
        // Elements without a particle of their own use ENCHANT.
        return switch (e) {
            case FIRE -> ParticleTypes.FLAME;
            case ICE -> ParticleTypes.SNOWFLAKE;
            case THUNDER -> ParticleTypes.ELECTRIC_SPARK;
            case LIGHT -> ParticleTypes.END_ROD;
            case DARK -> ParticleTypes.SOUL;
            default -> ParticleTypes.ENCHANT;
        };
    }

    /**
     * Centred one block above the caster's feet.
     */
    private static void fx(ServerPlayer sp, ParticleOptions p, int count, double spread) { fxAt(sp.serverLevel(), p, sp.position().add(0, 1.0, 0), count, spread); }
    /**
     * The vertical spread is half the horizontal one; particle speed is 0.02.
     */
    private static void fxAt(ServerLevel sl, ParticleOptions p, Vec3 at, int count, double spread) { sl.sendParticles(p, at.x, at.y, at.z, count, spread, spread * 0.5, spread, 0.02); }
    /**
     * A null player means every nearby client hears the sound, the caster included.
     */
    private static void chime(ServerPlayer sp, float pitch) { sp.serverLevel().playSound(null, sp.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, pitch); }
    private static void growl(ServerPlayer sp) { sp.serverLevel().playSound(null, sp.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.6f, 1.1f); }

    private static void log(String msg) {
        // Printed only when the debug flag is on; any failure reading the config is swallowed.
        try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][SkillRuntime] " + msg); } catch (Throwable ignored) {}
    }
}
