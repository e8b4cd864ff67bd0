// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: a small working replacement.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private final Supplier<? extends T> factory;
    private T value;

    DeferredHolder(ResourceKey<R> key, Supplier<? extends T> factory) {
        this.key = key;
        this.factory = factory;
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    /** The registered value; the stand-in creates it from the registration supplier on first use. */
    @Override
    public synchronized T value() {
        if (value == null) {
            value = factory.get();
        }
        return value;
    }

    @Override
    public T get() {
        return value();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
