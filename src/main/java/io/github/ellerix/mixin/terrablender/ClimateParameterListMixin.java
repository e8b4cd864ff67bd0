package io.github.ellerix.mixin.terrablender;

import com.mojang.datafixers.util.Pair;

import io.github.ellerix.compat.terrablender.TerraBlenderPalette;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Rewrites the region palettes TerraBlender merges into a multi-noise parameter list.
 *
 * <p>initializeForTerraBlender is added to Climate.ParameterList by TerraBlender's own mixin, so
 * this one must apply after it: injecting into a merged method needs a higher priority than the
 * mixin that merged it (TerraBlender's keep the default 1000).</p>
 */
@Mixin(value = Climate.ParameterList.class, priority = 1500)
public class ClimateParameterListMixin {
    /**
     * Each region's biome entries, as LevelUtils.initializeBiomes has them built into that
     * region's search tree; the dimension comes from the scope LevelUtilsMixin opens.
     */
    @ModifyArg(
            method = "initializeForTerraBlender",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/biome/Climate$RTree;create(Ljava/util/List;)Lnet/minecraft/world/level/biome/Climate$RTree;"
            )
    )
    private List<Pair<Climate.ParameterPoint, Holder<Biome>>> ellerix$rewriteMergedPalette(
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> merged) {
        // Only biome lists reach this: TerraBlender initializes the parameter lists of multi-noise
        // biome sources alone.
        return TerraBlenderPalette.rewriteMerged(merged);
    }
}
