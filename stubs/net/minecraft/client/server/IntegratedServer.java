// Stand-in for the host (Minecraft/NeoForge): the server running inside the client for a single-player world.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    private final GameProfile singleplayerProfile;

    public IntegratedServer(GameProfile singleplayerProfile) { this.singleplayerProfile = singleplayerProfile; }

    /** The profile of the player who hosts the world. */
    public GameProfile getSingleplayerProfile() { return singleplayerProfile; }
}
