// Stand-in for the host (Minecraft/NeoForge): what a particle send names.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
