/*
 * Tells a client to draw or refresh the dome of an active formation core and marks that core as
 * seen. Six fields travel in a fixed order: block position, radius as a varint, intensity, color
 * as a four-byte int, rainbow flag and flash-type byte. On the main thread, the handler first
 * passes every field to ClientFormationDomes.update, then reports the center to
 * FormationCores.clientSeen.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.client.dome.ClientFormationDomes;
import com.syrobex.inheritance.formations.FormationCores;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server tells nearby clients to draw (or refresh) the dome of an active formation core. */
public record FormationDomesS2C(BlockPos center, int radius, float intensity, int colorRgb, boolean rainbow, byte flashType) implements CustomPacketPayload {
    public static final Type<FormationDomesS2C> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "formation_domes"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FormationDomesS2C> STREAM_CODEC = new StreamCodec<>() {
        // colorRgb uses readInt and writeInt rather than varints, so each color takes exactly four
        // bytes on the wire.
        @Override public FormationDomesS2C decode(@Nonnull RegistryFriendlyByteBuf buf) { return new FormationDomesS2C(buf.readBlockPos(), buf.readVarInt(), buf.readFloat(), buf.readInt(), buf.readBoolean(), buf.readByte()); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull FormationDomesS2C pkt) { buf.writeBlockPos(pkt.center()); buf.writeVarInt(pkt.radius()); buf.writeFloat(pkt.intensity()); buf.writeInt(pkt.colorRgb()); buf.writeBoolean(pkt.rainbow()); buf.writeByte(pkt.flashType()); }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(FormationDomesS2C pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The dome is updated before the core is marked seen, and both calls receive the same
            // center position.
            ClientFormationDomes.update(pkt.center(), pkt.radius(), pkt.intensity(), pkt.colorRgb(), pkt.rainbow(), pkt.flashType());
            FormationCores.clientSeen(pkt.center());
        });
    }
}
