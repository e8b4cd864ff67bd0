// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.TheEndBiomeSource: a small working replacement (no game logic).
package net.minecraft.world.level.biome;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The five vanilla End biomes, resolved from the biome registry when first asked for. */
public class TheEndBiomeSource extends BiomeSource {
    private final HolderGetter<Biome> biomes;

    public TheEndBiomeSource(HolderGetter<Biome> biomes) {
        this.biomes = biomes;
    }

    private Holder<Biome> biome(String path) {
        return biomes.getOrThrow(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(path)));
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return Stream.of("the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens").map(this::biome);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        if ((long) (x >> 2) * (x >> 2) + (long) (z >> 2) * (z >> 2) <= 4096L) {
            return biome("the_end");
        }
        // Erosion is sampled at the quart position itself; the game reads it at the centre block
        // of the chunk, so every position in a chunk shares one outcome.
        long erosion = sampler.sample(x, y, z).erosion();
        if (erosion > Climate.quantizeCoord(0.25F)) {
            return biome("end_highlands");
        } else if (erosion >= Climate.quantizeCoord(-0.0625F)) {
            return biome("end_midlands");
        }
        return biome(erosion < Climate.quantizeCoord(-0.21875F) ? "small_end_islands" : "end_barrens");
    }
}
