package io.github.ellerix.rules;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;

/**
 * A {@link BiomeResolver} that answers with the delegate's biome unless the
 * biome rule denies it, in which case the fallback biome is returned.
 *
 * <p>Only denied ids are redirected; every permitted id answers exactly as the
 * delegate does.
 */
public final class BiomeSubstitution implements BiomeResolver {

    private final BiomeResolver delegate;
    private final CategoryRule rule;
    private final Holder<Biome> fallback;

    public BiomeSubstitution(
            final BiomeResolver delegate,
            final CategoryRule rule,
            final Holder<Biome> fallback
    ) {
        this.delegate = Objects.requireNonNull(delegate, "delegate");
        this.rule = Objects.requireNonNull(rule, "rule");
        this.fallback = Objects.requireNonNull(fallback, "fallback");
        // This runs after the null checks, so rule.category() never sees a null rule. Passing the
        // structure rule, for example, fails at construction instead of filtering biomes by
        // structure ids.
        if (rule.category() != ContentCategory.BIOME) {
            throw new IllegalArgumentException(
                    "BiomeSubstitution needs the biome rule, got '" + rule.category().configKey() + "'");
        }
    }

    @Override
    public Holder<Biome> getNoiseBiome(final int quartX, final int quartY, final int quartZ, final Climate.Sampler sampler) {
        // The quart coordinates and the sampler pass through unchanged; only the returned holder
        // is filtered.
        return substituteIfDenied(delegate.getNoiseBiome(quartX, quartY, quartZ, sampler));
    }

    /** Returns {@code answer} if the biome rule allows it, otherwise the fallback. */
    public Holder<Biome> substituteIfDenied(final Holder<Biome> answer) {
        // The fallback is returned even if the rule would deny it.
        return allows(answer) ? answer : fallback;
    }

    /**
     * Keeps a biome only if the rule permits it.
     *
     * <p>The fallback's own id is not consulted against the rule. A biome with no
     * resolvable id is treated as allowed.
     */
    private boolean allows(final Holder<Biome> biome) {
        // A direct holder has no key, so it passes unchecked instead of being replaced.
        final ResourceKey<Biome> key = biome.unwrapKey().orElse(null);
        return key == null || RuleEngine.allows(rule, key.location());
    }

}
