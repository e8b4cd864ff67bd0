/*
 * Gives MultiNoiseBiomeSource a replaceable biome palette through RewritableBiomePalette.
 * ellerix$setPalette stores an override. While the override is non-null, the parameters method
 * returns it from its head, and ellerix$palette returns it as well. With no override,
 * ellerix$palette resolves the original parameters, which are either an inline list or a holder of
 * a parameter list.
 */
package io.github.ellerix.mixin;

import com.mojang.datafixers.util.Either;

import io.github.ellerix.runtime.RewritableBiomePalette;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the biome palette of a multi-noise biome source be replaced; once a
 * rewritten palette is set, it is returned in place of the original parameters.
 */
@Mixin(MultiNoiseBiomeSource.class)
public abstract class MultiNoiseBiomeSourcePaletteMixin implements RewritableBiomePalette {

    @Shadow @Final
    private Either<Climate.ParameterList<Holder<Biome>>,
            Holder<MultiNoiseBiomeSourceParameterList>> parameters;

    /**
     * Null means no override. Setting null again makes both readers use the original parameters.
     */
    @Unique
    private Climate.ParameterList<Holder<Biome>> ellerix$rewritten;

    @Inject(method = "parameters", at = @At("HEAD"), cancellable = true)
    private void ellerix$useRewrittenPalette(
            final CallbackInfoReturnable<Climate.ParameterList<Holder<Biome>>> cir) {
        if (this.ellerix$rewritten != null) {
            cir.setReturnValue(this.ellerix$rewritten);
        }
    }

    @Override
    public Climate.ParameterList<Holder<Biome>> ellerix$palette() {
        if (this.ellerix$rewritten != null) {
            return this.ellerix$rewritten;
        }
        // Either.map takes an inline list as is, or reads the list from the holder's value. For
        // example, a source built from a parameter-list holder yields that holder's parameters.
        return this.parameters.map(list -> list,
                holder -> holder.value().parameters());
    }

    @Override
    public void ellerix$setPalette(final Climate.ParameterList<Holder<Biome>> palette) {
        this.ellerix$rewritten = palette;
    }
}
