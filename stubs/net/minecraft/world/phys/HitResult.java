// Stand-in for the host (Minecraft/NeoForge): result of a ray trace.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }
    public abstract Type getType();
}
