/*
 * Sends a members delta to every online member of a player's sect when that player logs in or out,
 * keeping online member lists current. Both handlers look up the sect through SectService, which
 * loads its cache on first use, and do nothing for players without a sect or whose sect is no
 * longer cached.
 */
package com.syrobex.inheritance.sect;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "inheritance")
public final class SectSyncEvents {
    private SectSyncEvents() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Only ServerPlayer instances are handled, as the sect lookup needs a server level.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        String sect = SectService.getSectName(sp);
        if (sect == null) return;
        SectService.Sect s = SectService.getSect(sect);
        if (s == null) return;
        // On login, broadcast delta to all online members
        broadcastDelta(s);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        String sect = SectService.getSectName(sp);
        if (sect == null) return;
        SectService.Sect s = SectService.getSect(sect);
        if (s == null) return;
        broadcastDelta(s);
    }

    /**
     * Matches SectService's members broadcast: each recipient gets its own next sequence number,
     * and send errors are ignored per player.
     */
    private static void broadcastDelta(SectService.Sect s) {
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer member : server.getPlayerList().getPlayers()) {
            // Players outside this sect are skipped; only players in the online list are reached.
            if (!s.members.contains(member.getUUID())) continue;
            try {
                long seq = com.syrobex.inheritance.network.GuiSyncSequences.next(member);
                com.syrobex.inheritance.network.packets.SectDataSyncS2C.sendMembersDelta(member, seq);
            } catch (Throwable ignored) {}
        }
    }
}
