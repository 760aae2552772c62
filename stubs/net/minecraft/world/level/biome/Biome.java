// Stand-in for the host (Minecraft/NeoForge): a biome (identified through its registry key).
package net.minecraft.world.level.biome;

public final class Biome {}
