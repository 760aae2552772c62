package com.syrobex.inheritance.cultivation.system;

import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.manuals.Manuals;
import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.network.packets.ToggleSpeedModeC2S;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.reputation.Factions;
import com.syrobex.inheritance.world.node.ElementalNodeManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Once a second per player: stores the nearest elemental node sample in the player's data, adds
 * meditation qi (config rate x node cultivation multiplier x (1 + faction qi bonus)), feeds
 * weapon comprehension, and syncs.
 */
public final class QiTick {
    private QiTick() {}

    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp) || sp.serverLevel().getGameTime() % 20L != 0L) return;
        tick(sp);
    }

    public static void tick(ServerPlayer sp) {
        var data = sp.getData(ModAttachments.CULTIVATION.get());
        String manualId = data.getActiveManual();
        var manual = manualId == null || manualId.isEmpty() ? null : Manuals.get(ResourceLocation.tryParse(manualId));
        var sample = ElementalNodeManager.sample(sp.serverLevel(), sp.blockPosition(), manual);

        String oldElement = data.getActiveNodeElement();
        long oldDistance = Math.round(data.getActiveNodeDistance());
        boolean oldWithin = data.isWithinActiveNodeRadius();
        if (sample.isPresent()) {
            var s = sample.get();
            data.setActiveNode(s.element().name(), s.distance(), s.radius(), s.skillMultiplier(), s.cultivationMultiplier(), s.active());
        } else {
            data.clearActiveNode();
        }
        // The snapshot checksum leaves the node fields out, so a node change forces the send.
        boolean nodeChanged = !String.valueOf(oldElement).equals(String.valueOf(data.getActiveNodeElement()))
                || oldDistance != Math.round(data.getActiveNodeDistance()) || oldWithin != data.isWithinActiveNodeRadius();

        if (data.isMeditating()) {
            double nodeMult = sample.isPresent() && sample.get().active() ? sample.get().cultivationMultiplier() : 1.0;
            double rate = InheritanceConfig.COMMON.meditationQiPerSecond.get() * nodeMult * (1.0 + Factions.qiRateBonus(sp.getUUID()));
            long gain = Math.round(rate);
            if (gain > 0) {
                data.addQi(gain);
                WeaponComprehension.trackGain(sp, gain);
            }
        }

        // The speed-mode modifier is transient; put it back after a relog or respawn.
        var speed = sp.getAttribute(Attributes.MOVEMENT_SPEED);
        if (data.isSpeedMode() && speed != null && speed.getModifier(ToggleSpeedModeC2S.SPEED_MODIFIER) == null) ToggleSpeedModeC2S.applyModifier(sp, true);

        if (nodeChanged) CultivationSyncHelper.forceSync(sp, "QiTick:node");
        else CultivationSyncHelper.sync(sp, "QiTick");
    }
}
