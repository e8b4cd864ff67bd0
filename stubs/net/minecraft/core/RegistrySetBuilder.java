// Stand-in for Minecraft 1.21.1's RegistrySetBuilder: a small working replacement that records and runs bootstraps (no game logic).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;

public class RegistrySetBuilder {
    private final List<Entry<?>> entries = new ArrayList<>();

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        entries.add(new Entry<>(key, bootstrap));
        return this;
    }

    /** Host API: runs every recorded bootstrap in order into fresh registries; lookups fall back to {@code lookup}. */
    public RegistryAccess.Frozen build(HolderLookup.Provider lookup) {
        List<MappedRegistry<?>> built = new ArrayList<>();
        HolderLookup.Provider context = new HolderLookup.Provider() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                // A bootstrap sees only registries built earlier in this call, plus the fallback
                // lookup. So getOrThrow on an entry not yet registered throws here, while
                // vanilla's builder hands out references that are bound later.
                for (MappedRegistry<?> registry : built) {
                    if (registry.key().equals(key)) {
                        return Optional.of(((Registry<T>) registry).asLookup());
                    }
                }
                return lookup.lookup(key);
            }
        };
        for (Entry<?> entry : entries) {
            built.add(entry.run(context));
        }
        return new RegistryAccess.ImmutableRegistryAccess(built);
    }

    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }

    private record Entry<T>(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        MappedRegistry<T> run(HolderLookup.Provider lookup) {
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            bootstrap.run(new BootstrapContext<>() {
                @Override
                public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
                    return registry.register(entryKey, value);
                }

                @Override
                public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> registryKey) {
                    return lookup.lookupOrThrow(registryKey);
                }
            });
            return registry;
        }
    }
}
