// Stand-in for the host (Minecraft/NeoForge): the one in-process set of registries (created on first use).
package net.minecraft.core.registries;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() { }

    private static final Map<ResourceKey<?>, Registry<?>> ALL = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new MappedRegistry<>(key));
    }

    public static final Registry<Item> ITEM = getOrCreate(Registries.ITEM);
    public static final Registry<Block> BLOCK = getOrCreate(Registries.BLOCK);

    /** Registry access over all registries above; a registry key never seen before gets an empty registry. */
    public static final RegistryAccess ACCESS = new RegistryAccess() {
        @SuppressWarnings("unchecked")
        @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.of((Registry<E>) getOrCreate((ResourceKey<? extends Registry<Object>>) (ResourceKey<?>) key));
        }
    };
}
