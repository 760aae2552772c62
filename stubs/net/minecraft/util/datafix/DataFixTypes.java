// Stand-in for the host (Minecraft/NeoForge): data-fixer category of saved data (no fixing is done here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
