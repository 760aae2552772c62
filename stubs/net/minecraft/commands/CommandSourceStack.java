// Stand-in for the host (Minecraft/NeoForge): who runs a command (a player or the server console); records the replies.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    public static final int CONSOLE_PERMISSION_LEVEL = 4;
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final List<String> replies = new ArrayList<>();

    /** A player source: permission checks go to the player's own permission level. */
    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
        this.server = player.getServer();
    }

    /** The server console: permission level 4. */
    public CommandSourceStack(MinecraftServer server) {
        this.player = null;
        this.server = server;
    }

    public boolean hasPermission(int level) { return player != null ? player.hasPermissions(level) : level <= CONSOLE_PERMISSION_LEVEL; }

    @Nullable public ServerPlayer getPlayer() { return player; }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return player != null ? player.serverLevel() : server.overworld(); }
    private String getTextName() { return player != null ? player.getName().getString() : "Server"; }

    /** Reply to this source; with broadcastToAdmins, other online players of permission level 2+ get "[name: text]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component msg = message.get();
        replies.add(msg.getString());
        if (!broadcastToAdmins || server == null) return;
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != player && other.hasPermissions(2)) other.sendSystemMessage(Component.literal("[" + getTextName() + ": " + msg.getString() + "]"));
        }
    }

    public void sendFailure(Component message) {
        replies.add(message.getString());
    }

    /** Every reply line (successes and failures) in order. */
    public List<String> getReplies() { return Collections.unmodifiableList(replies); }
}
