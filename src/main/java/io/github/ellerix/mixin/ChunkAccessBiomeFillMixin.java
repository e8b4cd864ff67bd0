/*
 * Swaps the biome resolver at the start of ChunkAccess.fillBiomesFromNoise for whatever
 * BiomeSubstitutions.substitute returns, so chunk biome filling samples through that resolver.
 */
package io.github.ellerix.mixin;

import io.github.ellerix.runtime.BiomeSubstitutions;

import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ChunkAccess.class)
public class ChunkAccessBiomeFillMixin {

    @ModifyVariable(
            method = "fillBiomesFromNoise",
            at = @At("HEAD"),
            argsOnly = true)
    private BiomeResolver ellerix$substituteDeniedBiomes(
            final BiomeResolver resolver) {
        return BiomeSubstitutions.substitute(resolver);
    }
}
