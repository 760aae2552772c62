/*
 * Carries the divine-sense highlight state from the server to the caster's client and hands it to
 * DivineSenseClientHandler. The codec writes a varint count ahead of the entity-id list and places
 * the two tick counts after the list, so decode must read the whole list before it reads them.
 * Handling is only a hand-off to the main thread; range, wall visibility and timing are
 * interpreted in the client handler.
 */
package com.syrobex.inheritance.network.packets;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Divine sense highlights for the caster: entity ids to outline, for remainingTicks, refreshed every
 * refreshIntervalTicks. An empty id list with remainingTicks 0 ends the sense.
 */
public record DivineSenseUpdateS2C(boolean seeThroughWalls, double range, List<Integer> entityIds, int remainingTicks, int refreshIntervalTicks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DivineSenseUpdateS2C> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "divine_sense_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DivineSenseUpdateS2C> STREAM_CODEC = new StreamCodec<RegistryFriendlyByteBuf, DivineSenseUpdateS2C>() {
        @Override public DivineSenseUpdateS2C decode(@Nonnull RegistryFriendlyByteBuf buf){
            boolean walls = buf.readBoolean(); double range = buf.readDouble();
            // The count sizes the list up front; a count of zero gives an empty list, and the loop
            // reads nothing.
            int n = buf.readVarInt(); List<Integer> ids = new ArrayList<>(n);
            for (int i = 0; i < n; i++) ids.add(buf.readVarInt());
            // Java evaluates constructor arguments left to right, so remainingTicks is read before
            // refreshIntervalTicks, as encode wrote them.
            return new DivineSenseUpdateS2C(walls, range, ids, buf.readVarInt(), buf.readVarInt());
        }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull DivineSenseUpdateS2C pkt){
            buf.writeBoolean(pkt.seeThroughWalls()); buf.writeDouble(pkt.range());
            // Writes the size before the elements so decode knows how many varints to read; for
            // example, ids [12, 40] go out as 2, 12, 40.
            buf.writeVarInt(pkt.entityIds().size()); for (int id : pkt.entityIds()) buf.writeVarInt(id);
            buf.writeVarInt(pkt.remainingTicks()); buf.writeVarInt(pkt.refreshIntervalTicks());
        }
    };
    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type(){ return TYPE; }

    public static void handle(DivineSenseUpdateS2C pkt, IPayloadContext ctx) {
        // Runs the client handler on the main game thread rather than the network thread.
        ctx.enqueueWork(() -> com.syrobex.inheritance.client.divinesense.DivineSenseClientHandler.applyPacket(pkt));
    }
}
