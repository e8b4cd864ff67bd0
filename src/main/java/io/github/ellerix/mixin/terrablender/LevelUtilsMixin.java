/*
 * Wraps TerraBlender's biome initialization so palette handling knows which dimension is being set
 * up. The wrapper arms a missing-scope warning, opens a scope keyed by the level stem id and runs
 * the original. While that scope is open, the argument modifier rewrites the deferred biome list,
 * and coverage is reported after the original returns. The scope is closed in finally, even if
 * initialization throws.
 */
package io.github.ellerix.mixin.terrablender;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.github.ellerix.compat.terrablender.TerraBlenderPalette;
import io.github.ellerix.compat.terrablender.TerraBlenderPaletteScope;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

import terrablender.util.LevelUtils;

/** Scopes TerraBlender biome initialization to the dimension being initialized. */
@Mixin(LevelUtils.class)
public class LevelUtilsMixin {
    @WrapMethod(method = "initializeBiomes")
    private static void ellerix$scopeDimensionInitialization(
            RegistryAccess registries,
            Holder<DimensionType> dimensionType,
            ResourceKey<LevelStem> stemKey,
            ChunkGenerator chunkGenerator,
            long seed,
            Operation<Void> original
    ) {
        TerraBlenderPalette.armMissingScopeWarning();
        // The scope must be entered before original.call so that the rewrite below, which runs
        // inside the call, sees this dimension.
        TerraBlenderPaletteScope.enter(stemKey.location());
        try {
            original.call(registries, dimensionType, stemKey, chunkGenerator, seed);
            // Reported only after a normal return; an exception skips the report but still exits
            // the scope.
            TerraBlenderPalette.reportCoverage();
        } finally {
            TerraBlenderPaletteScope.exit();
        }
    }

    /**
     * The regions' biomes that initializeBiomes appends to the biome source's deferred list; runs
     * inside the scope opened above.
     */
    @ModifyArg(
            method = "initializeBiomes",
            at = @At(
                    value = "INVOKE",
                    target = "Lterrablender/worldgen/IExtendedBiomeSource;appendDeferredBiomesList(Ljava/util/List;)V"
            )
    )
    private static List<Holder<Biome>> ellerix$rewriteDeferredBiomes(List<Holder<Biome>> deferred) {
        // The returned list is what TerraBlender appends, so this decides which region biomes the
        // biome source receives.
        return TerraBlenderPalette.rewriteDeferredBiomes(deferred);
    }
}
