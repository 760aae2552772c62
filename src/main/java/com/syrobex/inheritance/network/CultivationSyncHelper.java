package com.syrobex.inheritance.network;

import com.syrobex.inheritance.network.packets.CultivationSyncS2C;
import com.syrobex.inheritance.registry.ModAttachments;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends a player's cultivation data to their own client. */
public final class CultivationSyncHelper {
    private CultivationSyncHelper() {}

    /** Checksum of the last snapshot sent per player. */
    private static final Map<UUID, Long> LAST_SENT = new ConcurrentHashMap<>();

    /** Sends only when the cultivation snapshot changed since the last send to this player. */
    public static void sync(ServerPlayer sp, String reason) {
        if (sp == null) return;
        Long last = LAST_SENT.get(sp.getUUID());
        if (last != null && last == GuiSyncChecksums.cultivationSnapshot(sp)) return;
        forceSync(sp, reason);
    }

    public static void forceSync(ServerPlayer sp, String reason) {
        if (sp == null) return;
        var tag = sp.getData(ModAttachments.CULTIVATION.get()).serializeNBT(sp.level().registryAccess());
        // A sequence is only sent to clients that declared multi-sequence support; -1 means "apply always".
        var caps = ClientCapabilityRegistry.get(sp);
        long seq = caps != null && caps.multiSeq() ? GuiSyncSequences.next(sp) : -1L;
        PacketDistributor.sendToPlayer(sp, new CultivationSyncS2C(tag, seq));
        LAST_SENT.put(sp.getUUID(), GuiSyncChecksums.cultivationSnapshot(sp));
        try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][CultivationSync] Sent to " + sp.getName().getString() + " seq=" + seq + " reason=" + reason); } catch (Throwable ignored) {}
    }
}
