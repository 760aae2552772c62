/*
 * Builds, sends and merges the player-sect snapshot that SectScreen displays. On the server,
 * sendFull and sendMembersDelta both go through send. send looks up the player's sect through
 * SectService, labels the leader and members, fills in path and lock only for full packets, and
 * sends the record to that player alone. On the client, handle runs on the main thread and drops
 * packets that GuiDomainSeqClientState rejects for the sect domain. It stores the result in the
 * static SectScreen.sectData, merging a delta with the previous entry when both name the same
 * sect.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.client.GuiDomainSeqClientState;
import com.syrobex.inheritance.sect.SectService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The receiver's player sect (sect.SectService): name ("" for none), path, admin lock and members.
 * A full packet carries everything; a members delta carries the sect name and members only, and
 * the client keeps path and lock from the last full packet of the same sect. Members are listed
 * leader first, "name" when online, "uuid (offline)" otherwise.
 */
public record SectDataSyncS2C(long seq, boolean full, String sect, String path, boolean pathLocked, List<String> members) implements CustomPacketPayload {
    /** GuiDomainSeqClientState id of the SECT domain. */
    private static final int DOMAIN_SECT = 2;

    public static final Type<SectDataSyncS2C> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "sect_data_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SectDataSyncS2C> STREAM_CODEC = new StreamCodec<>() {
        @Override public SectDataSyncS2C decode(@Nonnull RegistryFriendlyByteBuf buf) {
            // Reads the fields in encode order: seq, full flag, sect, path, lock, then a member
            // list preceded by a varint count.
            long seq = buf.readLong(); boolean full = buf.readBoolean();
            String sect = buf.readUtf(), path = buf.readUtf(); boolean locked = buf.readBoolean();
            List<String> members = new ArrayList<>();
            // Counts down from the varint count; a count of zero leaves the list empty.
            for (int i = buf.readVarInt(); i > 0; i--) members.add(buf.readUtf());
            return new SectDataSyncS2C(seq, full, sect, path, locked, members);
        }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull SectDataSyncS2C pkt) {
            buf.writeLong(pkt.seq()); buf.writeBoolean(pkt.full());
            buf.writeUtf(pkt.sect()); buf.writeUtf(pkt.path()); buf.writeBoolean(pkt.pathLocked());
            buf.writeVarInt(pkt.members().size());
            for (String m : pkt.members()) buf.writeUtf(m);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The two entry points differ only in the full flag, which alone decides whether path and lock
     * are filled in.
     */
    public static void sendFull(ServerPlayer sp, long seq) { send(sp, seq, true); }
    public static void sendMembersDelta(ServerPlayer sp, long seq) { send(sp, seq, false); }

    private static void send(ServerPlayer sp, long seq, boolean full) {
        String name = SectService.getSectName(sp);
        // A player with no sect name, or a name that getSect cannot resolve, gets s == null. The
        // packet then carries an empty sect, an empty path, unlocked, and no members.
        SectService.Sect s = name == null ? null : SectService.getSect(name);
        List<String> members = new ArrayList<>();
        String path = "";
        boolean locked = false;
        if (s != null) {
            MinecraftServer server = sp.getServer();
            // The leader is added first and then skipped in the member loop, so it appears once,
            // at the head; for example, leader A with members [B, A, C] gives [A, B, C].
            if (s.leader != null) members.add(label(server, s.leader));
            for (UUID u : s.members) if (!Objects.equals(u, s.leader)) members.add(label(server, u));
            // A delta keeps path at "" and locked at false, and the client handler substitutes the
            // previous packet's values; a null path is also sent as "".
            if (full) { path = s.path == null ? "" : s.path.name(); locked = s.pathLockedByAdmin; }
        }
        PacketDistributor.sendToPlayer(sp, new SectDataSyncS2C(seq, full, s == null ? "" : s.name, path, locked, members));
    }

    private static String label(MinecraftServer server, UUID id) {
        ServerPlayer p = server == null ? null : server.getPlayerList().getPlayer(id);
        // An offline or unknown player, or a missing server, falls back to the UUID text with an "
        // (offline)" suffix.
        return p != null ? p.getScoreboardName() : id + " (offline)";
    }

    /** Client: stale or repeated seqs are dropped; a delta is merged into what the client holds. */
    public static void handle(SectDataSyncS2C pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A rejected sequence returns before SectScreen.sectData is touched, so the held data
            // stays unchanged.
            if (!GuiDomainSeqClientState.accept(DOMAIN_SECT, pkt.seq())) return;
            SectDataSyncS2C prev = com.syrobex.inheritance.gui.SectScreen.sectData;
            // A delta is merged only when a previous snapshot exists and names the same sect. For
            // example, a full packet for "Azure" with path X followed by a delta for "Azure" keeps
            // path X with the new members. A delta for another sect, or one that arrives with
            // nothing held, is stored as it is, carrying "" and false.
            if (!pkt.full() && prev != null && prev.sect().equals(pkt.sect())) {
                // The merged record takes the delta's seq and members together with the previous
                // path and lock, so a later delta can merge again.
                com.syrobex.inheritance.gui.SectScreen.sectData = new SectDataSyncS2C(pkt.seq(), false, pkt.sect(), prev.path(), prev.pathLocked(), pkt.members());
            } else {
                com.syrobex.inheritance.gui.SectScreen.sectData = pkt;
            }
        });
    }
}
