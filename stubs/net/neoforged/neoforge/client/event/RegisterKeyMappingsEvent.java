// Stand-in for the host (Minecraft/NeoForge): mod-bus event collecting the mod's key mappings into the options.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) { this.options = options; }

    public void register(KeyMapping key) {
        // The null and duplicate-name checks are stub-only; NeoForge's register just appends the
        // key.
        if (key == null) throw new NullPointerException("key");
        for (KeyMapping k : options.keyMappings) if (k.getName().equals(key.getName())) throw new IllegalArgumentException("Duplicate key mapping " + key.getName());
        options.keyMappings = java.util.Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        options.keyMappings[options.keyMappings.length - 1] = key;
    }
}
