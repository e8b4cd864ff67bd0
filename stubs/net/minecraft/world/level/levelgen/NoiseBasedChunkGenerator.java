// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator: a small working replacement (no game logic).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public NoiseBasedChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }
}
