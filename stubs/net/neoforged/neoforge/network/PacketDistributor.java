// Stand-in for the host (Minecraft/NeoForge): sends payloads in-process: each is encoded with its registered codec, decoded from the bytes
// and handed to the registered handler of the receiving side.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** One delivered payload: the receiving player (null = the server) and the decoded payload. */
    public record Sent(@Nullable UUID to, CustomPacketPayload payload) {}

    /** Every delivered payload, oldest first. */
    public static final List<Sent> LOG = Collections.synchronizedList(new ArrayList<>());

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (mc == null || mc.player == null || server == null) throw new IllegalStateException("Not connected to a server");
        ServerPlayer sender = server.getPlayerList().getPlayer(mc.player.getUUID());
        if (sender == null) throw new IllegalStateException("No server player for " + mc.player.getUUID());
        deliver(true, null, sender, payload);
        for (CustomPacketPayload p : more) deliver(true, null, sender, p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        Minecraft mc = Minecraft.getInstance();
        // Only the host's one client is connected; payloads to other players are encoded, logged and dropped.
        Player receiver = mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID()) ? mc.player : null;
        deliver(false, player.getUUID(), receiver, payload);
        for (CustomPacketPayload p : more) deliver(false, player.getUUID(), receiver, p);
    }

    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z,
                                         double radius, CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer p : List.copyOf(level.players())) {
            // A player exactly at the radius still receives here, while Minecraft's own broadcast
            // sends only to those strictly closer.
            if (p == excluded || p.distanceToSqr(x, y, z) > radius * radius) continue;
            sendToPlayer(p, payload, more);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(boolean toServer, @Nullable UUID to, @Nullable Player receiver, CustomPacketPayload payload) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.lookup(payload.type().id());
        if (reg == null || reg.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + (toServer ? "play to server" : "play to client"));
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        RegistryFriendlyByteBuf buf = server != null ? new RegistryFriendlyByteBuf(server.registryAccess()) : new RegistryFriendlyByteBuf();
        ((StreamCodec) reg.codec()).encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) ((StreamCodec) reg.codec()).decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        LOG.add(new Sent(to, decoded));
        if (receiver == null) return;
        IPayloadContext ctx = new IPayloadContext() {
            @Override public Player player() { return receiver; }
            @Override public void enqueueWork(Runnable task) { task.run(); }
        };
        // As on a real connection, a failing handler does not throw back into the sender.
        try {
            reg.handler().handle(decoded, ctx);
        } catch (RuntimeException e) {
            System.err.println("[Host] handler of " + payload.type().id() + " failed: " + e);
            e.printStackTrace();
        }
    }
}
