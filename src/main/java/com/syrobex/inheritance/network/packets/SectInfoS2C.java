/*
 * Gathers the player's data-defined sect id, rank, reputations and runtime roster on the server
 * and hands them to SectScreen on the client. sendTo reads the CULTIVATION attachment and walks
 * every sect in Sects.all(), keeping only non-zero reputations. When the sect id parses, it looks
 * up the runtime sect in SectRuntimeSavedData. Names come from nameOf, which prefers the online
 * scoreboard name over the UUID string. The client handler only replaces the static
 * SectScreen.info.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.registry.ModAttachments;
import com.syrobex.inheritance.sects.Sects;
import com.syrobex.inheritance.sects.runtime.SectRuntimeSavedData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
 * The player's data-defined sect as strings: id ("" for none), rank, non-zero reputations, and the
 * runtime sect's leader and members (names when online, UUIDs otherwise).
 */
public record SectInfoS2C(String sectId, String rank, Map<String, Integer> reputation, String leader, List<String> members) implements CustomPacketPayload {
    public static final Type<SectInfoS2C> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "sect_info"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SectInfoS2C> STREAM_CODEC = new StreamCodec<>() {
        @Override public SectInfoS2C decode(@Nonnull RegistryFriendlyByteBuf buf) {
            // Decode mirrors encode: id, rank, a varint-counted map of name to four-byte int,
            // leader, then a varint-counted member list.
            String id = buf.readUtf(), rank = buf.readUtf();
            // LinkedHashMap keeps the wire order, which is the order in which sendTo inserted the
            // reputations.
            Map<String, Integer> rep = new LinkedHashMap<>();
            for (int i = buf.readVarInt(); i > 0; i--) rep.put(buf.readUtf(), buf.readInt());
            String leader = buf.readUtf();
            List<String> members = new ArrayList<>();
            for (int i = buf.readVarInt(); i > 0; i--) members.add(buf.readUtf());
            return new SectInfoS2C(id, rank, rep, leader, members);
        }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull SectInfoS2C pkt) {
            buf.writeUtf(pkt.sectId()); buf.writeUtf(pkt.rank());
            buf.writeVarInt(pkt.reputation().size());
            // Each entry is written as key then value; values go through writeInt to match readInt
            // on decode, so negative reputations arrive unchanged.
            pkt.reputation().forEach((k, v) -> { buf.writeUtf(k); buf.writeInt(v); });
            buf.writeUtf(pkt.leader());
            buf.writeVarInt(pkt.members().size());
            for (String m : pkt.members()) buf.writeUtf(m);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void sendTo(ServerPlayer sp) {
        CultivationData data = sp.getData(ModAttachments.CULTIVATION.get());
        String sectId = data.getSectId();
        String rank = data.getSectRank();
        Map<String, Integer> rep = new LinkedHashMap<>();
        // Loops over every registered sect, not only the player's own, so reputations with other
        // sects are included; for example, values 0 and -5 for two sects send only the -5 entry.
        for (ResourceLocation id : Sects.all().keySet()) {
            int r = data.getSectReputation(id.toString());
            if (r != 0) rep.put(id.toString(), r);
        }
        String leader = "";
        List<String> members = new ArrayList<>();
        // A null sect id, or one that tryParse rejects, skips the runtime lookup and leaves leader
        // "" and members empty.
        ResourceLocation rl = sectId == null ? null : ResourceLocation.tryParse(sectId);
        MinecraftServer server = sp.getServer();
        // Without a server, no names can be resolved, so the roster is skipped entirely.
        if (rl != null && server != null) {
            var rs = SectRuntimeSavedData.get(server).runtime(rl, false);
            if (rs != null) {
                if (rs.leader != null) leader = nameOf(server, rs.leader);
                // Members keep the runtime's iteration order, and the leader is not filtered out
                // here, unlike in SectDataSyncS2C.
                for (UUID m : rs.members) members.add(nameOf(server, m));
            }
        }
        // A null id or rank is sent as "", since writeUtf needs a non-null string.
        PacketDistributor.sendToPlayer(sp, new SectInfoS2C(sectId == null ? "" : sectId, rank == null ? "" : rank, rep, leader, members));
    }

    static String nameOf(MinecraftServer server, UUID id) {
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        // Offline players appear as the bare UUID string, without the suffix that SectDataSyncS2C
        // adds.
        return p != null ? p.getScoreboardName() : id.toString();
    }

    /** Client: keep the latest answer for SectScreen, which reads it every frame. */
    public static void handle(SectInfoS2C pkt, IPayloadContext ctx) {
        // The assignment runs on the main client thread, the same thread the screen reads from.
        ctx.enqueueWork(() -> com.syrobex.inheritance.gui.SectScreen.info = pkt);
    }
}
