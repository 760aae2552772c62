/*
 * Gives a chance for one essence item to drop when a server player kills a living entity standing
 * in a biome whose id ends in extreme_qi. The death event runs through a chain of early returns:
 * server side, player killer, config switch, biome, minimum realm and a random roll. Only after
 * all of them pass does it build the item and spawn it at the body.
 */
package com.syrobex.inheritance.world.extremeqi;

import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.element.Element;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.registry.ModItems;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Tier-scaled essence drops from mobs slain by players inside the Extreme Qi biome.
 * Configurable chance, realm gating, and tier conversion (realm to tier).
 */
public final class ExtremeQiEssenceDrops {

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getEntity() instanceof LivingEntity entity)) return;

        InheritanceConfig.Common CFG = InheritanceConfig.COMMON;
        if (!CFG.extremeQiEssenceDropEnabled.get()) return;

        try {
            Optional<ResourceKey<Biome>> bk = level.getBiome(entity.blockPosition()).unwrapKey();
            // The match is on the id suffix, so a biome from any namespace whose id ends in
            // extreme_qi qualifies; any exception thrown by the lookup also cancels the drop.
            if (bk.isEmpty() || !bk.get().location().toString().endsWith("extreme_qi")) {
                return;
            }
        } catch (Throwable ignored) {
            return;
        }

        CultivationData data = player.getData(ModAttachments.CULTIVATION.get());
        // Realm is floored at 1, so a realm 0 player counts as realm 1 for the gate, the chance
        // and the tier.
        int realm = Math.max(1, data.getRealm());
        if (realm < CFG.extremeQiEssenceMinRealm.get()) return;

        // Example: base 0.05 plus 0.01 per realm at realm 3 gives 0.08. The result is capped at
        // 1.0, and a non-positive chance returns without rolling.
        double chance = CFG.extremeQiEssenceBaseChance.get() + realm * CFG.extremeQiEssenceRankBonusPer.get();
        if (chance > 1.0) chance = 1.0;
        if (chance <= 0.0) return;

        if (player.getRandom().nextDouble() > chance) return;

        Element ele = Element.FIRE;
        // The element is fixed to FIRE and the tier is the realm clamped to 1..12; the base
        // essence is used when tieredEssence returns null.
        int tier = Math.max(1, Math.min(12, realm));

        Item base = ModItems.essenceFor(ele);
        Item tiered = ModItems.tieredEssence(ele, tier);
        ItemStack drop = tiered != null ? new ItemStack(tiered, 1) : new ItemStack(base, 1);

        ItemEntity ie = new ItemEntity(level, entity.getX(), entity.getY() + 0.5, entity.getZ(), drop);
        ie.setDefaultPickUpDelay();
        level.addFreshEntity(ie);
    }
}
