package io.github.ellerix.runtime;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

/**
 * Exposes a noise biome source's biome parameter list so it can be read and replaced.
 */
public interface RewritableBiomePalette {

    Climate.ParameterList<Holder<Biome>> ellerix$palette();

    /**
     * Replaces the whole parameter list; later reads through the getter return the new one.
     */
    void ellerix$setPalette(Climate.ParameterList<Holder<Biome>> palette);
}
