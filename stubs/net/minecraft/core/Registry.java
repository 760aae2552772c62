// Stand-in for the host (Minecraft/NeoForge): id <-> value registry (see MappedRegistry).
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends HolderLookup<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    ResourceLocation getKey(T value);
    T get(ResourceLocation id);
    Set<ResourceLocation> keySet();
    /**
     * Registration sits on Registry itself here; the game puts it on WritableRegistry.
     */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    default T get(ResourceKey<T> key) { return key == null ? null : get(key.location()); }
    default boolean containsKey(ResourceLocation id) { return keySet().contains(id); }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(ResourceKey.create(registry.key(), id), value);
        return value;
    }
}
