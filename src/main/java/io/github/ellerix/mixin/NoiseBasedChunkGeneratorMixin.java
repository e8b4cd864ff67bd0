package io.github.ellerix.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import io.github.ellerix.ElleRixRuntime;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Filters the biome carvers applyCarvers runs over each chunk. */
@Mixin(NoiseBasedChunkGenerator.class)
public class NoiseBasedChunkGeneratorMixin {
    /**
     * A denied carver reports no start chunk, so it does not carve. isStartChunk has already drawn
     * from the random, so the allowed carvers carve exactly as they would without the filter.
     */
    @ModifyExpressionValue(
            method = "applyCarvers",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/levelgen/carver/ConfiguredWorldCarver;isStartChunk(Lnet/minecraft/util/RandomSource;)Z"
            )
    )
    private boolean ellerix$skipDeniedCarver(
            final boolean startChunk,
            @Local final Holder<ConfiguredWorldCarver<?>> carver) {
        if (!startChunk) return false;
        final ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) return true;
        // Set by ChunkStatusTasksMixin around generateCarvers; outside that scope nothing is
        // filtered.
        final ResourceKey<Level> dimension = ElleRixRuntime.currentDimensionOrNull();
        if (dimension == null) return true;
        // Carvers without a registry key always run.
        final ResourceLocation id = carver.unwrapKey().map(ResourceKey::location).orElse(null);
        return id == null || runtime.carverFilter().allow(dimension, id);
    }
}
