// Stand-in for the host (Minecraft/NeoForge): a connected player on the server; messages it receives are recorded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** Text of every chat and action-bar message sent to this player, in order. */
    public final List<String> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        setPos(0.5, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level; }

    public void sendSystemMessage(Component msg) { messages.add(msg.getString()); }
    /** overlay=true is the action bar. */
    public void displayClientMessage(Component msg, boolean overlay) { messages.add(msg.getString()); }

    /** Moves the player, across dimensions when the level differs. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target != level) { level.removeEntity(this); level = target; target.addFreshEntity(this); }
        moveTo(x, y, z, yRot, xRot);
    }
}
