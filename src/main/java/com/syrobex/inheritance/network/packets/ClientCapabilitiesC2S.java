/*
 * Carries a client's declared GUI sync capabilities to the server. send stamps the record with the
 * current SCHEMA and routes it through PacketHandler. The codec writes the schema as a varint,
 * followed by the two flags. On the server's main thread, handle stores the values in
 * ClientCapabilityRegistry for the sending player.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.network.ClientCapabilityRegistry;
import com.syrobex.inheritance.network.PacketHandler;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client declares which GUI sync features it understands. */
public record ClientCapabilitiesC2S(int schema, boolean skillSplit, boolean multiSeq) implements CustomPacketPayload {
    /**
     * send stamps this value into each packet it builds, so the server records the sender's schema
     * number alongside the flags.
     */
    public static final int SCHEMA = 2;
    public static final Type<ClientCapabilitiesC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "client_capabilities"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientCapabilitiesC2S> STREAM_CODEC = new StreamCodec<>() {
        // Reads the fields in the order encode writes them (varint, boolean, boolean); changing
        // the order on either side would misread the stream.
        @Override public ClientCapabilitiesC2S decode(@Nonnull RegistryFriendlyByteBuf buf) { return new ClientCapabilitiesC2S(buf.readVarInt(), buf.readBoolean(), buf.readBoolean()); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull ClientCapabilitiesC2S pkt) { buf.writeVarInt(pkt.schema()); buf.writeBoolean(pkt.skillSplit()); buf.writeBoolean(pkt.multiSeq()); }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void send(boolean skillSplit, boolean multiSeq) {
        PacketHandler.sendToServer(new ClientCapabilitiesC2S(SCHEMA, skillSplit, multiSeq));
    }

    public static void handle(ClientCapabilitiesC2S pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The registry is written only when the context player is a ServerPlayer, and the
            // three fields are copied one for one into a Caps value.
            if (ctx.player() instanceof ServerPlayer sp) ClientCapabilityRegistry.record(sp, new ClientCapabilityRegistry.Caps(pkt.schema(), pkt.skillSplit(), pkt.multiSeq()));
        });
    }
}
