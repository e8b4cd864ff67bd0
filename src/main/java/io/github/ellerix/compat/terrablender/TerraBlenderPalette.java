package io.github.ellerix.compat.terrablender;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import io.github.ellerix.rules.BiomePalette;
import io.github.ellerix.rules.BiomeSubstitution;
import io.github.ellerix.runtime.BiomeCoverage;
import io.github.ellerix.runtime.BiomeSubstitutions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

import org.slf4j.Logger;

/**
 * Applies biome substitutions to the biome palettes TerraBlender merges, so denied biomes placed through
 * that merge are replaced as well.
 */
public final class TerraBlenderPalette {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Warned once: a palette merge with no dimension scope must not flood the log. */
    private static boolean warnedAboutMissingScope;

    /** Every dimension a TerraBlender palette has been merged for. */
    private static final Set<ResourceLocation> MERGED_DIMENSIONS = Collections.synchronizedSet(new LinkedHashSet<>());

    /** Merged dimensions that had no substitution because substitutions were not installed yet. */
    private static final Set<ResourceLocation> MERGED_BEFORE_INSTALL = Collections.synchronizedSet(new LinkedHashSet<>());

    private TerraBlenderPalette() {}

    /**
     * Re-arms the missing-scope warning so it can be logged once more.
     */
    public static void armMissingScopeWarning() {
        warnedAboutMissingScope = false;
    }

    /**
     * Rewrites the merged palette of the dimension currently in scope.
     */
    public static List<Pair<Climate.ParameterPoint, Holder<Biome>>> rewriteMerged(
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> merged) {
        // Outside any scope the merged list is returned as it came, with no rules applied.
        ResourceLocation dimension = TerraBlenderPaletteScope.current();
        if (dimension == null) {
            if (!warnedAboutMissingScope) {
                // The flag is set before logging, so each arming produces at most one warning.
                warnedAboutMissingScope = true;
                LOGGER.warn("ellerix: TerraBlender merged a biome palette outside any known dimension scope,"
                        + " so biome rules were not applied to it. Denied biomes may generate."
                        + " Please report this with your mod list.");
            }
            return merged;
        }

        // Recorded before the substitution lookup, so merges without a substitution are still seen.
        MERGED_DIMENSIONS.add(dimension);

        // Null means either substitutions are not installed yet, or this dimension has none.
        BiomeSubstitution substitution = BiomeSubstitutions.lookupByDimension(dimension);
        if (substitution == null) {
            // A dimension counts as merged-before-install only while nothing is installed. With
            // substitutions installed and none for this dimension, it is simply left unrecorded.
            if (!BiomeSubstitutions.isInstalled()) {
                MERGED_BEFORE_INSTALL.add(dimension);
            }
            return merged;
        }

        // The rewritten entries replace the merged list; the caller must use the returned list.
        BiomePalette.Result result = BiomePalette.rewrite(merged, substitution);
        // Recorded even when nothing was substituted.
        BiomeSubstitutions.recordTerraBlenderCoverage(dimension);
        // Adds to the scope's running count until reportCoverage takes it.
        TerraBlenderPaletteScope.recordRewrite(result.substituted());
        return result.entries();
    }

    /**
     * Substitutes denied biomes in TerraBlender's deferred biome list for the dimension currently in scope.
     */
    public static List<Holder<Biome>> rewriteDeferredBiomes(List<Holder<Biome>> deferred) {
        ResourceLocation dimension = TerraBlenderPaletteScope.current();
        // Unlike the merge path, a missing scope is passed through silently.
        if (dimension == null) return deferred;

        BiomeSubstitution substitution = BiomeSubstitutions.lookupByDimension(dimension);
        if (substitution == null) return deferred;

        // One output per input, in the same order, so positions still match the deferred list.
        List<Holder<Biome>> rewritten = new ArrayList<>(deferred.size());
        for (Holder<Biome> biome : deferred) {
            rewritten.add(substitution.substituteIfDenied(biome));
        }
        // The returned list is unmodifiable.
        return List.copyOf(rewritten);
    }

    /** Reports, then clears, the coverage recorded in the current scope. */
    public static void reportCoverage() {
        TerraBlenderPaletteScope.Coverage coverage = TerraBlenderPaletteScope.takeCoverage();
        // Null when there is no scope, or when nothing was rewritten since the last report.
        if (coverage == null) return;
        LOGGER.info("ellerix: {}",
                BiomeCoverage.PARAMETER_REWRITE_TERRABLENDER.describe(coverage.dimension(), coverage.substituted()));
    }

    /** Returns and clears the dimensions merged before substitutions were installed. */
    public static Set<ResourceLocation> takeMergesBeforeInstall() {
        return drain(MERGED_BEFORE_INSTALL);
    }

    /** Returns and clears the dimensions a palette was merged for. */
    public static Set<ResourceLocation> takeMergedDimensions() {
        return drain(MERGED_DIMENSIONS);
    }

    /** Clears the merge records. */
    public static void forgetMerges() {
        // The two sets are cleared one after the other, not as a single step.
        MERGED_DIMENSIONS.clear();
        MERGED_BEFORE_INSTALL.clear();
    }

    private static Set<ResourceLocation> drain(Set<ResourceLocation> source) {
        // A synchronized set locks on itself, so holding its monitor keeps another thread's add
        // from landing between the copy and the clear and being lost.
        synchronized (source) {
            // Set.copyOf does not keep the insertion order of the source.
            Set<ResourceLocation> taken = Set.copyOf(source);
            source.clear();
            return taken;
        }
    }

}
