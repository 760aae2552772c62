// Stand-in for the host (Minecraft/NeoForge): a registered config file of a mod.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(ModConfig.Type type, ModConfigSpec spec, String modId) {
    public enum Type { COMMON, CLIENT, SERVER }
}
