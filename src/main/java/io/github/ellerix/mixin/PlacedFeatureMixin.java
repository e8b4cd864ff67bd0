/*
 * Intercepts each placed feature at the start of placeWithBiomeCheck and asks the runtime's
 * feature filter whether that feature may run in the current dimension, identified by its
 * placed-feature registry id. A rejection returns false before vanilla code runs, so the feature
 * places nothing.
 */
package io.github.ellerix.mixin;

import io.github.ellerix.ElleRixRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Filters placed-feature dispatch before the feature writes blocks or entities. */
@Mixin(PlacedFeature.class)
public class PlacedFeatureMixin {
    /** Short-circuits placement before block, structure, or entity writes. */
    @Inject(
            method = "placeWithBiomeCheck",
            at = @At("HEAD"),
            cancellable = true
    )
    private void ellerix$filterFeature(
            WorldGenLevel level,
            ChunkGenerator chunkGenerator,
            RandomSource random,
            BlockPos pos,
            CallbackInfoReturnable<Boolean> cir
    ) {
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) {
            return;
        }

        // The double cast is how a mixin reaches the target instance, since the mixin class is not
        // a PlacedFeature at compile time.
        PlacedFeature self = (PlacedFeature) (Object) this;
        // The worldgen level exposes its owning server level, which supplies both the registries
        // and the dimension key.
        ServerLevel serverLevel = level.getLevel();
        ResourceLocation id = serverLevel.registryAccess().registryOrThrow(Registries.PLACED_FEATURE).getKey(self);
        // A feature with no registry key gives a null id, which skips filtering so it places as
        // vanilla would.
        if (id != null && !runtime.featureFilter().allow(serverLevel.dimension(), id)) {
            cir.setReturnValue(false);
        }
    }
}
