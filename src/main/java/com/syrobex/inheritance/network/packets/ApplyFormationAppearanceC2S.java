/*
 * A client request to change how a formation core's dome looks. The codec sends the position, an
 * int colour and the rainbow flag. On the main thread, handle applies the same reach check as
 * ApplyCoreConfigC2S and stores the appearance in FormationCores. It then sends the dome with
 * false as the last argument and confirms on the action bar.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.formations.FormationCores;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Formation core screen: dome colour (0xRRGGBB) and rainbow flag of the core at pos. */
public record ApplyFormationAppearanceC2S(BlockPos pos, int rgb, boolean rainbow) implements CustomPacketPayload {
    public static final Type<ApplyFormationAppearanceC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "apply_formation_appearance"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ApplyFormationAppearanceC2S> STREAM_CODEC = new StreamCodec<>() {
        // The reads follow the order encode writes: position, then colour, then flag.
        @Override public ApplyFormationAppearanceC2S decode(@Nonnull RegistryFriendlyByteBuf buf) { return new ApplyFormationAppearanceC2S(buf.readBlockPos(), buf.readInt(), buf.readBoolean()); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull ApplyFormationAppearanceC2S pkt) { buf.writeBlockPos(pkt.pos()); buf.writeInt(pkt.rgb()); buf.writeBoolean(pkt.rainbow()); }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ApplyFormationAppearanceC2S pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Non-player senders and cores beyond 64 blocks are refused here, with the same
            // message as core configuration.
            if (!(ctx.player() instanceof ServerPlayer sp) || !ApplyCoreConfigC2S.inReach(sp, pkt.pos())) return;
            var cores = FormationCores.get(sp.serverLevel());
            // rgb is stored exactly as received; only the message below masks it.
            cores.setAppearance(pkt.pos(), pkt.rgb(), pkt.rainbow());
            FormationCores.sendDome(sp.serverLevel(), pkt.pos(), cores.core(pkt.pos()), false);
            // & 0xFFFFFF keeps the low 24 bits, so %06X prints six hex digits; 0xFF3366CC shows as
            // "#3366CC". true puts the message on the action bar.
            sp.displayClientMessage(Component.literal(String.format("Formation appearance: #%06X%s", pkt.rgb() & 0xFFFFFF, pkt.rainbow() ? " (rainbow)" : "")), true);
        });
    }
}
