// Stand-in for the host (Minecraft/NeoForge): the overlay (hurt flash) texture; the host draws no overlay tint.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 0;
}
