// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.ChunkAccess: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;

public abstract class ChunkAccess {
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
    }
}
