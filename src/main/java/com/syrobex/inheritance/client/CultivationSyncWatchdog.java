/*
 * Asks the server for cultivation data after joining until the player's attachment reports a realm
 * of at least 1. Counting client ticks since the world and player appeared, it sends a first
 * request at 40 ticks and repeats every 200 ticks while still unsynced; leaving the world resets
 * the counter and the pending flag.
 */
package com.syrobex.inheritance.client;

import com.syrobex.inheritance.network.PacketHandler;
import com.syrobex.inheritance.network.packets.RequestCultivationDataC2S;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Retry cultivation sync handshake until attachment present.
 */
public final class CultivationSyncWatchdog {
    private static int ticksSinceLogin = 0;
    private static boolean pending = false; // 是否已发送请求但尚未成功

    private static final int FIRST_REQUEST_DELAY_TICKS = 40;   // ~2s
    private static final int RETRY_INTERVAL_TICKS     = 200;   // 10s

    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) { ticksSinceLogin = 0; pending = false; return; }
        ticksSinceLogin++;
        try {
            var player = mc.player; if (player == null) return;
            var att = player.getData(com.syrobex.inheritance.registry.ModAttachments.CULTIVATION.get());
            // A realm below 1 counts as not yet synced, as does a missing attachment.
            boolean hasValid = att != null && att.getRealm() >= 1;
            if (hasValid) { pending = false; return; }
            if (!pending && ticksSinceLogin >= FIRST_REQUEST_DELAY_TICKS) {
                sendRequest("watchdog_initial");
            } else if (pending && (ticksSinceLogin % RETRY_INTERVAL_TICKS == 0)) {
                sendRequest("watchdog_retry");
            }
        } catch (Throwable ignored) { }
    }

    private static void sendRequest(String tag){
        try {
            PacketHandler.sendToServer(new RequestCultivationDataC2S());
            // Set only after the send returns, so a failing send leaves pending false and the
            // initial branch tries again on the next tick.
            pending = true;
            System.out.println("[Inheritance][CultivationWatchdog] Sent cultivation sync request: " + tag);
        } catch (Throwable t){
            System.out.println("[Inheritance][CultivationWatchdog] Failed to send sync request: " + t);
        }
    }
}
