/*
 * A client request to set a formation on a formation core block. The codec sends the position,
 * then the id string. On the server, handle runs on the main thread and checks that the sender is
 * a server player within 64 blocks. It then resolves the id in Formations, activates it through
 * FormationCores, sends the dome update and reports to the player. inReach is shared with
 * ApplyFormationAppearanceC2S.
 */
package com.syrobex.inheritance.network.packets;

import com.syrobex.inheritance.formations.FormationCores;
import com.syrobex.inheritance.formations.Formations;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Formation core screen: activate the formation with this id on the core at pos. */
public record ApplyCoreConfigC2S(BlockPos pos, String formationId) implements CustomPacketPayload {
    /** A core can only be configured from within this many blocks. */
    public static final double MAX_CONFIG_DISTANCE = 64.0;
    /**
     * The payload id must match on both sides for the packet to be routed.
     */
    public static final Type<ApplyCoreConfigC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("inheritance", "apply_core_config"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ApplyCoreConfigC2S> STREAM_CODEC = new StreamCodec<>() {
        // decode reads the fields in the same order encode writes them; changing one order
        // requires changing the other.
        @Override public ApplyCoreConfigC2S decode(@Nonnull RegistryFriendlyByteBuf buf) { return new ApplyCoreConfigC2S(buf.readBlockPos(), buf.readUtf()); }
        @Override public void encode(@Nonnull RegistryFriendlyByteBuf buf, @Nonnull ApplyCoreConfigC2S pkt) { buf.writeBlockPos(pkt.pos()); buf.writeUtf(pkt.formationId()); }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ApplyCoreConfigC2S pkt, IPayloadContext ctx) {
        // enqueueWork moves the body onto the main server thread, where level data and the player
        // may be touched.
        ctx.enqueueWork(() -> {
            // Non-player senders and out-of-reach requests stop here. inReach has already sent the
            // "too far" message.
            if (!(ctx.player() instanceof ServerPlayer sp) || !inReach(sp, pkt.pos())) return;
            // Bare ids get the mod's namespace.
            String raw = pkt.formationId().trim();
            // For example, "fire_ward" becomes "inheritance:fire_ward", while "other:fire_ward" is
            // used as given.
            var formation = Formations.get(ResourceLocation.tryParse(raw.contains(":") ? raw : "inheritance:" + raw));
            if (formation == null) { sp.displayClientMessage(Component.literal("Unknown formation: " + raw), false); return; }
            var cores = FormationCores.get(sp.serverLevel());
            // The core stores the formation's canonical id rather than the raw text the client
            // sent.
            cores.activate(pkt.pos(), formation.id().toString());
            // Sends the refreshed core from cores.core(pos) with true as the last argument; the
            // appearance packet passes false there.
            FormationCores.sendDome(sp.serverLevel(), pkt.pos(), cores.core(pkt.pos()), true);
            sp.displayClientMessage(Component.literal("Formation activated: " + formation.display()), false);
        });
    }

    /** Refuses (with a message) a core farther than MAX_CONFIG_DISTANCE from the player. */
    static boolean inReach(ServerPlayer sp, BlockPos pos) {
        // Squared distances avoid a square root. With 64 squared = 4096, a player 60 blocks from
        // the block centre (3600) passes and one 65 blocks away (4225) fails.
        if (pos.distToCenterSqr(sp.getX(), sp.getY(), sp.getZ()) <= MAX_CONFIG_DISTANCE * MAX_CONFIG_DISTANCE) return true;
        sp.displayClientMessage(Component.literal("Too far from the formation core."), false);
        return false;
    }
}
