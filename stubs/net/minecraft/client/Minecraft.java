// Stand-in for the host (Minecraft/NeoForge): the client: local player, client level, open screen, options, font.
package net.minecraft.client;

import java.io.File;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    /** Scaled GUI size of the host's window (1280x720 at GUI scale 3). */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public File gameDirectory;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    @Nullable private IntegratedServer singleplayerServer;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public void setScreen(@Nullable Screen newScreen) {
        this.screen = newScreen;
        if (newScreen != null) newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    @Nullable public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public void setSingleplayerServer(@Nullable IntegratedServer server) { this.singleplayerServer = server; }

    public boolean isLocalServer() { return singleplayerServer != null; }
}
