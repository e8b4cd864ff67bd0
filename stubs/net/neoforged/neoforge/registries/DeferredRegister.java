// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister: records entries (no registry machinery).
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final List<DeferredHolder<T, ? extends T>> entries = new ArrayList<>();
    private IEventBus bus;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        for (DeferredHolder<T, ? extends T> entry : entries) {
            if (entry.getKey().location().equals(id)) {
                throw new IllegalArgumentException("Duplicate registration " + name);
            }
        }
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceKey.create(registryKey, id), supplier);
        entries.add(holder);
        return holder;
    }

    /**
     * This stub only stores the bus and rejects a second one. NeoForge's version also attaches the
     * listeners that put the entries into their registry.
     */
    public void register(IEventBus bus) {
        if (this.bus != null) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        this.bus = bus;
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
