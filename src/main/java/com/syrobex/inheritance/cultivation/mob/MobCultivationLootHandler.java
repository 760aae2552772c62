/*
 * Rolls rare cultivation manual drops when a player kills a mob that carries cultivation data
 * under the inheritance_mob_cult persistent key. onMobKilled skips client-side, non-player and
 * untagged kills, then makes two independent rolls from the mob's random source:
 * tryDropHeavenlyDemonManual first, then a general roll whose manual bindRandomManual picks by
 * rarity weight. Both chances grow with the mob's realm, rise in an extreme_qi biome and when the
 * mob is three or more realms above the killer, and are then capped. One kill can yield both
 * drops, and any drop adds enchant particles.
 */
package com.syrobex.inheritance.cultivation.mob;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.manuals.ManualItem;
import com.syrobex.inheritance.manuals.ManualType;
import com.syrobex.inheritance.manuals.Manuals;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class MobCultivationLootHandler {
    // Rare manual that only drops from mobs of realm 6 or higher.
    private static final ResourceLocation HEAVENLY_DEMON_MANUAL = ResourceLocation.fromNamespaceAndPath("inheritance", "heavenly_demon_decree");

    @SubscribeEvent
    public void onMobKilled(LivingDeathEvent e) {
        if (e.getEntity().level().isClientSide()) return;
        if (!(e.getEntity() instanceof LivingEntity mob)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;
        DamageSource src = e.getSource();
        if (!(src != null && src.getEntity() instanceof ServerPlayer killer)) return;

        CompoundTag ptag = mob.getPersistentData();
        // Mobs without this compound never got cultivation data, so they drop nothing here.
        if (!ptag.contains("inheritance_mob_cult", Tag.TAG_COMPOUND)) {
            return;
        }
        MobCultivationData data = MobCultivationData.fromTag(ptag.getCompound("inheritance_mob_cult"));
        int realm = data.getRealm();
        if (realm < 1) return;
        // Base manual chance rises with realm
        double manualChance = manualChance(realm);
        // Category bonus
        switch (data.getCategory()) {
            // A realm 12 dragon reaches about 0.169 here and is later held to 0.15 by the cap.
            case DRAGON, WARDEN -> manualChance *= 2.0;
            default -> {}
        }
        // Biome bonus (extreme_qi)
        try {
            var biomeKey = level.getBiome(mob.blockPosition()).unwrapKey();
            if (biomeKey.isPresent()) {
                String loc = biomeKey.get().location().toString();
                // Matches the suffix in any namespace; an exception while reading the biome just
                // skips the bonus.
                if (loc.endsWith("extreme_qi")) manualChance *= 1.4;
            }
        } catch (Throwable ignored) {}
        // Bonus when the mob's realm exceeds the killer's by 3 or more
        try {
            CultivationData kdata = killer.getData(ModAttachments.CULTIVATION.get());
            if (kdata != null) {
                int kr = kdata.getRealm();
                int gap = realm - kr;
                // The three bonuses multiply, up to 2.0 × 1.4 × 1.25 = 3.5 times the base, so a
                // realm 5 dragon in such a biome with the gap gets about 0.105.
                if (gap >= 3) manualChance *= 1.25;
            }
        } catch (Throwable ignored) {}
        // Cap chance
        manualChance = Math.min(manualChance, 0.15);

        RandomSource rng = mob.getRandom();
        boolean droppedSomething = false;
        // Runs before the general roll and draws from the same random source, so it changes which
        // value that roll sees but not its chance.
        if (tryDropHeavenlyDemonManual(mob, level, killer, data)) {
            droppedSomething = true;
        }
        if (rng.nextDouble() < manualChance) {
            ItemStack manual = new ItemStack(ModItems.CULTIVATION_MANUAL.get());
            bindRandomManual(manual, rng);
            // Spawn drop
            mob.spawnAtLocation(manual, 0.4f);
            droppedSomething = true;
        }
        if (droppedSomething) {
            level.sendParticles(ParticleTypes.ENCHANT, mob.getX(), mob.getY() + mob.getBbHeight() * 0.5, mob.getZ(), 14, 0.4, 0.5, 0.4, 0.02);
        }

    }

    private static boolean tryDropHeavenlyDemonManual(LivingEntity mob, ServerLevel level, ServerPlayer killer, MobCultivationData data) {
        int realm = Math.max(1, data.getRealm());
        if (realm < 6) return false;
        // Worked values: realm 6 gives 0.00013; realm 10 gives 0.00033 plus 0.00025, or 0.00058;
        // realm 12 gives 0.00043 plus 0.0006, or 0.00103.
        double chance = 0.00008 + Math.max(0, realm - 5) * 0.00005;
        if (realm >= 10) {
            chance += 0.00025;
        }
        if (realm >= 12) {
            chance += 0.00035;
        }
        boolean extremeQi = false;
        try {
            var biomeKey = level.getBiome(mob.blockPosition()).unwrapKey();
            if (biomeKey.isPresent()) {
                String loc = biomeKey.get().location().toString();
                if (loc.endsWith("extreme_qi")) extremeQi = true;
            }
        } catch (Throwable ignored) {}
        if (extremeQi) {
            chance *= 1.8;
        }
        try {
            CultivationData kdata = killer.getData(ModAttachments.CULTIVATION.get());
            if (kdata != null) {
                int deltaRealm = realm - kdata.getRealm();
                if (deltaRealm >= 3) {
                    chance *= 1.2;
                }
            }
        } catch (Throwable ignored) {}
        // With both bonuses a realm 12 mob reaches about 0.00222, so the cap of 0.0015 applies.
        chance = Math.min(chance, 0.0015);
        // A roll exactly equal to the chance still drops.
        if (mob.getRandom().nextDouble() > chance) {
            return false;
        }
        ItemStack manual = new ItemStack(ModItems.CULTIVATION_MANUAL.get());
        ManualItem.setManualId(manual, HEAVENLY_DEMON_MANUAL);
        mob.spawnAtLocation(manual, 0.45f);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, mob.getX(), mob.getY() + mob.getBbHeight() * 0.5, mob.getZ(), 28, 0.6, 0.6, 0.6, 0.01);
        // A null player lets every nearby player hear the sound, the killer included; passing true
        // to displayClientMessage shows the message on the action bar.
        level.playSound(null, mob.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 0.6f, 1.25f);
        killer.displayClientMessage(Component.translatable("message.inheritance.manual.heavenly_demon_drop"), true);
        return true;
    }

    private static double manualChance(int realm) {
        return 0.0045 * Math.pow(realm, 1.18);
    }

    /**
     * Each eligible manual enters the pool as many times as its weight, so its pick probability is
     * weight over pool size: with one common and one rare manual, the common wins 60 of 82 times,
     * about 73 percent. The four named manuals, the heavenly demon one among them, are never
     * picked. If nothing is left, the stack keeps no manual id.
     */
    private static void bindRandomManual(ItemStack stack, RandomSource rng) {
        Map<ResourceLocation, ManualType> all = Manuals.all();
        if (all.isEmpty()) return;
        // Weighted pick by rarity: Common 60, Uncommon 38, Rare 22, Unique 10, Legendary 4, Mythic 2, Immortal 0
        List<ManualType> pool = new ArrayList<>();
        for (ManualType mt : all.values()) {
            String id = mt.id().toString();
            if (id.equals("inheritance:golden_immortal_arts")
                    || id.equals("inheritance:ashes_of_tranquil_flame")
                    || id.equals("inheritance:buddha_path")
                    || id.equals(HEAVENLY_DEMON_MANUAL.toString())) {
                continue;
            }
            String r = mt.rarity() == null ? "" : mt.rarity().toLowerCase();
            int w = switch (r) {
                case "common" -> 60;
                case "uncommon" -> 38;
                case "rare" -> 22;
                case "unique" -> 10;
                case "legendary" -> 4;
                case "mythic" -> 2;
                case "immortal" -> 0;
                // A null or unrecognized rarity gets weight 30.
                default -> 30;
            };
            for (int i = 0; i < w; i++) pool.add(mt);
        }
        if (pool.isEmpty()) return;
        ManualType chosen = pool.get(rng.nextInt(pool.size()));
        ManualItem.setManualId(stack, chosen.id());
    }
}
