// Stand-in for the host (Minecraft/NeoForge): tracks the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {}
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Called by the host when its server starts (non-null) and stops (null). */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
