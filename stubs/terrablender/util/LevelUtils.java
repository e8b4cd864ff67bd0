// Stand-in for TerraBlender's terrablender.util.LevelUtils: compile-only mixin target (no biome logic).
package terrablender.util;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;

public final class LevelUtils {
    private LevelUtils() {
    }

    /**
     * This stub does nothing, unlike TerraBlender, which sets up region biomes here.
     */
    public static void initializeBiomes(RegistryAccess registryAccess, Holder<DimensionType> dimensionType,
            ResourceKey<LevelStem> levelResourceKey, ChunkGenerator chunkGenerator, long seed) {
    }
}
