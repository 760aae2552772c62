// Stand-in for the host (Minecraft/NeoForge): marker for hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {}
