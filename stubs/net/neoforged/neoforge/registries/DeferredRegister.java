// Stand-in for the host (Minecraft/NeoForge): collects a mod's registry entries and creates them when the host posts RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final List<DeferredHolder<T, ? extends T>> entries = new ArrayList<>();
    private boolean registeredOnBus;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey; this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    /**
     * Unlike NeoForge, this stub doesn't reject entries added after RegisterEvent fires.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modid, name);
        for (DeferredHolder<T, ? extends T> h : entries) if (h.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        DeferredHolder<T, I> holder = new DeferredHolder<>(registryKey, id, sup);
        entries.add(holder);
        return holder;
    }

    public void register(IEventBus modBus) {
        if (registeredOnBus) throw new IllegalStateException("DeferredRegister for " + modid + " already registered on a bus");
        registeredOnBus = true;
        modBus.addListener(RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        // Unlike NeoForge, which checks the event's registry key, this stub registers every entry
        // on each event.
        for (DeferredHolder<T, ? extends T> h : entries) event.register(registryKey, h.getId(), h::get);
    }
}
