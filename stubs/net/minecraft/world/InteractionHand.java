// Stand-in for the host (Minecraft/NeoForge): the two hands.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
