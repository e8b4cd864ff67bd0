// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.MultiNoiseBiomeSource: a small working replacement (no game logic).
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

/** A biome source over a climate palette given directly or through a parameter-list preset. */
public class MultiNoiseBiomeSource extends BiomeSource {
    @Nullable
    private final Climate.ParameterList<Holder<Biome>> directParameters;
    @Nullable
    private final Holder<MultiNoiseBiomeSourceParameterList> presetParameters;

    private MultiNoiseBiomeSource(@Nullable Climate.ParameterList<Holder<Biome>> direct,
            @Nullable Holder<MultiNoiseBiomeSourceParameterList> preset) {
        this.directParameters = direct;
        this.presetParameters = preset;
    }

    public static MultiNoiseBiomeSource createFromList(Climate.ParameterList<Holder<Biome>> parameters) {
        return new MultiNoiseBiomeSource(parameters, null);
    }

    public static MultiNoiseBiomeSource createFromPreset(Holder<MultiNoiseBiomeSourceParameterList> parameters) {
        return new MultiNoiseBiomeSource(null, parameters);
    }

    public Climate.ParameterList<Holder<Biome>> parameters() {
        return directParameters != null ? directParameters : presetParameters.value().parameters();
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return parameters().values().stream().map(Pair::getSecond);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return parameters().findValue(sampler.sample(x, y, z));
    }
}
