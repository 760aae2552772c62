// Stand-in for the host (Minecraft/NeoForge): mod-bus event during which registry entries are created; each goes
// straight into the host's registry of that key.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id, Supplier<T> value) {
        Registry.register(BuiltInRegistries.getOrCreate(registryKey), id, value.get());
    }
}
