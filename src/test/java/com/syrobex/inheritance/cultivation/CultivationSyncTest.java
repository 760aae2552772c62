/*
 * Tests the cultivation sync between server and client. It covers the client watchdog that keeps
 * asking for data while the client holds no realm, the server skipping unchanged sends and
 * numbering sends per player, and the client dropping packets whose sequence is not newer. Packets
 * are read back from PacketDistributor.LOG and filtered by payload type and recipient UUID.
 */
package com.syrobex.inheritance.cultivation;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.syrobex.inheritance.client.GuiDomainSeqClientState;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.network.*;
import com.syrobex.inheritance.network.packets.*;
import com.syrobex.inheritance.registry.ModAttachments;
import host.Host;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.junit.jupiter.api.Test;

class CultivationSyncTest {
    static final Host h = Host.start();

    static CultivationData data(Player p) { return p.getData(ModAttachments.CULTIVATION.get()); }
    static long count(Class<?> c) { return PacketDistributor.LOG.stream().filter(s -> c.isInstance(s.payload())).count(); }
    /**
     * Returns the most recent sync payload logged for p, or null when none was sent.
     */
    static CultivationSyncS2C last(ServerPlayer p) {
        var l = PacketDistributor.LOG.stream().filter(s -> p.getUUID().equals(s.to()) && s.payload() instanceof CultivationSyncS2C).toList();
        return l.isEmpty() ? null : (CultivationSyncS2C) l.get(l.size() - 1).payload();
    }

    @Test
    void watchdogAsksUntilTheClientHoldsARealm() {
        // After six ticks the host player should be registered with multi-sequence support.
        h.tick(6);
        assertTrue(ClientCapabilityRegistry.get(h.player).multiSeq());
        data(h.player).setRealm(3);
        h.tick(21);
        assertEquals(3, data(h.mc.player).getRealm());
        // Replacing the client copy with empty data models a lost copy; within 201 ticks the
        // watchdog asks again and the realm comes back.
        h.mc.player.setData(ModAttachments.CULTIVATION.get(), new CultivationData()); // client lost its copy
        long asked = count(RequestCultivationDataC2S.class);
        h.tick(201);
        assertTrue(count(RequestCultivationDataC2S.class) > asked);
        assertEquals(3, data(h.mc.player).getRealm());
        asked = count(RequestCultivationDataC2S.class);
        // Once the client holds its realm again, 401 more ticks bring no further requests.
        h.tick(401);
        assertEquals(asked, count(RequestCultivationDataC2S.class));
    }

    @Test
    void syncSkipsUnchangedAndLogoutDropsCapabilitiesAndSequences() {
        ServerPlayer p = new ServerPlayer(h.server, h.server.overworld(), new GameProfile(UUID.randomUUID(), "Syncer"));
        h.server.getPlayerList().add(p);
        // Runs queued work at once on the calling thread, so a handler's effects are visible as
        // soon as handle returns.
        IPayloadContext ctx = new IPayloadContext() {
            @Override public Player player() { return p; }
            @Override public void enqueueWork(Runnable r) { r.run(); }
        };
        ClientCapabilitiesC2S.handle(new ClientCapabilitiesC2S(2, true, true), ctx);
        CultivationSyncS2C login = last(p);
        assertEquals(1, login.data().getInt("realm"), "a new player starts at realm 1, which the watchdog takes as synced");
        // Nothing changed since the login sync, so nothing is sent and the last payload is the
        // same object.
        CultivationSyncHelper.sync(p, "test");
        assertSame(login, last(p)); // unchanged: not sent
        data(p).addQi(9);
        CultivationSyncHelper.sync(p, "test");
        // The first changed sync carries sequence 1, and forceSync sends again with 2 even though
        // nothing changed.
        assertEquals(1, last(p).seq());
        assertEquals(9, last(p).data().getLong("qi"));
        CultivationSyncHelper.forceSync(p, "test");
        assertEquals(2, last(p).seq());
        // Removing the player from the list clears its capability record; after a new handshake,
        // forceSync restarts the sequence at 1.
        h.server.getPlayerList().remove(p);
        assertNull(ClientCapabilityRegistry.get(p));
        ClientCapabilitiesC2S.handle(new ClientCapabilitiesC2S(2, true, true), ctx);
        CultivationSyncHelper.forceSync(p, "test");
        assertEquals(1, last(p).seq(), "sequence restarts after logout");
    }

    @Test
    void clientDropsStaleCultivationPackets() {
        var ra = h.server.registryAccess();
        CultivationData d = new CultivationData();
        d.setRealm(1);
        d.addQi(111);
        // Takes the host's next sequence number, so the first packet is newer than any sent before
        // it.
        long seq = GuiSyncSequences.next(h.player);
        PacketDistributor.sendToPlayer(h.player, new CultivationSyncS2C(d.serializeNBT(ra), seq));
        assertEquals(111, data(h.mc.player).getQi());
        d.addQi(111);
        // Packets with the same and with a lower sequence are both ignored, so the client keeps qi
        // 111 although d now holds 222.
        PacketDistributor.sendToPlayer(h.player, new CultivationSyncS2C(d.serializeNBT(ra), seq));
        PacketDistributor.sendToPlayer(h.player, new CultivationSyncS2C(d.serializeNBT(ra), seq - 1));
        assertEquals(111, data(h.mc.player).getQi());
        assertTrue(GuiDomainSeqClientState.accept(3, seq));
        assertFalse(GuiDomainSeqClientState.accept(9, seq + 1));
        // A packet with sequence −1 is applied regardless of order, so the client's qi becomes
        // 222.
        PacketDistributor.sendToPlayer(h.player, new CultivationSyncS2C(d.serializeNBT(ra), -1));
        assertEquals(222, data(h.mc.player).getQi());
        // forceSync then brings the client's qi back in line with the server's.
        CultivationSyncHelper.forceSync(h.player, "test");
        assertEquals(data(h.player).getQi(), data(h.mc.player).getQi());
    }
}
