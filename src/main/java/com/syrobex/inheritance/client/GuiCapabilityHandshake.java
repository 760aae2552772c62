package com.syrobex.inheritance.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Sends ClientCapabilitiesC2S once after the client world is ready.
 * Deterministic, single send, no polling loops. Safe to call resetForNextJoin() on disconnect.
 */
public final class GuiCapabilityHandshake {
    private static boolean sent = false;
    private static int ticks = 0;
    private static final int MIN_DELAY_TICKS = 5; // small grace to ensure connection is ready

    /**
     * The counter resets while no world is loaded. The send happens on the fifth consecutive ready
     * tick.
     */
    public static void onClientTick(ClientTickEvent.Post e) {
        if (sent) return;
        var mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.level == null) {
            ticks = 0; return;
        }
        ticks++;
        if (ticks < MIN_DELAY_TICKS) return;
        try {
            com.syrobex.inheritance.network.packets.ClientCapabilitiesC2S.send(true, true);
            // Set only on success; after a thrown send, every later tick tries again.
            sent = true;
            if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][GuiCapabilityHandshake] Sent capabilities: schema=2 skillSplit=true multiSeq=true");
        } catch (Throwable t) {
            System.out.println("[Inheritance][GuiCapabilityHandshake] Failed to send capabilities: " + t);
        }
    }

    /** 在断线/重进时调用，确保下一次世界加入能安全再次发送。 */
    public static void resetForNextJoin(){ sent = false; ticks = 0; }
}
