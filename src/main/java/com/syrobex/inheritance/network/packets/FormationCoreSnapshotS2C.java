/*
 * Delivers one formation core's position, active id, environment bonus and radius to a client and
 * opens FormationCoreScreen from them. The codec writes block position, UTF string, float and
 * varint in that order, and decode reads them back in the same order. The handler passes the four
 * carried values through and fills the remaining openSnapshot parameters with constants.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.gui.FormationCoreScreen;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** A formation core's state for the player who used it: opens FormationCoreScreen (values the mod does not model stay neutral). */
public record FormationCoreSnapshotS2C(BlockPos pos, String activeId, float envBonus, int radius) implements CustomPacketPayload {
    public static final Type<FormationCoreSnapshotS2C> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "formation_core_snapshot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FormationCoreSnapshotS2C> STREAM_CODEC = new StreamCodec<>() {
        // writeUtf and readUtf both use the buffer's default maximum string length, which bounds
        // activeId.
        @Override public FormationCoreSnapshotS2C decode(@Nonnull RegistryFriendlyByteBuf buf) { return new FormationCoreSnapshotS2C(buf.readBlockPos(), buf.readUtf(), buf.readFloat(), buf.readVarInt()); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull FormationCoreSnapshotS2C pkt) { buf.writeBlockPos(pkt.pos()); buf.writeUtf(pkt.activeId()); buf.writeFloat(pkt.envBonus()); buf.writeVarInt(pkt.radius()); }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(FormationCoreSnapshotS2C pkt, IPayloadContext ctx) {
        // Opens the screen from the main client thread; the arguments 0f, 0f, 0f, 0f, 1f and null
        // are the same on every call.
        ctx.enqueueWork(() -> FormationCoreScreen.openSnapshot(pkt.pos(), pkt.activeId(), pkt.envBonus(), 0f, 0f, 0f, 0f, 1f, pkt.radius(), null));
    }
}
