/*
 * Tests player-run sects: naming, invites, kicks, name styles kept in persistent data, path
 * locking, saved data, and member sync on login and logout. Sync packets are read back from
 * PacketDistributor.LOG; deltas keeps only non-full SectDataSyncS2C payloads sent to one player.
 * restart imitates a server restart by saving and reloading storage and then clearing the
 * service's two static maps by reflection. Calls made after it must read sects back from saved
 * data.
 */
package com.syrobex.inheritance.sect;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.syrobex.inheritance.alignment.AlignmentUtil;
import com.syrobex.inheritance.network.packets.SectDataSyncS2C;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.sect.SectService.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class SectServiceTest {
    static final host.Host h = host.Host.start();

    static ServerPlayer join() {
        // A random six-character suffix keeps player names, and the sect names built from them,
        // distinct across tests.
        ServerPlayer p = new ServerPlayer(h.server, h.server.overworld(), new GameProfile(UUID.randomUUID(), "s" + UUID.randomUUID().toString().substring(0, 6)));
        h.server.getPlayerList().add(p);
        return p;
    }
    static CompoundTag style(ServerPlayer p) { return p.getPersistentData().getCompound(AlignmentUtil.STYLE_KEY); }
    /** Member lists of the SectDataSyncS2C deltas sent to p since log index from. */
    static List<List<String>> deltas(ServerPlayer p, int from) {
        // Slicing from a mark taken just before an action limits the result to packets sent since
        // then.
        return PacketDistributor.LOG.subList(from, PacketDistributor.LOG.size()).stream()
                .filter(s -> p.getUUID().equals(s.to()) && s.payload() instanceof SectDataSyncS2C d && !d.full())
                .map(s -> ((SectDataSyncS2C) s.payload()).members()).toList();
    }

    @Test void playerSects() {
        ServerPlayer lead = join(), a = join(), b = join();
        String n = "S" + lead.getScoreboardName();
        assertTrue(SectService.create(n, lead));
        // A second create with a taken name is refused.
        assertFalse(SectService.create(n, a));
        assertEquals("[" + n + "] " + lead.getScoreboardName(), style(lead).getString("display"));
        int mark = PacketDistributor.LOG.size();
        assertTrue(SectService.invite(lead, a) && SectService.invite(lead, b));
        // A member who is not the leader cannot invite.
        assertFalse(SectService.invite(a, join()));
        assertEquals(n, SectService.getSectName(a));
        assertEquals(n, style(b).getString("sect"));
        // The first delta sent to the leader after the invites lists the leader and then a.
        assertEquals(List.of(lead.getScoreboardName(), a.getScoreboardName()), deltas(lead, mark).get(0));
        // The leader cannot kick himself, and an ordinary member cannot kick.
        assertFalse(SectService.kick(lead, lead) || SectService.kick(a, b));
        assertTrue(SectService.kick(lead, b));
        assertNull(SectService.getSectName(b));
        assertFalse(style(b).contains("sect"));
        assertEquals(2, SectService.memberCount(n));

        // path: an admin lock holds against the leader's alignment, an unlocked path follows it
        SectService.setSectPath(n, Path.DEMONIC, true);
        // The active manual sets the alignment category passed to syncNameStyle.
        var cd = lead.getData(ModAttachments.CULTIVATION.get());
        cd.setActiveManual("inheritance:azure_sword_manual");
        AlignmentUtil.syncNameStyle(lead, n, AlignmentUtil.categoryFor(cd));
        // A locked path stays DEMONIC against the leader's sync and gives the 0xFFD966 name
        // colour.
        assertEquals(Path.DEMONIC, SectService.getSectPath(n));
        assertEquals(0xFFD966, style(lead).getInt("color"));
        SectService.setSectPath(n, Path.DEMONIC, false);
        AlignmentUtil.syncNameStyle(lead, n, AlignmentUtil.categoryFor(cd));
        // Once unlocked, the same sync moves the path to ORTHODOX.
        assertEquals(Path.ORTHODOX, SectService.getSectPath(n));

        var st = h.server.overworld().getDataStorage();
        st.save();
        st.reload();
        var dto = SectSavedData.get(h.server.overworld()).byName().get(n);
        // After save and reload, the record keeps the leader, the path name, the lock flag and
        // both members.
        assertEquals(List.of(lead.getUUID(), "ORTHODOX", false, Set.of(lead.getUUID(), a.getUUID())), List.of(dto.leader, dto.path, dto.pathLocked, dto.members));
        assertEquals(n, SectSavedData.get(h.server.overworld()).playerSect().get(a.getUUID()));

        // login and logout tell the online members
        mark = PacketDistributor.LOG.size();
        // Logging out and back in each send the leader one delta.
        h.server.getPlayerList().remove(a);
        h.server.getPlayerList().add(a);
        assertEquals(2, deltas(lead, mark).size());

        assertTrue(SectService.leave(a));
        assertEquals(1, SectService.memberCount(n));
        // The last member leaving removes the sect, so a later disband or leave is refused and the
        // saved data no longer holds it.
        assertTrue(SectService.leave(lead));
        assertNull(SectService.getSect(n));
        assertFalse(SectService.disband(n) || SectService.leave(lead));
        assertFalse(SectSavedData.get(h.server.overworld()).byName().containsKey(n));
    }

    @Test void oneSectPerPlayerAndRestart() throws Exception {
        ServerPlayer l1 = join(), l2 = join(), a = join();
        String n1 = "A" + l1.getScoreboardName();
        assertTrue(SectService.create(n1, l1) && SectService.create("B" + l2.getScoreboardName(), l2) && SectService.invite(l1, a));
        // A player in one sect cannot be invited by another leader or create a sect; another
        // sect's leader cannot kick him either.
        assertFalse(SectService.invite(l2, a) || SectService.invite(l2, l1) || SectService.create("C" + n1, a) || SectService.kick(l2, a));
        assertEquals(List.of(n1, n1, 2), List.of(SectService.getSectName(a), SectService.getSectName(l1), SectService.memberCount(n1)));
        // a restart empties the service's memory; a member's login reads the saved sects back
        h.server.getPlayerList().remove(a);
        // With a offline across the restart, a's login has to read the sect from saved data, and
        // the delta sent to l1 lists both members.
        restart();
        int mark = PacketDistributor.LOG.size();
        h.server.getPlayerList().add(a);
        assertEquals(List.of(List.of(l1.getScoreboardName(), a.getScoreboardName())), deltas(l1, mark));
        restart();
        // After a second restart, disband finds the sect from saved data alone.
        assertTrue(SectService.disband("B" + l2.getScoreboardName()));
        assertNull(SectService.getSectName(l2));
        // another world has its own sects: none of this one's are used or written there
        var st = h.server.overworld().getDataStorage();
        // Putting a fresh SectSavedData in storage stands for another world: a has no sect there,
        // and the name n1 is free to reuse.
        st.set(SectSavedData.DATA_NAME, SectSavedData.FACTORY.constructor().get());
        assertNull(SectService.getSectName(a));
        assertTrue(SectService.create(n1, l2));
        assertEquals(Set.of(n1), SectSavedData.get(h.server.overworld()).byName().keySet());
    }

    /** Saves the world, then drops the saved data and the service's memory, as a restart does. */
    static void restart() throws Exception {
        var st = h.server.overworld().getDataStorage();
        st.save();
        st.reload();
        // These are the service's static maps, looked up by field name; renaming either field
        // breaks this helper.
        for (String f : List.of("BY_NAME", "PLAYER_SECT")) {
            var fl = SectService.class.getDeclaredField(f);
            fl.setAccessible(true);
            ((Map<?, ?>) fl.get(null)).clear();
        }
    }
}
