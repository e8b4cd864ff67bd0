package io.github.ellerix.compat.noise;

import io.github.ellerix.ownership.OwnedResource;
import io.github.ellerix.profile.BaseDimension;
import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.validation.ValidationReport;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

/**
 * Selects the noise settings a world set generates with, and refuses a startup whose effective global noise
 * settings the set's feature rules do not permit.
 *
 * <p>{@link #select} always returns the vanilla key: a replaced global noise setting is refused through
 * {@link #validateNoiseSelection} rather than applied.
 */
public final class NoiseOverlayCompat {

    /**
     * The vanilla noise settings key for a base dimension.
     */
    public static ResourceKey<NoiseGeneratorSettings> vanillaNoiseKey(BaseDimension base) {
        // The switch has no default, so a new BaseDimension constant will not compile until it
        // gets a path here. A null base throws NullPointerException.
        String path = switch (base) {
            case OVERWORLD -> "overworld";
            case NETHER -> "nether";
            case END -> "end";
        };
        // The key lives in the default namespace, so END gives minecraft:end.
        return ResourceKey.create(Registries.NOISE_SETTINGS, ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * The key a per-set noise override for this dimension would use.
     */
    public static ResourceKey<NoiseGeneratorSettings> profileNoiseKey(WorldSet set, BaseDimension base) {
        // For a set with id "caves" and NETHER this builds ellerix:caves/nether_noise. The
        // set id becomes part of a resource path, so it may only use characters a path allows, or
        // key creation throws.
        String path = set.id() + "/" + base.name().toLowerCase(Locale.ROOT) + "_noise";
        return ResourceKey.create(Registries.NOISE_SETTINGS, ResourceLocation.fromNamespaceAndPath("ellerix", path));
    }

    /**
     * The noise settings a world set generates with. Always the vanilla key; the set is only checked for
     * {@code null}.
     */
    public ResourceKey<NoiseGeneratorSettings> select(WorldSet set, BaseDimension base) {
        // Only the set is checked for null here; a null base fails inside vanillaNoiseKey.
        Objects.requireNonNull(set, "set");
        return vanillaNoiseKey(base);
    }

    /**
     * Refuses a startup whose global noise replacement the world set's feature rules do not permit.
     *
     * <p>The candidate is checked against the set's feature rules by id.
     *
     * @param set            the world set being generated with
     * @param base           the dimension whose noise would be replaced
     * @param effectiveNoise the settings a generator would actually use
     */
    public ValidationReport validateNoiseSelection(
            WorldSet set, BaseDimension base, OwnedResource effectiveNoise) {
        Objects.requireNonNull(set, "set");
        Objects.requireNonNull(base, "base");
        Objects.requireNonNull(effectiveNoise, "effectiveNoise");

        // Noise settings are judged under the FEATURE category, and only by id. The namespace
        // appears only in the refusal message.
        if (set.rules().allows(ContentCategory.FEATURE, effectiveNoise.id())) {
            return ValidationReport.ok();
        }

        // A refusal carries exactly one message line.
        return new ValidationReport(false, List.of(
                "World set '" + set.id() + "' " + base + " would generate with global noise settings '"
                        + effectiveNoise.id() + "' owned by '" + effectiveNoise.namespace()
                        + "', which its feature rules do not permit. An unsupported global noise replacement"
                        + " cannot be isolated; refusing to start."));
    }
}
