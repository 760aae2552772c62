/*
 * Lets a client ask the server for a fresh copy of its cultivation data. The packet has no fields,
 * so the codec writes nothing and decode simply builds a new empty record. On the server main
 * thread, the handler calls CultivationSyncHelper.forceSync for the sending player and passes this
 * packet's name as the reason string.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.network.CultivationSyncHelper;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client asks for a full copy of its cultivation data. */
public record RequestCultivationDataC2S() implements CustomPacketPayload {
    public static final Type<RequestCultivationDataC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "request_cultivation_data"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestCultivationDataC2S> STREAM_CODEC = new StreamCodec<>() {
        @Override public RequestCultivationDataC2S decode(@Nonnull RegistryFriendlyByteBuf buf) { return new RequestCultivationDataC2S(); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull RequestCultivationDataC2S pkt) { /* no payload */ }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestCultivationDataC2S pkt, IPayloadContext ctx) {
        // If the context player is not a ServerPlayer, the request is ignored and nothing is sent
        // back.
        ctx.enqueueWork(() -> { if (ctx.player() instanceof ServerPlayer sp) CultivationSyncHelper.forceSync(sp, "RequestCultivationDataC2S"); });
    }
}
