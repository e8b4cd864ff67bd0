/*
 * Adds four datapack registry entries during data generation through one RegistrySetBuilder. The
 * builder has two bootstraps. The dimension type bootstrap waits on the vanilla lookup handed in
 * by the event and registers the vanilla overworld and nether DimensionType objects under the
 * ellerix keys. The parameter list bootstrap builds overworld and nether multi-noise lists from
 * their presets against the biome lookup of the set being built. The keys are public constants, so
 * code outside this class can name these entries.
 */
package io.github.ellerix.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * Generates dimension types and biome parameter lists in the ellerix namespace that copy
 * the vanilla overworld and nether ones.
 */
public final class DimensionTemplateDatapackProvider {
    public static final ResourceKey<DimensionType> ALL_OVERWORLD_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            id("all_overworld_type")
    );
    public static final ResourceKey<DimensionType> ALL_NETHER_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            id("all_nether_type")
    );
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> ALL_OVERWORLD_BIOMES = ResourceKey.create(
            Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST,
            id("all_overworld_biomes")
    );
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> ALL_NETHER_BIOMES = ResourceKey.create(
            Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST,
            id("all_nether_biomes")
    );

    private DimensionTemplateDatapackProvider() {
    }

    public static void onGatherData(GatherDataEvent event) {
        // getLookupProvider supplies the vanilla registries as a future; it is passed through so
        // the dimension type bootstrap can read vanilla values.
        event.createDatapackRegistryObjects(buildRegistries(event.getLookupProvider()));
    }

    /**
     * Only describes the registries; nothing is registered until the builder is run.
     */
    static RegistrySetBuilder buildRegistries(CompletableFuture<HolderLookup.Provider> vanillaLookup) {
        return new RegistrySetBuilder()
                .add(Registries.DIMENSION_TYPE, context -> bootstrapDimensionTypes(context, vanillaLookup))
                .add(
                        Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST,
                        DimensionTemplateDatapackProvider::bootstrapBiomeParameterLists
                );
    }

    private static void bootstrapDimensionTypes(
            BootstrapContext<DimensionType> context,
            CompletableFuture<HolderLookup.Provider> vanillaLookup
    ) {
        // join blocks until the vanilla lookup is ready, because the bootstrap must register
        // synchronously; getOrThrow throws if the vanilla dimension type key is absent.
        var vanillaTypes = vanillaLookup.join().lookupOrThrow(Registries.DIMENSION_TYPE);
        // value() unwraps the holder, so the vanilla DimensionType object itself is registered
        // under the ellerix key and both keys carry the same settings.
        context.register(ALL_OVERWORLD_TYPE, vanillaTypes.getOrThrow(BuiltinDimensionTypes.OVERWORLD).value());
        context.register(ALL_NETHER_TYPE, vanillaTypes.getOrThrow(BuiltinDimensionTypes.NETHER).value());
    }

    private static void bootstrapBiomeParameterLists(BootstrapContext<MultiNoiseBiomeSourceParameterList> context) {
        // The presets resolve biomes through this getter, so the lists refer to biome holders in
        // the registry set being built.
        HolderGetter<Biome> biomes = context.lookup(Registries.BIOME);
        context.register(
                ALL_OVERWORLD_BIOMES,
                new MultiNoiseBiomeSourceParameterList(MultiNoiseBiomeSourceParameterList.Preset.OVERWORLD, biomes)
        );
        context.register(
                ALL_NETHER_BIOMES,
                new MultiNoiseBiomeSourceParameterList(MultiNoiseBiomeSourceParameterList.Preset.NETHER, biomes)
        );
    }

    private static ResourceLocation id(String path) {
        // All four keys share the ellerix namespace, with the path supplied per key.
        return ResourceLocation.fromNamespaceAndPath("ellerix", path);
    }
}
