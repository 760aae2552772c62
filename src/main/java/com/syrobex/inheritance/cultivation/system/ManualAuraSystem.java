/*
 * Drives a cultivation aura from a player's active manual, run once per server tick through
 * tick(level). For each player with the aura switched on and a manual set, it clamps the realm,
 * derives a radius from RADII and the config multiplier, and sends element- or id-based particles
 * and sounds every 10 ticks. Every 20 ticks it charges a qi cost, first from advanced qi and then
 * from divine power. The result is stored in SHORT_PAID: a shortfall removes the attribute buffs
 * and stops pressure and damage until a later payment succeeds. While paid, lower-realm players
 * and living entities in range take slowness, exhaustion, damage and element debuffs.
 */
package com.syrobex.inheritance.cultivation.system;

import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.cultivation.mob.MobCultivationData;
import com.syrobex.inheritance.manuals.ManualType;
import com.syrobex.inheritance.manuals.Manuals;
import com.syrobex.inheritance.manuals.elemental.ElementalType;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.skills.SkillsBootstrap;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

/** Applies aura pressure from a player's active cultivation manual. */
public final class ManualAuraSystem {
    private ManualAuraSystem() {}

    // Realm radius baseline (1..12) then multiplied by config; multiplier clamped >= 0.1.
    private static final int[] RADII = new int[] {0, 4, 7, 12, 18, 26, 36, 48, 64, 84, 112, 144, 184};
    /** Casters whose last payment fell short; their aura stays cosmetic until a payment succeeds. */
    private static final java.util.Set<java.util.UUID> SHORT_PAID = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Quadratic in realm, plus 10 for each realm above 5: realm 3 costs 36, and realm 8 costs 4*64
     * + 3*10 = 286 before the config multiplier and the hostile surcharge.
     */
    private static long baseCostPerSecond(int realm) {
        return (4L * realm * realm) + Math.max(0, realm - 5) * 10L;
    }

    /**
     * Any throwable raised while reading the attachment gives 1.0, so damage is then scaled as if
     * no power limit applied.
     */
    private static float powerLimitFactor(net.neoforged.neoforge.attachment.IAttachmentHolder holder) {
        try {
            CultivationData d = holder.getData(ModAttachments.CULTIVATION.get());
            return d.getPowerLimitFactor();
        } catch (Throwable ignored) {
            return 1.0F;
        }
    }

    /**
     * Starts at 0.5, adds 0.7 per realm of gap and 0.05 per caster realm, caps at 6, then scales
     * by the power factor clamped to 0.25..1.0. Example: caster 5 against target 2 gives 0.5 + 2.1
     * + 0.25 = 2.85, and at power 0.5 the result is 1.425 per second.
     */
    private static float dpsVsPlayer(int casterRealm, int targetRealm, float powerFactor) {
        int diff = Math.max(0, casterRealm - targetRealm);
        // An equal or higher target realm gives 0 here, and the caller then skips the hurt call.
        if (diff <= 0) return 0.0F;
        float base = 0.5F + 0.7F * diff + 0.05F * casterRealm;
        base = Math.min(base, 6.0F);
        return base * Math.max(0.25F, Math.min(1.0F, powerFactor));
    }

    /**
     * Unlike the player formula, this one has no cap, a slope of 1 per realm of gap, and power
     * clamped to 0.25..1.25. Example: caster 9 against a realm-1 mob gives 1 + 8 + 0.9 = 9.9,
     * times 1.15 for the gap of 8, which is 11.385 before power.
     */
    private static float dpsVsMob(int casterRealm, int mobRealm, float powerFactor) {
        int diff = Math.max(0, casterRealm - mobRealm);
        if (diff <= 0) return 0.0F;
        float base = 1.0F + 1.0F * diff + 0.10F * casterRealm;
        // Bonus for large realm gaps.
        if (diff >= 6) base *= 1.15F;
        return base * Math.max(0.25F, Math.min(1.25F, powerFactor));
    }

    /**
     * The cadence checks test the absolute game time, so a payment, damage pulse or particle burst
     * only happens if this runs on the tick whose time is divisible by 20 or 10.
     */
    public static void tick(ServerLevel level) {
        if (!InheritanceConfig.COMMON.manualAuraEnabled.get()) return;

        final long now = level.getGameTime();
        // Payment, player damage and mob damage all happen only on these ticks.
        final boolean everySecond = (now % 20L) == 0L;

        final double radiusMul = InheritanceConfig.COMMON.manualAuraRadiusMultiplier.get();
        final double costMul = InheritanceConfig.COMMON.manualAuraCostMultiplier.get();
        final double pvpMul = InheritanceConfig.COMMON.manualAuraPlayerDpsMultiplier.get();
        final double mobMul = InheritanceConfig.COMMON.manualAuraMobDpsMultiplier.get();
        final boolean hostileFilter = InheritanceConfig.COMMON.manualAuraHostilesOnly.get();
        final boolean skipNonSurvival = InheritanceConfig.COMMON.manualAuraSkipCreativeSpectator.get();

        for (ServerPlayer sp : level.players()) {
            CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
            if (data == null) continue;
            if (!data.isManualAuraEnabled()) continue;
            String manual = data.getActiveManual();
            if (manual == null || manual.isEmpty()) continue;

            int realm = data.getRealm();
            // Clamping to at least 1 keeps the RADII index and the cost and damage formulas
            // positive.
            realm = Math.max(1, Math.min(SkillsBootstrap.MAX_REALM, realm));

            // Compute effective radius
            int base = RADII[Math.min(realm, RADII.length - 1)];
            // The realm is also capped at RADII's last index. Realm 4 gives 18 blocks, or 27 with
            // a multiplier of 1.5. A multiplier below 0.1 counts as 0.1.
            int radiusBase = (int) Math.round(base * Math.max(0.1, radiusMul));

            float power = powerLimitFactor(sp);

            // Spawn ambient particles every 10 ticks (2x/sec) around caster based on manual type.
            if (now % 10L == 0L) {
                spawnAuraVisuals(level, sp, manual, realm);
            }

            // Deduct costs once per second.
            boolean allowDamage = !SHORT_PAID.contains(sp.getUUID());
            if (everySecond) {
                allowDamage = true;
                long baseCost = baseCostPerSecond(realm);
                // A multiplier of exactly 1 skips the rounding. A negative multiplier counts as 0,
                // which leaves only the hostile surcharge.
                long finalCost = (costMul == 1.0) ? baseCost : Math.max(0, Math.round(baseCost * Math.max(0.0, costMul)));

                // Nearby hostiles add cost: +4 per nearby hostile, counting at most 32.
                double searchR = Math.max(4.0, radiusBase / 2.0);
                // The hostile search box is half the aura radius but at least 4 blocks, around the
                // caster's bounding box. For example, 40 hostiles add 32 * 4 = 128.
                long nearbyHostiles = level.getEntitiesOfClass(LivingEntity.class,
                        sp.getBoundingBox().inflate(searchR),
                        le -> le != sp && le.isAlive() && le instanceof Enemy
                ).size();
                long hostileExtra = Math.min(nearbyHostiles, 32) * 4L;
                finalCost += hostileExtra;

                // Below realm 3 neither pool is drawn, so any positive cost there ends in a
                // shortfall. Qi drawn before a shortfall is not returned.
                long remaining = finalCost;
                // Draw from advanced qi first when realm >= 3
                if (realm >= 3 && remaining > 0L) {
                    long adv = data.getAdvancedQi();
                    long take = Math.min(adv, remaining);
                    if (take > 0L) { data.setAdvancedQi(adv - take); remaining -= take; }
                }
                // Then divine power when realm >= 6
                if (realm >= 6 && remaining > 0L) {
                    long div = data.getDivinePower();
                    long take = Math.min(div, remaining);
                    if (take > 0L) { data.setDivinePower(div - take); remaining -= take; }
                }
                // A total cost of 0 always counts as paid.
                if (remaining > 0L) {
                    // Insufficient resources; disable mechanics this second but keep visuals.
                    allowDamage = false;
                    try {
                        removeAuraBuffs(sp);
                    } catch (Throwable ignore) {
                    }
                    // Rate-limited message via a stored cooldown timestamp.
                    try {
                        net.minecraft.nbt.CompoundTag persist = sp.getPersistentData();
                        // A missing key reads as 0, so the first shortfall always shows the
                        // message; after that it repeats at most every 80 ticks.
                        long nextMsgAt = persist.getLong("inheritance_manual_aura_msg_until");
                        if (now >= nextMsgAt) {
                            sp.displayClientMessage(Component.literal("Manual aura: cosmetic only (no energy)"), true);
                            persist.putLong("inheritance_manual_aura_msg_until", now + 80L);
                        }
                    } catch (Throwable ignore) {
                    }
                }
                // Records this second's outcome for the following non-payment ticks, which read
                // SHORT_PAID at the top of the loop.
                if (allowDamage) SHORT_PAID.remove(sp.getUUID()); else SHORT_PAID.add(sp.getUUID());
            }

            // Apply aura buffs every ~2s if allowed.
            if (allowDamage && ((now + sp.getId()) % 40L == 0L)) {
                try {
                    // Adding the entity id to the game time spreads buff refreshes across players,
                    // so each caster refreshes on its own tick every 40 ticks.
                    applyAuraBuffs(sp, realm);
                } catch (Throwable ignore) {
                }
            }

            // This can reach 0 at realm 1 with a 0.1 multiplier, since round(0.4) = 0. Pressure
            // and damage are then skipped, but visuals, cost and buffs still ran above.
            if (radiusBase <= 0) continue;

            // A shortfall holds until the next payment, so pressure below stops for the whole second.
            final boolean mechanicsEnabledThisSecond = allowDamage;

            // Apply pressure + damage to other ranked players within radius.
            for (ServerPlayer other : level.players()) {
                if (other == sp) continue;
                // This is a straight-line distance, while the mob search below uses a cube.
                if (other.distanceTo(sp) > radiusBase) continue;
                if (skipNonSurvival && (other.isCreative() || other.isSpectator())) continue;
                CultivationData od = other.getData(ModAttachments.CULTIVATION.get());
                if (od == null) continue;
                int otherRealm = Math.max(1, Math.min(SkillsBootstrap.MAX_REALM, od.getRealm()));
                // Only strictly lower realms are affected, so equal realms are immune to each
                // other.
                if (otherRealm >= realm) continue;

                // Team-safe
                if (sp.getTeam() != null && sp.getTeam() == other.getTeam()) continue;

                boolean otherBypass = false;
                try {
                    otherBypass = com.syrobex.inheritance.util.PermissionUtil.isBypassed(other);
                } catch (Throwable ignore) {}
                if (otherBypass) continue; // do not apply pressure or damage

                // Pressure: slowness and exhaustion.
                if (mechanicsEnabledThisSecond) {
                    // Slowness II for 12 ticks is reapplied on every paid tick, so it lingers up
                    // to 12 ticks after the target leaves range or payment fails.
                    other.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, 1, true, false));
                    try {
                        // Applied every tick, this adds 0.6 * 20 = 12 exhaustion per second.
                        other.causeFoodExhaustion(0.6F);
                    } catch (Throwable ignored) {
                    }
                }

                // Damage once per second (scaled by power + config).
                if (allowDamage && everySecond) {
                    // Damage is credited to the caster as a player attack.
                    float dmg = dpsVsPlayer(realm, otherRealm, power);
                    // A negative multiplier clamps to 0, which then skips the hurt call.
                    if (pvpMul != 1.0) dmg = (float) (dmg * Math.max(0.0, pvpMul));
                    if (dmg > 0.0F) {
                        other.hurt(level.damageSources().playerAttack(sp), dmg);
                    }
                }
            }

            // Entities (mobs/animals) within radius
            // Damage entities whose cultivation realm is below the caster's
            if (mechanicsEnabledThisSecond && everySecond) {
                // The cube reaches beyond radiusBase at its corners, so mobs there are hit even
                // though players at the same spot are not.
                AABB box = sp.getBoundingBox().inflate(radiusBase);
                List<LivingEntity> list = level.getEntitiesOfClass(LivingEntity.class, box,
                        le -> le != sp && le.isAlive());
                for (LivingEntity le : list) {
                    // Skip players here (handled above) and skip tamables/horses that are tamed
                    if (le instanceof ServerPlayer) continue;
                    // Only animals tamed by this caster are spared. Horses are checked separately
                    // and are spared if tamed by anyone.
                    if (le instanceof TamableAnimal ta && ta.isOwnedBy(sp)) continue;
                    if (le instanceof Horse h && h.isTamed()) continue;
                    if (hostileFilter && !(le instanceof Enemy)) continue;
                    // Entities with no stored mob cultivation, or with data that fails to read,
                    // count as realm 1, so any caster above realm 1 can hit them.
                    int mrealm = 1;
                    try {
                        CompoundTag pt = le.getPersistentData();
                        if (pt.contains("inheritance_mob_cult", Tag.TAG_COMPOUND)) {
                            MobCultivationData md = MobCultivationData.fromTag(pt.getCompound("inheritance_mob_cult"));
                            mrealm = Math.max(1, Math.min(SkillsBootstrap.MAX_REALM, md.getRealm()));
                        }
                    } catch (Throwable ignore) {}
                    if (mrealm >= realm) continue; // only weaker than caster

                    float mdmg = dpsVsMob(realm, mrealm, power);
                    if (mobMul != 1.0) mdmg = (float) (mdmg * Math.max(0.0, mobMul));
                    if (mdmg > 0.0F) {
                        le.hurt(level.damageSources().playerAttack(sp), mdmg);
                    }

                    // Elemental debuffs derived from manual dominant elements
                    try {
                        // Determine dominant element from manual definition
                        var elem = getDominantElement(manual);
                        // NEUTRAL is also what an unparseable or unknown manual id resolves to,
                        // and it applies nothing.
                        if (elem != null && elem != ElementalType.NEUTRAL) {
                            applyElementalDebuff(le, elem);
                        }
                    } catch (Throwable ignore) {}
                }
            }
        }
    }

    // ===== Visuals / SFX =====
    private static void spawnAuraVisuals(ServerLevel level, ServerPlayer sp, String manualId, int realm) {
        // Choose particle type
        var particle = particleForManual(manualId);
        // Realm 5 sends 21 particles; the count reaches the cap of 48 at realm 14.
        int count = Math.max(6, Math.min(48, 6 + realm * 3)); // particles per burst
        double y = sp.getY() + 0.9; // chest-ish
        for (int i = 0; i < count; i++) {
            double ox = (level.random.nextDouble() - 0.5) * 0.6;
            // The vertical offset ranges from -0.16 to 0.64, so bursts lean upward from the chest
            // height.
            double oy = (level.random.nextDouble() - 0.2) * 0.8;
            double oz = (level.random.nextDouble() - 0.5) * 0.6;
            double dy = 0.02 + realm * 0.002;
            double vx = ox * 0.06;
            double vz = oz * 0.06;
            level.sendParticles(particle, sp.getX() + ox, y + oy, sp.getZ() + oz, 1, 0.0, 0.0, 0.0, 0.0);
            if (i % 3 == 0) {
                // Every third particle gets a second copy drawn at 0.8 of the horizontal offset,
                // with its extra arguments growing with realm.
                level.sendParticles(particle, sp.getX() + ox * 0.8, y + oy, sp.getZ() + oz * 0.8, 1, vx, dy, vz, 0.0);
            }
        }
        // Occasional ambient sound (every ~2s): every 4th burst, staggered by entity id
        if (((level.getGameTime() / 10L + sp.getId()) % 4L) == 0L) {
            var snd = soundForManual(manualId);
            // Pitch rises 0.02 per realm, so realm 5 plays at 1.0.
            if (snd != null) playAuraSound(level, sp, snd, 0.9F + 0.02F * realm);
        }
    }

    /**
     * Prefers the particle of the manual's highest-weighted element when the id parses and names a
     * manual that has elements. Because particleForElement never returns null, the keyword
     * fallback is reached only when that lookup fails or finds no elements. In the fallback, the
     * first matching keyword wins.
     */
    private static net.minecraft.core.particles.ParticleOptions particleForManual(String manualId) {
        // Prefer element-tagged particle by dominant element
        try {
            var rl = net.minecraft.resources.ResourceLocation.tryParse(manualId);
            var mt = rl == null ? null : Manuals.get(rl);
            if (mt != null && mt.elements() != null && !mt.elements().isEmpty()) {
                var top = getDominantElement(mt);
                var part = particleForElement(top);
                if (part != null) return part;
            }
        } catch (Throwable ignore) {}
        // Fallback: ids
        String s = manualId == null ? "" : manualId.toLowerCase(Locale.ROOT);
        if (s.contains("yin") || s.contains("moon")) return ParticleTypes.SOUL;
        if (s.contains("yang") || s.contains("sun") || s.contains("holy")) return ParticleTypes.FLAME;
        if (s.contains("demon") || s.contains("devil") || s.contains("blood")) return ParticleTypes.ASH;
        if (s.contains("dragon")) return ParticleTypes.ENCHANT;
        return ParticleTypes.ENCHANT;
    }

    /**
     * The default branch covers NEUTRAL and any element without its own particle.
     */
    private static net.minecraft.core.particles.ParticleOptions particleForElement(ElementalType e) {
        if (e == null) return ParticleTypes.ENCHANT;
        return switch (e) {
            case FIRE -> ParticleTypes.FLAME;
            case WATER -> ParticleTypes.SPLASH;
            case EARTH -> ParticleTypes.ASH;
            case METAL -> ParticleTypes.CRIT;
            case THUNDER -> ParticleTypes.ELECTRIC_SPARK;
            case WIND -> ParticleTypes.CLOUD;
            case ICE -> ParticleTypes.SNOWFLAKE;
            case LIGHT -> ParticleTypes.END_ROD;
            case DARK -> ParticleTypes.SOUL;
            case WOOD -> ParticleTypes.HAPPY_VILLAGER;
            default -> ParticleTypes.ENCHANT;
        };
    }

    /**
     * Returns Object so that the caller can unwrap either a plain SoundEvent or a Holder. The
     * keywords and their order match the particle fallback, and no element lookup is done.
     */
    private static Object soundForManual(String manualId) {
        String s = manualId == null ? "" : manualId.toLowerCase(Locale.ROOT);
        if (s.contains("yin") || s.contains("moon")) return net.minecraft.sounds.SoundEvents.SOUL_ESCAPE;
        if (s.contains("yang") || s.contains("sun") || s.contains("holy")) return net.minecraft.sounds.SoundEvents.BEACON_AMBIENT;
        if (s.contains("demon") || s.contains("devil") || s.contains("blood")) return net.minecraft.sounds.SoundEvents.BLAZE_AMBIENT;
        if (s.contains("dragon")) return net.minecraft.sounds.SoundEvents.ENDER_DRAGON_GROWL;
        return net.minecraft.sounds.SoundEvents.BEACON_AMBIENT;
    }

    /**
     * Anything that is neither a SoundEvent nor a Holder of one is silently skipped. A null player
     * argument makes the sound audible to everyone in range, including the caster.
     */
    private static void playAuraSound(ServerLevel level, ServerPlayer sp, Object ev, float pitch) {
        try {
            net.minecraft.sounds.SoundEvent se = null;
            if (ev instanceof net.minecraft.core.Holder<?> h) {
                Object v = h.value();
                if (v instanceof net.minecraft.sounds.SoundEvent s) se = s;
            } else if (ev instanceof net.minecraft.sounds.SoundEvent s2) {
                se = s2;
            }
            if (se != null) {
                level.playSound(null, sp.blockPosition(), se, SoundSource.PLAYERS, 0.4F, pitch);
            }
        } catch (Throwable ignored) {}
    }

    // ===== Multipliers (small bonuses) =====
    private static final ResourceLocation AURA_SPEED = ResourceLocation.fromNamespaceAndPath("inheritance", "manual_aura_speed");
    /**
     * These fixed ids let tryApply replace, and tryRemove find, the same modifier on every call.
     */
    private static final ResourceLocation AURA_ATTACK = ResourceLocation.fromNamespaceAndPath("inheritance", "manual_aura_attack");

    /**
     * Both bonuses are fractions added to the attribute's base value. Realm 8 gives 0.04 + 5 *
     * 0.006 = 0.07 speed and 0.03 + 5 * 0.007 = 0.065 attack. Speed reaches the 0.12 cap at realm
     * 17, and attack at realm 16.
     */
    public static void applyAuraBuffs(ServerPlayer sp, int realm) {
        // Small, scaling buffs: base 4% up to realm 3, +0.6% per realm above 3
        double base = 0.04 + Math.max(0, realm - 3) * 0.006;
        // Cap to avoid dominating
        base = Math.min(base, 0.12);
        // Apply to movement speed as multiplied-base
        tryApply(sp, Attributes.MOVEMENT_SPEED, AURA_SPEED, base);
        // For attack, use a slightly different curve
        double atk = 0.03 + Math.max(0, realm - 3) * 0.007;
        atk = Math.min(atk, 0.12);
        tryApply(sp, Attributes.ATTACK_DAMAGE, AURA_ATTACK, atk);
    }

    /**
     * The tick loop calls this on every shortfall. Modifiers that were never applied are simply
     * left alone.
     */
    public static void removeAuraBuffs(ServerPlayer sp) {
        tryRemove(sp, Attributes.MOVEMENT_SPEED, AURA_SPEED);
        tryRemove(sp, Attributes.ATTACK_DAMAGE, AURA_ATTACK);
    }

    /**
     * The old modifier is removed before adding a new one, so a realm change updates the amount
     * instead of stacking it. An amount of 0 leaves the modifier removed. Failures are swallowed,
     * and the attribute is then left as it was.
     */
    private static void tryApply(ServerPlayer sp, Holder<Attribute> attr, ResourceLocation id, double amt) {
        try {
            AttributeInstance inst = sp.getAttribute(attr);
            if (inst == null) return;
            AttributeModifier existing = inst.getModifier(id);
            if (existing != null) inst.removeModifier(id);
            if (amt != 0.0) {
                inst.addOrUpdateTransientModifier(new AttributeModifier(
                        id, amt, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        } catch (Throwable ignored) {}
    }

    private static void tryRemove(ServerPlayer sp, Holder<Attribute> attr, ResourceLocation id) {
        try {
            AttributeInstance inst = sp.getAttribute(attr);
            if (inst == null) return;
            if (inst.getModifier(id) != null) inst.removeModifier(id);
        } catch (Throwable ignored) {}
    }

    // ===== Elemental mechanics =====
    private static ElementalType getDominantElement(String manualId) {
        // Any parse or lookup failure gives NEUTRAL rather than throwing into the tick loop.
        try {
            var rl = net.minecraft.resources.ResourceLocation.tryParse(manualId);
            var mt = rl == null ? null : Manuals.get(rl);
            return getDominantElement(mt);
        } catch (Throwable ignored) { return ElementalType.NEUTRAL; }
    }

    private static ElementalType getDominantElement(ManualType mt) {
        if (mt == null || mt.elements() == null || mt.elements().isEmpty()) return ElementalType.NEUTRAL;
        // Starting the best weight at -Float.MAX_VALUE lets any non-null weight win, even a
        // negative one. Ties keep the first entry in map order. If every weight is null, the
        // result is NEUTRAL.
        ElementalType best = ElementalType.NEUTRAL; float bw = -Float.MAX_VALUE;
        for (var en : mt.elements().entrySet()) {
            if (en.getValue() != null && en.getValue() > bw) {
                bw = en.getValue();
                best = en.getKey();
            }
        }
        return best;
    }

    /**
     * This is called once per second, so the 20-tick effects (wind, dark) last exactly until the
     * next pulse. The 40- and 60-tick effects overlap the next pulse while the mob stays in range.
     */
    private static void applyElementalDebuff(LivingEntity le, ElementalType e) {
        try {
            switch (e) {
                case FIRE -> le.setRemainingFireTicks(40); // ~2s
                case WATER -> le.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, true, true));
                case EARTH -> le.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 60, 0, true, true));
                case METAL -> le.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, true, true));
                case THUNDER -> le.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, true, true));
                case WIND -> le.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 0, true, true));
                case ICE -> le.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, true, true));
                case LIGHT -> le.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, true, true));
                case DARK -> le.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 20, 0, true, true));
                default -> {}
            }
        } catch (Throwable ignored) {}
    }
}
