// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.BiomeResolver: a small working replacement (no game logic).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

@FunctionalInterface
public interface BiomeResolver {
    Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
