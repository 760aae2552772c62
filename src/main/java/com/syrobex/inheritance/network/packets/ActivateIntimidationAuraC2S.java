/*
 * Defines an empty client-to-server payload asking to switch on the intimidation aura. The handler
 * queues the work onto the server's main thread and, if the sender is a server player, calls
 * IntimidationAuraSystem.activate.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.cultivation.system.IntimidationAuraSystem;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client requests activation of the intimidation aura.
 */
public record ActivateIntimidationAuraC2S() implements CustomPacketPayload {
    public static final Type<ActivateIntimidationAuraC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "activate_intimidation_aura"));
    /**
     * The codec writes no bytes and decode returns a new empty record, so only the packet type
     * identifies the request.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ActivateIntimidationAuraC2S> STREAM_CODEC = new StreamCodec<>() {
        @Override public ActivateIntimidationAuraC2S decode(@Nonnull RegistryFriendlyByteBuf buf) { return new ActivateIntimidationAuraC2S(); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull ActivateIntimidationAuraC2S pkt) { /* no payload */ }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ActivateIntimidationAuraC2S pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // Any other kind of sender is silently ignored.
            if (player instanceof ServerPlayer sp) {
                IntimidationAuraSystem.activate(sp);
            }
        });
    }
}
