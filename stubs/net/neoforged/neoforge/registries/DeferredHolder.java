// Stand-in for the host (Minecraft/NeoForge): a registry entry whose value is created when registration runs (or on first use).
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id, Supplier<? extends T> factory) {
        this.registryKey = registryKey; this.id = id; this.factory = factory;
    }

    @Override
    public synchronized T get() {
        // Builds on first read at any time; NeoForge's DeferredHolder throws if read before its
        // entry is registered.
        if (value == null) {
            value = factory.get();
            if (value == null) throw new IllegalStateException("Registry entry " + id + " supplied null");
        }
        return value;
    }

    public ResourceLocation getId() { return id; }

    @Override public String toString() { return "DeferredHolder[" + registryKey.location() + " / " + id + "]"; }
}
