/*
 * When a server player logs out, their GUI sync sequence counter is reset and their
 * ClientCapabilityRegistry entry is removed. Each step has its own try, so a failure in the reset
 * still lets the removal run.
 */
package com.syrobex.inheritance.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "inheritance")
public final class GuiSyncLifecycleEvents {
    private GuiSyncLifecycleEvents() {}

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent evt) {
        if (evt.getEntity() instanceof ServerPlayer sp) {
            try { GuiSyncSequences.reset(sp); } catch (Throwable ignored) { }
            try { ClientCapabilityRegistry.remove(sp); } catch (Throwable ignored) { }
        }
    }
}
