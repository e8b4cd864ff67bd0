/*
 * Scans worldgen registries into a namespace-owned resource index and validates the router config
 * against it at server startup. It installs biome substitutions and the runtime only when
 * validation passes. onServerAboutToStart drives the path: scan, load config, build substitutions,
 * validate, publish diagnostics, write the index and report files, then install. Any
 * RuntimeException on that path clears the static state held by ElleRixRuntime, BiomeSubstitutions
 * and TerraBlenderPalette before it is rethrown. onServerStarted later checks TerraBlender merges
 * and binds deferred portal-return history, and onServerStopped clears the same static state.
 */
package io.github.ellerix.ownership;

import com.mojang.logging.LogUtils;

import io.github.ellerix.RouterPaths;
import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.compat.CompatManager;
import io.github.ellerix.compat.terrablender.TerraBlenderPalette;
import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.config.RouterConfigLoader;
import io.github.ellerix.dimension.DeferredPortalReturnHistory;
import io.github.ellerix.dimension.PortalReturnHistory;
import io.github.ellerix.dimension.PortalReturnSavedData;
import io.github.ellerix.runtime.BiomeCoverage;
import io.github.ellerix.runtime.BiomeSubstitutions;
import io.github.ellerix.runtime.RuntimeBuilder;
import io.github.ellerix.validation.AtomicDiagnosticWriter;
import io.github.ellerix.validation.OrphanDimensionScan;
import io.github.ellerix.validation.ProfileDiagnostics;
import io.github.ellerix.validation.ProfileValidator;
import io.github.ellerix.validation.RouterDiagnosticsHolder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

public final class RegistryScanner {
    private static final Logger LOGGER = LogUtils.getLogger();

    private RegistryScanner() {
    }

    /**
     * Each registry key becomes one OwnedResource whose owner is the id's namespace, and a
     * registry missing from the access is skipped without error. One id may appear under several
     * classes, for example a biome and a structure both named x:y, because the index keys entries
     * by id and class together.
     */
    public static ResourceOwnerIndex scan(RegistryAccess registryAccess) {
        List<OwnedResource> resources = new ArrayList<>();
        collect(registryAccess, Registries.STRUCTURE, GenerationClass.STRUCTURE, resources);
        collect(registryAccess, Registries.PLACED_FEATURE, GenerationClass.FEATURE, resources);
        collect(registryAccess, Registries.CONFIGURED_CARVER, GenerationClass.CARVER, resources);
        collect(registryAccess, Registries.BIOME, GenerationClass.BIOME, resources);
        collect(registryAccess, Registries.NOISE_SETTINGS, GenerationClass.NOISE, resources);
        collect(registryAccess, Registries.ENTITY_TYPE, GenerationClass.ENTITY_SPAWN, resources);
        return ResourceOwnerIndex.of(resources, registryAccess);
    }

    /**
     * The type parameter only lets registries of any element type share this helper; only the keys
     * are read, never the entries.
     */
    private static <T> void collect(RegistryAccess registryAccess,
                                    ResourceKey<? extends Registry<? extends T>> registryKey,
                                    GenerationClass type,
                                    List<OwnedResource> out) {
        registryAccess.registry(registryKey).ifPresent(registry -> {
            for (ResourceLocation id : registry.keySet()) {
                out.add(new OwnedResource(id, type, id.getNamespace()));
            }
        });
    }

    /**
     * diagnostics starts as null so the catch block can tell whether the failure happened before
     * validation published a report.
     */
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        ProfileDiagnostics diagnostics = null;
        try {
            RegistryAccess registryAccess = event.getServer().registryAccess();
            ResourceOwnerIndex index = scan(registryAccess);
            RouterConfig config = RouterConfigLoader.loadFromConfigDirAndDatapacks(FMLPaths.CONFIGDIR.get(),
                    event.getServer().getResourceManager());
            LOGGER.info("ellerix: world sets resolved from {} (missing file uses bundled jar default)",
                    RouterPaths.worldSetsFile(FMLPaths.CONFIGDIR.get()).toAbsolutePath().normalize());
            config.warnings().forEach(warning -> LOGGER.warn("ellerix: {}", warning));
            BiomeSubstitutions.Result biomeSubstitutions =
                    BiomeSubstitutions.build(registryAccess, config.resolver());
            Set<ResourceLocation> loadedDimensions =
                    Set.copyOf(registryAccess.registryOrThrow(Registries.LEVEL_STEM).keySet());
            diagnostics = new ProfileValidator().validate(config, index, CompatManager.withDefaults(), List.of(),
                    biomeSubstitutions.problems(), loadedDimensions,
                    uncoveredBiomeWarnings(biomeSubstitutions.coverage()));
            diagnostics = diagnostics.withBiomeCoverage(coverageSummary(biomeSubstitutions.coverage()));
            RouterDiagnosticsHolder.publish(diagnostics);
            diagnostics.warnings().forEach(warning -> LOGGER.warn("ellerix: {}", warning));
            OrphanDimensionScan.logWarnings(loadedDimensions,
                    () -> event.getServer().getWorldPath(LevelResource.ROOT));
            // Both files are written before the validity check, so a refused start still leaves
            // the index and the report on disk.
            writeIndexFile(index, FMLPaths.GAMEDIR.get());
            writeReportFile(diagnostics, FMLPaths.GAMEDIR.get());
            // Throwing here skips both installs; the catch block still clears state in case
            // anything was set earlier.
            if (!diagnostics.valid()) {
                throw new ProfileValidationException(diagnostics);
            }
            BiomeSubstitutions.install(biomeSubstitutions.substitutions(), biomeSubstitutions.byDimension(),
                    biomeSubstitutions.coverage(), biomeSubstitutions.substitutedCounts());
            // This runs after substitutions are installed but before the runtime is installed. A
            // non-empty result aborts startup, and the catch block then removes the substitutions
            // that were just installed.
            failIfTerraBlenderRanFirst();
            // The history starts deferred and is bound to overworld saved data later, in
            // onServerStarted.
            ElleRixRuntime.install(RuntimeBuilder.build(config, index, new DeferredPortalReturnHistory()));
        } catch (RuntimeException e) {
            ElleRixRuntime.clear();
            BiomeSubstitutions.clear();
            TerraBlenderPalette.forgetMerges();
            // Once validation has published diagnostics, including for a
            // ProfileValidationException, that report stays in place. Only earlier failures
            // publish the bare exception message.
            if (diagnostics == null) {
                RouterDiagnosticsHolder.publishStartupFailure(e.getMessage());
            }
            throw e;
        }
    }

    /**
     * The dimension ids are sorted before joining so the message is the same from run to run.
     */
    private static void failIfTerraBlenderRanFirst() {
        var premature = TerraBlenderPalette.takeMergesBeforeInstall();
        if (premature.isEmpty()) {
            return;
        }
        throw new IllegalStateException("worldgen-router refuses to start: TerraBlender initialized biomes for "
                + premature.stream().map(ResourceLocation::toString).sorted()
                .collect(Collectors.joining(", "))
                + " before Worldgen Router installed its biome rules. Worldgen Router's"
                + " ServerAboutToStartEvent listener must run first (it registers at HIGHEST"
                + " priority for exactly this reason). Continuing would generate permanent"
                + " chunks with TerraBlender's region biomes missing entirely and its biome"
                + " rules unapplied. This is a mod-environment problem, not a configuration"
                + " one: please report it with your mod list.");
    }

    /**
     * A dimension is reported only when a substitution rule exists for it and its coverage is
     * anything other than PARAMETER_REWRITE_TERRABLENDER. Dimensions without a rule are ignored,
     * and a missing coverage entry is logged as UNCOVERED.
     */
    private static void warnAboutUncoveredTerraBlenderDimensions() {
        var merged = TerraBlenderPalette.takeMergedDimensions();
        var coverage = BiomeSubstitutions.coverage();
        for (ResourceLocation dimension : merged) {
            if (BiomeSubstitutions.lookupByDimension(dimension) != null
                    && coverage.get(dimension) != BiomeCoverage.PARAMETER_REWRITE_TERRABLENDER) {
                LOGGER.error("ellerix: TerraBlender merged biome regions into {} and"
                        + " a biome rule governs it, but the merge was never filtered"
                        + " (coverage is {}). Biomes that rule denies can generate there, and"
                        + " chunks already written keep them. Please report this with your"
                        + " mod list.",
                        dimension, coverage.getOrDefault(dimension, BiomeCoverage.UNCOVERED).key());
            }
        }
    }

    /**
     * The merge warning runs whether or not a runtime is active. Binding happens only when a
     * runtime exists and its history is deferred; with no overworld the history stays unbound and
     * in memory.
     */
    public static void onServerStarted(ServerStartedEvent event) {
        warnAboutUncoveredTerraBlenderDimensions();
        ElleRixRuntime.active().ifPresent(runtime -> {
            PortalReturnHistory history = runtime.portalReturnHistory();
            if (history instanceof DeferredPortalReturnHistory deferred) {
                ServerLevel overworld = event.getServer().overworld();
                if (overworld == null) {
                    LOGGER.warn("worldgen-router: overworld missing at ServerStarted; portal returns stay in-memory");
                    return;
                }
                deferred.bind(PortalReturnSavedData.get(overworld));
            }
        });
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        endServerSession();
    }

    /**
     * Clears per-server mutable state: biome substitutions, TerraBlender merge
     * records, and the runtime.
     */
    public static void endServerSession() {
        BiomeSubstitutions.clear();
        TerraBlenderPalette.forgetMerges();
        ElleRixRuntime.clear();
    }

    /**
     * Only the target path is derived here; the returned path is whatever
     * ProfileValidator.writeReport returns.
     */
    public static Path writeReportFile(ProfileDiagnostics diagnostics, Path gameDir) {
        Path target = RouterPaths.validationReport(gameDir);
        return ProfileValidator.writeReport(diagnostics, target);
    }

    /**
     * Each report message goes on its own indented bullet line, so messages "a" and "b" give
     * "...refusing to start:\n  - a\n  - b".
     */
    public static final class ProfileValidationException extends RuntimeException {
        public ProfileValidationException(ProfileDiagnostics diagnostics) {
            super("worldgen-router profile validation failed; refusing to start:\n  - "
                    + String.join("\n  - ", diagnostics.report().messages()));
        }
    }

    /**
     * Wrapping the IOException as unchecked lets a write failure reach the rollback in
     * onServerAboutToStart.
     */
    public static Path writeIndexFile(ResourceOwnerIndex index, Path gameDir) {
        Path target = RouterPaths.resourceIndex(gameDir);
        try {
            AtomicDiagnosticWriter.write(target, toJson(index));
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write generated resource owner index to " + target, e);
        }

        return target;
    }

    /**
     * Entries are ordered by id string. The type is written through the enum name() without
     * escaping, and only the id and namespace pass through escape.
     */
    private static String toJson(ResourceOwnerIndex index) {
        List<OwnedResource> sorted = new ArrayList<>(index.all());
        sorted.sort(Comparator.comparing(resource -> resource.id().toString()));
        StringBuilder json = new StringBuilder("[\n");
        for (int i = 0; i < sorted.size(); i++) {
            OwnedResource resource = sorted.get(i);
            json.append("  {\n")
                    .append("    \"id\": \"").append(escape(resource.id().toString())).append("\",\n")
                    .append("    \"type\": \"").append(resource.type().name()).append("\",\n")
                    .append("    \"namespace\": \"").append(escape(resource.namespace())).append("\"\n")
                    .append("  }");
            // A comma follows every object except the last, so an empty index produces "[\n]\n"
            // and a single entry has no trailing comma.
            json.append(i < sorted.size() - 1 ? ",\n" : "\n");
        }
        json.append("]\n");
        return json.toString();
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again: a"b becomes a\"b, and a\b becomes a\\b.
     */
    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Output is sorted by dimension id string, so a map holding b:y and a:x yields a:x first, each
     * paired with its coverage key.
     */
    public static List<ProfileDiagnostics.DimensionCoverage> coverageSummary(
            Map<ResourceLocation, BiomeCoverage> coverage) {
        return coverage.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .map(entry -> new ProfileDiagnostics.DimensionCoverage(
                        entry.getKey().toString(), entry.getValue().key()))
                .toList();
    }

    /**
     * Only UNCOVERED entries produce a warning, each described with 0 as the second argument. The
     * order follows the map's iteration order.
     */
    private static List<String> uncoveredBiomeWarnings(Map<ResourceLocation, BiomeCoverage> coverage) {
        List<String> warnings = new ArrayList<>();
        for (Map.Entry<ResourceLocation, BiomeCoverage> entry : coverage.entrySet()) {
            if (entry.getValue() != BiomeCoverage.UNCOVERED) {
                continue;
            }
            warnings.add(BiomeCoverage.UNCOVERED.describe(entry.getKey(), 0));
        }
        return warnings;
    }
}
