// Stand-in for the host (Minecraft/NeoForge): the loader's handle on one loaded mod.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) { this.modId = modId; }

    /**
     * Here a config is only added to a list, and a second config of the same type is refused;
     * NeoForge's container instead hands it to its config tracker, which loads and saves the file.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        for (ModConfig c : configs) if (c.type() == type) throw new IllegalStateException("Config of type " + type + " already registered for " + modId);
        configs.add(new ModConfig(type, spec, modId));
    }
}
