/*
 * A client request that makes the server reply with sect information for the sending player. The
 * codec carries only the mode, as a varint. On the server main thread, the handler answers with
 * SectInfoS2C and may follow it with a full SectDataSyncS2C stamped with a number from
 * GuiSyncSequences.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.network.GuiSyncSequences;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client asks for its sect info. mode 0: SectInfoS2C only; any other value also pushes the full
 * player-sect data (SectDataSyncS2C).
 */
public record RequestSectInfoC2S(int mode) implements CustomPacketPayload {
    public static final Type<RequestSectInfoC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "request_sect_info"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSectInfoC2S> STREAM_CODEC = new StreamCodec<>() {
        @Override public RequestSectInfoC2S decode(@Nonnull RegistryFriendlyByteBuf buf) { return new RequestSectInfoC2S(buf.readVarInt()); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull RequestSectInfoC2S pkt) { buf.writeVarInt(pkt.mode()); }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestSectInfoC2S pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Sent before any full player-sect packet, so the data-defined sect info is queued
            // first.
            SectInfoS2C.sendTo(sp);
            // For example, mode 1 sends both packets and mode 0 sends only the info. The number
            // from GuiSyncSequences.next is what SectDataSyncS2C.handle checks through
            // GuiDomainSeqClientState on the client.
            if (pkt.mode() != 0) SectDataSyncS2C.sendFull(sp, GuiSyncSequences.next(sp));
        });
    }
}
