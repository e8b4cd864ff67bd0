// Stand-in for NeoForge's net.neoforged.neoforge.data.event.GatherDataEvent: runs the mod's data providers into a folder.
package net.neoforged.neoforge.data.event;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonElement;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class GatherDataEvent extends Event implements IModBusEvent {
    private final Path outputDir;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final List<DataProvider> providers = new ArrayList<>();

    public GatherDataEvent(Path outputDir, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        this.outputDir = outputDir;
        this.lookupProvider = lookupProvider;
    }

    public CompletableFuture<HolderLookup.Provider> getLookupProvider() {
        return lookupProvider;
    }

    public <T extends DataProvider> T createProvider(DataProvider.Factory<T> factory) {
        T provider = factory.create(new PackOutput(outputDir));
        providers.add(provider);
        return provider;
    }

    /** Adds a provider that writes every object the builder's bootstraps register as datapack JSON. */
    public void createDatapackRegistryObjects(RegistrySetBuilder registrySet) {
        providers.add(new DataProvider() {
            @Override
            public CompletableFuture<?> run(CachedOutput output) {
                List<CompletableFuture<?>> writes = new ArrayList<>();
                registrySet.build(lookupProvider.join()).registries()
                        .forEach(registry -> writes.addAll(writeRegistry(output, registry)));
                return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
            }

            @Override
            public String getName() {
                return "Registries";
            }
        });
    }

    /** Host: runs every created provider in creation order, failing on the first error. */
    public void runProviders() {
        for (DataProvider provider : providers) {
            provider.run(CachedOutput.NO_CACHE).join();
        }
    }

    private <T> List<CompletableFuture<?>> writeRegistry(CachedOutput output, Registry<T> registry) {
        ResourceLocation registryId = registry.key().location();
        String directory = registryId.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE)
                ? registryId.getPath() : registryId.getNamespace() + "/" + registryId.getPath();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        for (Map.Entry<ResourceKey<T>, T> entry : registry.entrySet()) {
            ResourceLocation id = entry.getKey().location();
            Path path = outputDir.resolve("data").resolve(id.getNamespace()).resolve(directory)
                    .resolve(id.getPath() + ".json");
            writes.add(DataProvider.saveStable(output, toJson(entry.getValue()), path));
        }
        return writes;
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof DimensionType type) {
            return type.toJson();
        }
        if (value instanceof MultiNoiseBiomeSourceParameterList list) {
            return list.toJson();
        }
        // Only these two types can be written here; NeoForge's registry provider encodes entries
        // of any datapack registry through that registry's codec.
        throw new IllegalStateException("No datapack JSON encoding for " + value.getClass().getName());
    }
}
