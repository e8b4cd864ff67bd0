package io.github.ellerix.runtime;

import com.mojang.logging.LogUtils;

import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.profile.WorldSetResolver;
import io.github.ellerix.rules.BiomePalette;
import io.github.ellerix.rules.BiomeSubstitution;
import io.github.ellerix.rules.CategoryRule;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.dimension.LevelStem;

import org.slf4j.Logger;

/**
 * The biome substitutions of the running server: one {@link BiomeSubstitution} per dimension whose
 * biome rule governs generation, found by the identity of that dimension's biome source, because
 * biome filling runs without any notion of the current dimension.
 */
public final class BiomeSubstitutions {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Swapped whole, so readers on worldgen threads see one consistent installation. */
    private static volatile State state = State.EMPTY;

    private BiomeSubstitutions() {
    }

    /**
     * What {@link #build} planned. {@code substitutions} is keyed by biome-source identity;
     * {@code problems} are configuration errors that must refuse startup.
     */
    public record Result(
            Map<BiomeResolver, BiomeSubstitution> substitutions,
            Map<ResourceLocation, BiomeSubstitution> byDimension,
            Map<ResourceLocation, BiomeCoverage> coverage,
            Map<ResourceLocation, Integer> substitutedCounts,
            List<String> problems
    ) {
        public Result {
            substitutions = Collections.unmodifiableMap(new IdentityHashMap<>(substitutions));
            // Insertion order is kept so warnings and reports follow the level stem order.
            byDimension = Collections.unmodifiableMap(new LinkedHashMap<>(byDimension));
            coverage = Collections.unmodifiableMap(new LinkedHashMap<>(coverage));
            substitutedCounts = Collections.unmodifiableMap(new LinkedHashMap<>(substitutedCounts));
            problems = List.copyOf(problems);
        }
    }

    /**
     * Plans the substitution of every level stem whose world set has a biome rule that governs
     * generation. Nothing is installed.
     */
    public static Result build(RegistryAccess registryAccess, WorldSetResolver resolver) {
        Registry<LevelStem> stems = registryAccess.registryOrThrow(Registries.LEVEL_STEM);
        Registry<Biome> biomes = registryAccess.registryOrThrow(Registries.BIOME);
        Map<BiomeResolver, BiomeSubstitution> substitutions = new IdentityHashMap<>();
        Map<ResourceLocation, BiomeSubstitution> byDimension = new LinkedHashMap<>();
        Map<ResourceLocation, BiomeCoverage> coverage = new LinkedHashMap<>();
        Map<ResourceLocation, Integer> substitutedCounts = new LinkedHashMap<>();
        List<String> problems = new ArrayList<>();
        for (Map.Entry<ResourceKey<LevelStem>, LevelStem> entry : stems.entrySet()) {
            ResourceLocation dimension = entry.getKey().location();
            Optional<WorldSet> worldSet = resolver.resolve(ResourceKey.create(Registries.DIMENSION, dimension));
            if (worldSet.isEmpty()) {
                continue;
            }
            CategoryRule rule = worldSet.get().rules().rule(ContentCategory.BIOME);
            if (!governsGeneration(rule)) {
                continue;
            }
            Holder<Biome> fallback = rule.fallback()
                    .flatMap(id -> biomes.getHolder(ResourceKey.create(Registries.BIOME, id)))
                    .orElse(null);
            if (fallback == null) {
                problems.add(rule.fallback()
                        .map(id -> "world set '" + worldSet.get().id() + "': rules.biome.fallback '" + id
                                + "' is not a registered biome, so denied biomes in " + dimension
                                + " have no substitute")
                        .orElse("world set '" + worldSet.get().id() + "': its biome rule governs generation in "
                                + dimension + " but rules.biome.fallback is not set; name the biome that"
                                + " replaces denied biomes"));
                coverage.put(dimension, BiomeCoverage.UNCOVERED);
                continue;
            }
            BiomeSource source = entry.getValue().generator().getBiomeSource();
            BiomeSubstitution substitution = new BiomeSubstitution(source, rule, fallback);
            substitutions.put(source, substitution);
            byDimension.put(dimension, substitution);
            if (source instanceof RewritableBiomePalette palette) {
                substitutedCounts.put(dimension, BiomePalette.rewrite(palette.ellerix$palette().values(),
                        substitution).substituted());
                coverage.put(dimension, BiomeCoverage.PARAMETER_REWRITE);
            } else {
                coverage.put(dimension, BiomeCoverage.RESOLVER_ONLY);
            }
        }
        return new Result(substitutions, byDimension, coverage, substitutedCounts, problems);
    }

    /**
     * Enforced at generation and not the allow-all rule; the reload's biome-rule notice uses the
     * same test.
     */
    public static boolean governsGeneration(CategoryRule rule) {
        return rule.enforces(EnforcementPoint.GENERATION)
                && !rule.equals(CategoryRule.allowAll(ContentCategory.BIOME));
    }

    /**
     * Publishes a built plan and rewrites the parameter list of every rewritable biome source in it.
     * A previous installation is cleared first.
     */
    public static void install(
            Map<BiomeResolver, BiomeSubstitution> substitutions,
            Map<ResourceLocation, BiomeSubstitution> byDimension,
            Map<ResourceLocation, BiomeCoverage> coverage,
            Map<ResourceLocation, Integer> substitutedCounts) {
        clear();
        List<RewritableBiomePalette> rewritten = new ArrayList<>();
        for (Map.Entry<BiomeResolver, BiomeSubstitution> entry : substitutions.entrySet()) {
            if (entry.getKey() instanceof RewritableBiomePalette palette) {
                BiomePalette.Result result = BiomePalette.rewrite(palette.ellerix$palette().values(), entry.getValue());
                palette.ellerix$setPalette(new Climate.ParameterList<>(result.entries()));
                rewritten.add(palette);
            }
        }
        state = new State(Collections.unmodifiableMap(new IdentityHashMap<>(substitutions)), Map.copyOf(byDimension),
                new ConcurrentHashMap<>(coverage), List.copyOf(rewritten), true);
        for (Map.Entry<ResourceLocation, BiomeCoverage> entry : coverage.entrySet()) {
            LOGGER.info("ellerix: {}", entry.getValue().describe(entry.getKey(),
                    substitutedCounts.getOrDefault(entry.getKey(), 0)));
        }
    }

    /** Restores every rewritten parameter list and forgets the installation. */
    public static void clear() {
        State previous = state;
        state = State.EMPTY;
        for (RewritableBiomePalette palette : previous.rewritten()) {
            // Null restores the source's original parameters.
            palette.ellerix$setPalette(null);
        }
    }

    /** The live coverage per governed dimension; empty when nothing is installed. */
    public static Map<ResourceLocation, BiomeCoverage> coverage() {
        return Map.copyOf(state.coverage());
    }

    /** The substitution of one dimension, or null when none is installed for it. */
    public static BiomeSubstitution lookupByDimension(ResourceLocation dimension) {
        return state.byDimension().get(dimension);
    }

    /** True between {@link #install} and {@link #clear}. */
    public static boolean isInstalled() {
        return state.installed();
    }

    /** Marks a dimension as covered through TerraBlender's merged palette. */
    public static void recordTerraBlenderCoverage(ResourceLocation dimension) {
        State current = state;
        // Ignored when nothing is installed, so a stale merge cannot revive cleared coverage.
        if (current.installed()) {
            current.coverage().put(dimension, BiomeCoverage.PARAMETER_REWRITE_TERRABLENDER);
        }
    }

    /** The substitution for this biome source, or {@code resolver} itself when none applies. */
    public static BiomeResolver substitute(BiomeResolver resolver) {
        BiomeSubstitution substitution = state.substitutions().get(resolver);
        return substitution == null ? resolver : substitution;
    }

    private record State(
            Map<BiomeResolver, BiomeSubstitution> substitutions,
            Map<ResourceLocation, BiomeSubstitution> byDimension,
            Map<ResourceLocation, BiomeCoverage> coverage,
            List<RewritableBiomePalette> rewritten,
            boolean installed
    ) {
        // An empty map that, unlike Map.of(), answers null for a null key.
        private static final State EMPTY = new State(Collections.emptyMap(), Map.of(), Map.of(), List.of(), false);
    }
}
