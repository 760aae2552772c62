/*
 * Applies a client's requested meditation state on the server. Unlike the toggle packets, it sets
 * the flag from the boolean the client sent, so repeating a request with the same value changes
 * nothing further. On the main server thread, the handler ignores non-server and spectator
 * players, stores the flag, reports it on the action bar, optionally logs it, and then calls sync
 * rather than forceSync.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.network.CultivationSyncHelper;
import com.syrobex.inheritance.registry.ModAttachments;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client asks to start (true) or stop (false) meditating; mode is the client's trigger (0 = key). */
public record ToggleMeditationC2S(boolean meditate, int mode) implements CustomPacketPayload {
    public static final Type<ToggleMeditationC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "toggle_meditation"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleMeditationC2S> STREAM_CODEC = new StreamCodec<>() {
        // Reads the boolean and then the varint mode, in the order encode writes them.
        @Override public ToggleMeditationC2S decode(@Nonnull RegistryFriendlyByteBuf buf) { return new ToggleMeditationC2S(buf.readBoolean(), buf.readVarInt()); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull ToggleMeditationC2S pkt) { buf.writeBoolean(pkt.meditate()); buf.writeVarInt(pkt.mode()); }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ToggleMeditationC2S pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Spectators are turned away before any state changes, so they get neither a message
            // nor a sync.
            if (!(ctx.player() instanceof ServerPlayer sp) || sp.isSpectator()) return;
            var data = sp.getData(ModAttachments.CULTIVATION.get());
            data.setMeditating(pkt.meditate());
            sp.displayClientMessage(Component.literal(pkt.meditate() ? "You begin to meditate." : "You stop meditating."), true);
            // The config's debug flag gates the log line, which is the only place mode is used
            // here. Any Throwable from reading the config or printing is swallowed, so the sync
            // below still runs.
            try { if (com.syrobex.inheritance.config.InheritanceConfig.COMMON.debugGeneralLogging.get()) System.out.println("[Inheritance][Meditation] " + sp.getName().getString() + " meditating=" + pkt.meditate() + " mode=" + pkt.mode()); } catch (Throwable ignored) {}
            // This handler uses sync where the toggle handlers in this package call forceSync.
            CultivationSyncHelper.sync(sp, "ToggleMeditationC2S");
        });
    }
}
