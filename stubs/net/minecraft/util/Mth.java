// Stand-in for the host (Minecraft/NeoForge): small math helpers.
package net.minecraft.util;

/**
 * Offers only floor and clamp from the game's helpers.
 */
public final class Mth {
    private Mth() { }

    public static int floor(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int floor(float v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
}
