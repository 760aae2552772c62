/*
 * Pushes the server's serialized cultivation attachment to the owning client and applies it there.
 * The codec writes the NBT compound, then the sequence number. On the client main thread, handle
 * drops the packet when there is no local player or no data. It then checks any non-negative
 * sequence against the CULTIVATION domain of GuiDomainSeqClientState, and finally overwrites the
 * local attachment through deserializeNBT.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.client.GuiDomainSeqClientState;
import com.syrobex.inheritance.registry.ModAttachments;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server sends the player's serialized cultivation data; seq -1 means no stale check. */
public record CultivationSyncS2C(CompoundTag data, long seq) implements CustomPacketPayload {
    public static final Type<CultivationSyncS2C> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "cultivation_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CultivationSyncS2C> STREAM_CODEC = new StreamCodec<>() {
        // readNbt can return null, and handle then ignores the packet instead of deserializing.
        @Override public CultivationSyncS2C decode(@Nonnull RegistryFriendlyByteBuf buf) { return new CultivationSyncS2C(buf.readNbt(), buf.readLong()); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull CultivationSyncS2C pkt) { buf.writeNbt(pkt.data()); buf.writeLong(pkt.seq()); }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(CultivationSyncS2C pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var player = Minecraft.getInstance().player;
            // A packet that arrives before the local player exists is discarded, not held for
            // later.
            if (player == null || pkt.data() == null) return;
            // A negative seq skips the check; for example, seq -1 is applied regardless of order,
            // while seq 5 is applied only if accept admits it for the domain.
            if (pkt.seq() >= 0 && !GuiDomainSeqClientState.accept(GuiDomainSeqClientState.Domain.CULTIVATION.ordinal(), pkt.seq())) return;
            // Deserializes into the existing attachment in place, and uses the level's registry
            // access for registry-backed values.
            player.getData(ModAttachments.CULTIVATION.get()).deserializeNBT(player.level().registryAccess(), pkt.data());
        });
    }
}
