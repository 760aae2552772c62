/*
 * Runs the /sect command tree as players at chosen permission levels and checks the replies,
 * CultivationData membership, runtime saved data and the audit log. op joins a fresh player with a
 * permission level. run executes one line as that player, or as the server when given null, and
 * returns all replies joined by newlines. audit lists one player's audit entries as "type detail".
 * Bare sect ids are taken in the inheritance namespace, as the join and refusal tests show.
 */
package com.syrobex.inheritance.sects;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.gui.SectScreen;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.sects.audit.SectAuditSavedData;
import com.syrobex.inheritance.sects.runtime.*;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

public class SectCommandsTest {
    static final host.Host h = host.Host.start();
    static final ResourceLocation AZ = ResourceLocation.parse("inheritance:azure"), CF = ResourceLocation.parse("inheritance:crimson_flame");

    public static ServerPlayer op(int level) {
        ServerPlayer p = new ServerPlayer(h.server, h.server.overworld(), new GameProfile(UUID.randomUUID(), "p" + UUID.randomUUID().toString().substring(0, 6)));
        // Level 2 reaches the admin subcommands such as join, rep and claims; the refusal test
        // shows level 0 does not.
        p.setPermissionLevel(level);
        h.server.getPlayerList().add(p);
        return p;
    }
    /** Typed by p, as the host types Dev's commands. */
    public static String run(ServerPlayer p, String line) {
        CommandSourceStack s = p == null ? new CommandSourceStack(h.server) : new CommandSourceStack(p);
        Commands.performCommand(h.dispatcher, s, line);
        // Only replies sent to this source are collected, so output a command sends elsewhere does
        // not appear.
        return String.join("\n", s.getReplies());
    }
    static CultivationData data(ServerPlayer p) { return p.getData(ModAttachments.CULTIVATION.get()); }
    static List<String> audit(ServerPlayer p) {
        // Filtering by UUID drops entries written for other tests' players.
        return SectAuditSavedData.get(h.server).entries().stream().filter(e -> p.getUUID().equals(e.player())).map(e -> e.type() + " " + e.detail()).toList();
    }

    @Test void list() {
        // Exactly two sects are loaded, each shown with its display name and elements.
        assertEquals(List.of("Loaded sects (2)", " - inheritance:azure display=Azure Cloud Sect elements=[WATER, WIND]",
                " - inheritance:crimson_flame display=Crimson Flame Valley elements=[FIRE, EARTH]"), h.command("/sect list"));
    }

    @Test void info() {
        ServerPlayer lead = op(2), p = op(2);
        SectService svc = SectService.get(h.server);
        // lead joins crimson_flame through an invite, so info can list a leader and members.
        svc.invite(CF, lead.getUUID());
        svc.acceptInvite(lead, CF);
        assertEquals("Sect Membership: <none>", run(p, "/sect info"));
        run(p, "/sect join crimson_flame");
        // Reputation with azure is listed even though p belongs to crimson_flame.
        run(p, "/sect rep azure 4");
        String out = run(p, "/sect info");
        assertTrue(out.startsWith("Sect Membership: inheritance:crimson_flame (DISCIPLE)\n rep inheritance:azure = 4\n Leader: "), out);
        assertTrue(out.contains("\n Members:\n") && out.contains("\n  - " + lead.getScoreboardName()), out);
    }

    @Test void joinAndLeave() {
        ServerPlayer p = op(2);
        assertEquals("Joined sect inheritance:azure", run(p, "/sect join azure"));
        assertEquals("inheritance:azure", data(p).getSectId());
        // A direct join gives the DISCIPLE rank.
        assertEquals(SectRank.DISCIPLE, data(p).getSectRankEnum());
        assertEquals("Left sect.", run(p, "/sect leave"));
        assertNull(data(p).getSectId());
        assertEquals(List.of("MEMBERSHIP join sect=inheritance:azure", "MEMBERSHIP leave sect=inheritance:azure"), audit(p));
        // Joining another sect leaves the old one's runtime members, and its lead.
        SectService svc = SectService.get(h.server);
        assertTrue(svc.invite(AZ, p.getUUID()) && svc.acceptInvite(p, AZ));
        var az = SectRuntimeSavedData.get(h.server).runtime(AZ, false);
        assertTrue(az.members.contains(p.getUUID()));
        run(p, "/sect join crimson_flame");
        // Joining crimson_flame removes p from azure's runtime members and from its leader slot.
        assertFalse(az.members.contains(p.getUUID()) || p.getUUID().equals(az.leader));
    }

    @Test void refusals() {
        ServerPlayer p = op(2);
        // Every subcommand that takes an id refuses the capitalised "Azure" and the three-part
        // "a:b:c".
        for (String c : List.of("join X", "accept X", "rep X 1", "repgrant X 1", "claimHere X"))
            for (String id : List.of("Azure", "\"a:b:c\""))
                assertEquals("Invalid id.", run(p, "/sect " + c.replace("X", id)), c);
        // An explicit minecraft namespace is not resolved to the mod's sect, so it is unknown.
        for (String c : List.of("join nope", "rep nope 1", "claimHere nope", "join \"minecraft:azure\""))
            assertEquals("Unknown sect.", run(p, "/sect " + c), c);
        assertEquals("Not in a sect.", run(p, "/sect leave"));
        assertEquals("Not in a sect.", run(p, "/sect tp"));
        assertEquals("No invite from that sect or already in a sect.", run(p, "/sect accept azure"));
        assertEquals("Joined sect inheritance:azure", run(p, "/sect join \"inheritance:azure\""));
        // A server source gets no reply from info.
        assertEquals("", run(null, "/sect info"));
        // a plain player has the player subcommands; join and rep stay with the admins
        ServerPlayer plain = op(0);
        assertEquals("Sect Membership: <none>", run(plain, "/sect info"));
        assertEquals(List.of("No invites.", "Not in a sect.", "Not in a sect."), List.of(run(plain, "/sect invites"), run(plain, "/sect leave"), run(plain, "/sect tp")));
        SectService.get(h.server).invite(AZ, plain.getUUID());
        assertEquals("Joined sect inheritance:azure", run(plain, "/sect accept azure"));
        // These subcommands are not available at level 0, so the parser rejects them.
        for (String c : List.of("join azure", "rep azure 1", "repgrant azure 1", "claims"))
            assertTrue(run(plain, "/sect " + c).startsWith("Incorrect argument for command"), c);
    }

    @Test void invitesAndAccept() {
        ServerPlayer p = op(2);
        SectService svc = SectService.get(h.server);
        assertEquals("No invites.", run(p, "/sect invites"));
        assertTrue(svc.invite(CF, p.getUUID()) && svc.invite(AZ, p.getUUID()));
        // A repeat invite and an invite from an unknown sect both return false.
        assertFalse(svc.invite(AZ, p.getUUID()) || svc.invite(ResourceLocation.parse("inheritance:nope"), p.getUUID()));
        // Azure is listed first even though crimson_flame invited first.
        assertEquals("Invites:\n - inheritance:azure\n - inheritance:crimson_flame", run(p, "/sect invites"));
        assertEquals("Joined sect inheritance:azure", run(p, "/sect accept azure"));
        var rs = SectRuntimeSavedData.get(h.server).runtime(AZ, false);
        assertTrue(rs.members.contains(p.getUUID()));
        // The rank is LEADER only if p became azure's runtime leader on accepting.
        assertEquals(p.getUUID().equals(rs.leader) ? "LEADER" : "DISCIPLE", data(p).getSectRank());
        // Accepting clears every pending invite, including crimson_flame's.
        assertEquals("No invites.", run(p, "/sect invites"));
        svc.invite(CF, p.getUUID());
        // A member cannot accept while still in a sect, but this invite is kept and accepted after
        // leaving below.
        assertEquals("No invite from that sect or already in a sect.", run(p, "/sect accept crimson_flame"));
        run(p, "/sect leave");
        assertFalse(rs.members.contains(p.getUUID()) || p.getUUID().equals(rs.leader));
        assertTrue(svc.invite(AZ, p.getUUID()));
        assertEquals("Joined sect inheritance:crimson_flame", run(p, "/sect accept crimson_flame"));
        // The audit records each invite, accept and leave in order, including the invite sent
        // while p was already in azure.
        assertEquals(List.of("INVITE invite sect=inheritance:crimson_flame", "INVITE invite sect=inheritance:azure",
                "MEMBERSHIP accept sect=inheritance:azure",
                "INVITE invite sect=inheritance:crimson_flame", "MEMBERSHIP leave sect=inheritance:azure", "INVITE invite sect=inheritance:azure",
                "MEMBERSHIP accept sect=inheritance:crimson_flame"), audit(p));
    }

    @Test void reputation() {
        ServerPlayer p = op(2);
        assertEquals("Reputation for inheritance:azure now 5 (+5)", run(p, "/sect rep azure 5"));
        // rep sets the total from 0 to 5 and repgrant adds -2, giving 3; only the repgrant is
        // audited.
        assertEquals("Granted rep -2 to inheritance:azure; total=3", run(p, "/sect repgrant azure -2"));
        assertEquals(3, data(p).getSectReputation("inheritance:azure"));
        assertEquals(List.of("REPUTATION rep sect=inheritance:azure delta=-2 total=3"), audit(p));
    }

    @Test void claims() {
        ServerPlayer p = op(2);
        // A random chunk x from 1000 to 100999 keeps this test's claims apart from earlier runs'
        // saved claims.
        int x = 1000 + (int) (Math.random() * 1e5);
        // Block x*16+5 lies in chunk x, and z 3 lies in chunk 0.
        p.setPos(x * 16 + 5, 70, 3);
        String ok = "Claimed chunk (" + x + ",0) for sect inheritance:azure";
        assertEquals(ok, run(p, "/sect claimHere azure"));
        // The harness player sees p's reply echoed in the bracketed form used for another player's
        // command output.
        assertTrue(h.player.messages.contains("[" + p.getScoreboardName() + ": " + ok + "]"));
        assertTrue(h.command("/sect claims").contains(" - inheritance:azure @ (" + x + ",0)"));
        assertEquals("Claim failed (element already claimed by another sect).", run(p, "/sect claimHere crimson_flame"));
        // Claiming the same chunk again for azure gives the same success reply.
        assertEquals(ok, run(p, "/sect claimHere azure"));
        // Block x*16+21 lies in chunk x+1.
        p.setPos(x * 16 + 21, 70, 3);
        run(p, "/sect claimHere azure");
        p.setPos(x * 16 + 5, 70, 3);
        // After azure also claims chunk x+1, crimson_flame's claim of chunk x succeeds.
        assertEquals("Claimed chunk (" + x + ",0) for sect inheritance:crimson_flame", run(p, "/sect claimHere crimson_flame"));
    }

    @Test void teleport() {
        ServerPlayer p = op(2);
        run(p, "/sect join crimson_flame");
        // The DISCIPLE rank from join is below the INNER needed to teleport.
        assertEquals("Teleport requires rank INNER or higher.", run(p, "/sect tp"));
        data(p).setSectMembership(CF.toString(), SectRank.INNER);
        var placed = SectPlacedSavedData.get(h.server);
        // The not-placed reply can only be checked while saved data holds no crimson_flame centre.
        if (placed.center(CF) == null) assertEquals("Sect center not placed yet.", run(p, "/sect tp"));
        var lvl = h.server.overworld();
        BlockPos c = new BlockPos(-5000 - (int) (Math.random() * 1e5), 90, 40);
        lvl.setBlock(c.offset(2, 0, 2), Blocks.DIRT.defaultBlockState(), 3);
        lvl.setBlock(c.offset(-2, 0, 1), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        placed.setCenter(CF, c);
        assertEquals("Teleported to sect center.", run(p, "/sect tp"));
        // The player lands at the block's centre, two blocks above the platform.
        assertEquals(List.of(c.getX() + 0.5, c.getY() + 2.0, c.getZ() + 0.5), List.of(p.getX(), p.getY(), p.getZ()));
        int stone = 0;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) if (lvl.getBlockState(c.offset(dx, 0, dz)).is(Blocks.STONE)) stone++;
        // Of the 25 platform blocks, 24 are stone: the dirt at (2,2) is kept, while the leaves at
        // (-2,1) were replaced.
        assertEquals(24, stone);
        assertTrue(lvl.getBlockState(c.offset(2, 0, 2)).is(Blocks.DIRT));
        // The cooldown is 600 ticks; with one tick left, the reply already reads 0s.
        assertEquals("Teleport not ready: 30s remaining.", run(p, "/sect tp"));
        h.tick(599);
        assertEquals("Teleport not ready: 0s remaining.", run(p, "/sect tp"));
        h.tick(1);
        assertEquals("Teleported to sect center.", run(p, "/sect tp"));
    }

    @Test void persistence() {
        ServerPlayer p = op(2);
        run(p, "/sect join azure");
        p.setPos(-777777, 70, 3);
        run(p, "/sect claimHere azure");
        SectPlacedSavedData.get(h.server).setCenter(AZ, new BlockPos(1, 2, 3));
        SectService.get(h.server).invite(CF, p.getUUID());
        var st = h.server.overworld().getDataStorage();
        st.save();
        st.reload();
        // Block x -777777 floors to chunk -48612, since -48612 * 16 = -777792 lies at or below it.
        assertEquals(-48612, SectClaimsSavedData.get(h.server).allClaims().get(AZ).x);
        assertEquals(new SectPlacedSavedData.BlockPosRecord(1, 2, 3), SectPlacedSavedData.get(h.server).center(AZ));
        // The pending crimson_flame invite survives the reload.
        assertTrue(SectRuntimeSavedData.get(h.server).runtime(CF, false).invites.contains(p.getUUID()));
        assertEquals(List.of("MEMBERSHIP join sect=inheritance:azure", "INVITE invite sect=inheritance:crimson_flame"), audit(p));
    }

    @Test void keyPOpensScreenWithServerAnswer() {
        // These commands run as the harness player, whose key press must open the screen showing
        // the server's membership answer.
        h.command("/sect join azure");
        h.key("key.inheritance.open_sect");
        assertInstanceOf(SectScreen.class, h.mc.screen);
        assertTrue(h.renderScreen().strings().contains("Sect: inheritance:azure (DISCIPLE)"));
        h.command("/sect leave");
        h.mc.setScreen(null);
    }
}
