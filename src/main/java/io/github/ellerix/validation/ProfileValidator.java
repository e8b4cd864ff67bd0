/*
 * Checks a router configuration and gathers the results into one ProfileDiagnostics; it also
 * renders or writes that result as JSON. Each shorter validate overload passes an empty default to
 * the next one, down to the full overload. The full overload runs every check in a fixed order,
 * and each check appends to two shared lists: reports, for errors, and warnings, for non-fatal
 * notes. It then merges the reports and attaches world-set summaries and compat statuses. Biome
 * coverage starts empty, and withBiomeCoverage can fill it in later. toJson and writeReport work
 * only on a finished ProfileDiagnostics, so they need no validator instance.
 */
package io.github.ellerix.validation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.ellerix.compat.CompatManager;
import io.github.ellerix.compat.CompatModule;
import io.github.ellerix.compat.noise.NoiseOverlayCompat;
import io.github.ellerix.config.PackSnapshot;
import io.github.ellerix.config.ResolvedSnapshot;
import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.ownership.GenerationClass;
import io.github.ellerix.ownership.OwnedResource;
import io.github.ellerix.ownership.ResourceOwnerIndex;
import io.github.ellerix.profile.BaseDimension;
import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.profile.WorldSetResolver;
import io.github.ellerix.rules.CategoryRule;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

/**
 * Validates a {@link RouterConfig} against a {@link ResourceOwnerIndex} and the
 * registered {@link CompatModule}s. Returns a {@link ProfileDiagnostics} aggregating
 * all errors and non-fatal warnings.
 *
 * <p>The resolver throws on duplicate claims; we catch and surface that
 * exception locally so validation remains graceful.
 */
public final class ProfileValidator {

    /**
     * Used only by checkGlobalGenerator, both to choose the noise settings for each world set and
     * base dimension and to check that choice.
     */
    private final NoiseOverlayCompat noiseCompat = new NoiseOverlayCompat();

    /**
     * Runs with no references, external problems, loaded dimensions or external warnings, so the
     * reference check finds nothing and the missing-dimension check is off.
     */
    public ProfileDiagnostics validate(RouterConfig config, ResourceOwnerIndex index, CompatManager compat) {
        return validate(config, index, compat, List.of());
    }

    public ProfileDiagnostics validate(RouterConfig config,
                                       ResourceOwnerIndex index,
                                       CompatManager compat,
                                       Collection<ResourceReference> references) {
        return validate(config, index, compat, references, List.of());
    }

    /**
     * {@code externalProblems} carries errors found by the caller; each becomes an
     * invalid report in the result.
     */
    public ProfileDiagnostics validate(RouterConfig config,
                                       ResourceOwnerIndex index,
                                       CompatManager compat,
                                       Collection<ResourceReference> references,
                                       Collection<String> externalProblems) {
        return validate(config, index, compat, references, externalProblems, Set.of());
    }

    /**
     * {@code loadedDimensions} enables the missing-dimension check
     * ({@link #collectMissingDimensionWarnings}); an empty set turns the check off.
     */
    public ProfileDiagnostics validate(RouterConfig config,
                                       ResourceOwnerIndex index,
                                       CompatManager compat,
                                       Collection<ResourceReference> references,
                                       Collection<String> externalProblems,
                                       Set<ResourceLocation> loadedDimensions) {
        return validate(config, index, compat, references, externalProblems, loadedDimensions, List.of());
    }

    /**
     * {@code externalWarnings} carries non-fatal observations found by the caller; they
     * are reported ahead of this validator's own warnings.
     */
    public ProfileDiagnostics validate(RouterConfig config,
                                       ResourceOwnerIndex index,
                                       CompatManager compat,
                                       Collection<ResourceReference> references,
                                       Collection<String> externalProblems,
                                       Set<ResourceLocation> loadedDimensions,
                                       Collection<String> externalWarnings) {
        // Caller-supplied problems are added before any check runs, so they come ahead of this
        // validator's own reports in the list given to merge.
        List<ValidationReport> reports = new ArrayList<>();
        for (String problem : externalProblems) {
            reports.add(ValidationReport.invalid(problem));
        }
        // Copying leaves the caller's collection untouched and lets the checks below append their
        // warnings after the external ones.
        List<String> warnings = new ArrayList<>(externalWarnings);

        // The structural checks always run, even after a failure, so one call reports every
        // problem at once instead of stopping at the first.
        checkDuplicateDimensions(config, reports);
        checkPortalTrios(config, reports);
        checkGlobalGenerator(config, reports);

        // Compat modules may add to both lists: errors go to reports and messages from passing
        // modules go to warnings.
        List<ProfileDiagnostics.CompatModuleStatus> compatStatuses =
                checkCompatModules(config, index, compat, reports, warnings);
        checkReferences(config, references, reports);
        collectDanglingRuleWarnings(config, index, warnings);
        // Adds nothing when loadedDimensions is empty.
        collectMissingDimensionWarnings(config, loadedDimensions, warnings);

        // Only reports decide validity; warnings never make the result invalid.
        ValidationReport merged = ValidationReport.merge(reports);
        // Biome coverage is an empty list here, and indexedResourceCount is simply the size of
        // index.all().
        return new ProfileDiagnostics(
                merged,
                warnings,
                summarise(config),
                compatStatuses,
                List.of(),
                index.all().size()
        );
    }

    /**
     * The resolver is built only for its side effect of rejecting conflicting claims, and the
     * result is thrown away.
     */
    private void checkDuplicateDimensions(RouterConfig config, List<ValidationReport> reports) {
        try {
            WorldSetResolver.of(config.worldSets());
        } catch (IllegalArgumentException e) {
            reports.add(ValidationReport.invalid(
                    "Duplicate dimension claim: " + e.getMessage()));
        }
    }

    private void checkPortalTrios(RouterConfig config, List<ValidationReport> reports) {
        for (WorldSet set : config.worldSets()) {
            // Each set with a missing member adds one error naming the set.
            if (set.overworld() == null || set.nether() == null || set.end() == null) {
                reports.add(ValidationReport.invalid(
                        "World set '" + set.id() + "' has an incomplete portal trio; "
                                + "a set must define an overworld, a nether, and an end dimension."));
            }
        }
    }

    /**
     * Adds one report per world set for each BaseDimension value, whether it passed or failed; for
     * example, two world sets add 2 × BaseDimension.values().length reports.
     */
    private void checkGlobalGenerator(RouterConfig config, List<ValidationReport> reports) {
        for (WorldSet set : config.worldSets()) {
            for (BaseDimension base : BaseDimension.values()) {
                ResourceKey<NoiseGeneratorSettings> key = noiseCompat.select(set, base);
                // The selected key's own namespace is recorded as its owner, so a selection such
                // as minecraft:overworld is checked as content owned by minecraft.
                OwnedResource effectiveNoise = new OwnedResource(
                        key.location(),
                        GenerationClass.NOISE,
                        key.location().getNamespace()
                );
                reports.add(noiseCompat.validateNoiseSelection(set, base, effectiveNoise));
            }
        }
    }

    private List<ProfileDiagnostics.CompatModuleStatus> checkCompatModules(
            RouterConfig config,
            ResourceOwnerIndex index,
            CompatManager compat,
            List<ValidationReport> reports,
            List<String> warnings
    ) {
        List<ProfileDiagnostics.CompatModuleStatus> statuses = new ArrayList<>();
        for (CompatModule module : compat.modules()) {
            // An unavailable module is never asked to validate; it is recorded as available=false
            // and valid=true with no messages, so it neither fails nor warns.
            if (!module.isAvailable()) {
                statuses.add(new ProfileDiagnostics.CompatModuleStatus(
                        module.id(), false, true, List.of()));
                continue;
            }
            ValidationReport report = module.validate(config, index);
            // The messages of a passing report become warnings, while a failing report is kept
            // whole as an error; the status records the messages in both cases.
            if (report.valid()) {
                warnings.addAll(report.messages());
            } else {
                reports.add(report);
            }
            statuses.add(new ProfileDiagnostics.CompatModuleStatus(
                    module.id(), true, report.valid(), report.messages()));
        }
        return statuses;
    }

    /**
     * A denied resource may never be reached through an allowed one: for every world set,
     * an allowed referrer whose target the same set denies is an error.
     */
    private void checkReferences(RouterConfig config,
                                 Collection<ResourceReference> references,
                                 List<ValidationReport> reports) {
        // World sets form the outer loop, so a reference that breaks the rules of two sets
        // produces two separate errors.
        for (WorldSet set : config.worldSets()) {
            for (ResourceReference reference : references) {
                // Example: a set allows structure a:x but denies namespace b, and a:x references
                // b:y; the referrer passes here and the target fails below, giving one error.
                if (!allows(set, reference.from())) {
                    // The dependency only matters when its referrer is allowed.
                    continue;
                }
                if (!allows(set, reference.to())) {
                    reports.add(ValidationReport.invalid(
                            "In world set '" + set.id() + "', allowed " + reference.from().type()
                                    + " '" + reference.from().id() + "' references '" + reference.to().id()
                                    + "' (owned by '" + reference.to().namespace() + "'), which the same world"
                                    + " set denies. The referenced resource would be dragged in through the"
                                    + " allowed referrer, defeating isolation; refusing to start."));
                }
            }
        }
    }

    private static boolean allows(WorldSet set, OwnedResource resource) {
        ContentCategory category = resource.type().category();
        // A resource type with no category is judged by the FEATURE rule.
        return set.rules().allows(category == null ? ContentCategory.FEATURE : category, resource.id());
    }

    /**
     * The categories whose rules are checked for dangling names, and the ownership kind
     * each is looked up against.
     */
    private static final Map<ContentCategory, GenerationClass> SCANNED_CATEGORIES = Map.of(
            ContentCategory.STRUCTURE, GenerationClass.STRUCTURE,
            ContentCategory.FEATURE, GenerationClass.FEATURE,
            ContentCategory.CARVER, GenerationClass.CARVER,
            ContentCategory.ENTITY, GenerationClass.ENTITY_SPAWN,
            ContentCategory.BIOME, GenerationClass.BIOME
    );

    /**
     * Warns about every namespace or identifier an enabled world-set rule names that
     * matches no installed content.
     *
     * <p>Namespaces are checked against the namespaces that own something in the index,
     * and each unowned namespace is reported once per world set. IDs are checked against
     * the index under the category's ownership kind.
     */
    private void collectDanglingRuleWarnings(RouterConfig config, ResourceOwnerIndex index, List<String> warnings) {
        // Owned namespaces are collected across every ownership kind, so a namespace that owns
        // only biomes still counts as present for a structure rule.
        Set<String> ownedNamespaces = index.all().stream()
                .map(OwnedResource::namespace)
                .collect(Collectors.toUnmodifiableSet());

        for (WorldSet set : config.worldSets()) {
            // Scoped to one world set: a missing namespace named by several categories of the same
            // set warns once, but it warns again for each other set that names it.
            Set<String> reported = new LinkedHashSet<>();
            // Map.of has no fixed iteration order, so the order in which categories are scanned,
            // and so the order of their warnings, can vary.
            for (Map.Entry<ContentCategory, GenerationClass> scanned : SCANNED_CATEGORIES.entrySet()) {
                CategoryRule rule = set.rules().rule(scanned.getKey());
                // A disabled rule is skipped even when it names missing content.
                if (!rule.enabled()) {
                    continue;
                }
                for (String namespace : union(rule.allowNamespaces(), rule.denyNamespaces())) {
                    // reported.add is reached only for unowned namespaces, so the set records only
                    // namespaces that were already warned about.
                    if (!ownedNamespaces.contains(namespace) && reported.add(namespace)) {
                        warnings.add("World set '" + set.id() + "' names namespace '" + namespace
                                + "' but no installed content is owned by it (a mod may be missing, or the"
                                + " name may be misspelled). The rule has no effect.");
                    }
                }
                // IDs are not deduplicated across categories, so an ID named by two categories is
                // looked up and possibly warned about once for each.
                for (ResourceLocation id : union(rule.allowIds(), rule.denyIds())) {
                    // The lookup is restricted to the category's ownership kind; for example, a
                    // structure rule naming x:y warns if x:y is indexed only as a feature.
                    if (index.find(id, scanned.getValue()).isEmpty()) {
                        warnings.add("World set '" + set.id() + "' names " + scanned.getKey().configKey()
                                + " '" + id + "', which is not registered. The rule has no effect.");
                    }
                }
            }
        }
    }

    /**
     * Warns about every dimension a world set names that is not among the loaded
     * dimensions. Does nothing when no loaded dimensions are given.
     */
    private void collectMissingDimensionWarnings(RouterConfig config,
                                                 Set<ResourceLocation> loadedDimensions,
                                                 List<String> warnings) {
        // An empty set means the caller cannot know the loaded dimensions, so the check is skipped
        // rather than warning about every dimension.
        if (loadedDimensions.isEmpty()) {
            return;
        }
        for (WorldSet set : config.worldSets()) {
            // A set can name the same dimension more than once; warn about it once.
            Set<ResourceLocation> dimensions = new LinkedHashSet<>(set.dimensions().stream()
                    .map(ResourceKey::location)
                    .toList());
            for (ResourceLocation dimension : dimensions) {
                // Example: a set naming a:sky twice, where a:sky is not loaded, gets a single
                // warning because the LinkedHashSet above removed the duplicate.
                if (!loadedDimensions.contains(dimension)) {
                    warnings.add("World set '" + set.id() + "' names dimension '" + dimension
                            + "', which this world does not have. The set governs nothing there. Declare it"
                            + " in dimensions.toml or point the set elsewhere.");
                }
            }
        }
    }

    /**
     * Returns the first elements in order, followed by any new ones from the second; for example,
     * {a, b} and {b, c} give a, b, c.
     */
    private static <T> Set<T> union(Set<T> first, Set<T> second) {
        // When one side is empty, the other input set itself is returned rather than a copy; the
        // callers only iterate over the result.
        if (first.isEmpty()) {
            return second;
        }
        if (second.isEmpty()) {
            return first;
        }
        Set<T> combined = new LinkedHashSet<>(first);
        combined.addAll(second);
        return combined;
    }

    private List<ProfileDiagnostics.WorldSetSummary> summarise(RouterConfig config) {
        List<ProfileDiagnostics.WorldSetSummary> summaries = new ArrayList<>();
        for (WorldSet set : config.worldSets()) {
            // Name and pack version come from the resolved snapshot and source from its wrapper;
            // all three are null when the set has no snapshot.
            Optional<PackSnapshot> snapshot = set.snapshot().map(ResolvedSnapshot::snapshot);
            // The overworld is always rendered as text, while a missing nether or end becomes
            // null.
            summaries.add(new ProfileDiagnostics.WorldSetSummary(
                    set.id(),
                    set.overworld().location().toString(),
                    set.nether().map(key -> key.location().toString()).orElse(null),
                    set.end().map(key -> key.location().toString()).orElse(null),
                    summariseCategories(set),
                    snapshot.map(PackSnapshot::name).orElse(null),
                    snapshot.map(PackSnapshot::packVersion).orElse(null),
                    set.snapshot().map(ResolvedSnapshot::source).orElse(null)
            ));
        }
        return summaries;
    }

    private static List<ProfileDiagnostics.CategorySummary> summariseCategories(WorldSet set) {
        // Each set gets one summary per ContentCategory, in declaration order, including disabled
        // categories.
        List<ProfileDiagnostics.CategorySummary> summaries =
                new ArrayList<>(ContentCategory.values().length);
        for (ContentCategory category : ContentCategory.values()) {
            CategoryRule rule = set.rules().rule(category);
            List<String> enforcedAt = new ArrayList<>();
            // enforcedAt lists the config keys of the enforcement points the rule applies, in
            // EnforcementPoint declaration order.
            for (EnforcementPoint point : EnforcementPoint.values()) {
                if (rule.enforces(point)) {
                    enforcedAt.add(point.configKey());
                }
            }
            // allowNamespaces is sorted so the report is the same between runs; the ID lists and
            // deny namespaces are reduced to their sizes.
            summaries.add(new ProfileDiagnostics.CategorySummary(
                    category.configKey(),
                    rule.enabled(),
                    rule.defaultDecision().configKey(),
                    rule.allowNamespaces().stream().sorted().toList(),
                    rule.allowIds().size(),
                    rule.denyNamespaces().size(),
                    rule.denyIds().size(),
                    enforcedAt
            ));
        }
        return summaries;
    }

    /** The file name of the structured diagnostics report. */
    public static final String REPORT_FILE_NAME = "validation-report.json";

    /**
     * Writes the run's diagnostics to {@code target} as JSON: errors, warnings,
     * resolved world-set summaries, per-category rule decisions, compat module
     * health, and biome coverage.
     *
     * @return the path written.
     */
    public static Path writeReport(ProfileDiagnostics diagnostics, Path target) {
        try {
            // The JSON is fully rendered before the writer is called, so a rendering failure never
            // reaches the file.
            AtomicDiagnosticWriter.write(target, toJson(diagnostics));
            return target;
        } catch (IOException e) {
            // The IOException is wrapped together with the target path so that callers do not have
            // to handle a checked exception.
            throw new UncheckedIOException("Failed to write validation report to " + target, e);
        }
    }

    /** Renders the report as pretty-printed JSON with a trailing newline. */
    public static String toJson(ProfileDiagnostics diagnostics) {
        // JsonObject keeps insertion order, so the output shows valid and indexedResourceCount
        // first, then errors, warnings, worldSets, biomeCoverage and compatModules.
        JsonObject root = new JsonObject();
        root.addProperty("valid", diagnostics.valid());
        root.addProperty("indexedResourceCount", diagnostics.indexedResourceCount());

        JsonArray errors = new JsonArray();
        // The errors array is made of the merged report's messages, including any problems passed
        // in from outside.
        diagnostics.report().messages().forEach(errors::add);
        root.add("errors", errors);

        JsonArray warnings = new JsonArray();
        diagnostics.warnings().forEach(warnings::add);
        root.add("warnings", warnings);

        JsonArray worldSets = new JsonArray();
        for (ProfileDiagnostics.WorldSetSummary set : diagnostics.worldSets()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", set.id());
            json.addProperty("overworld", set.overworld());
            json.addProperty("nether", set.nether());
            json.addProperty("end", set.end());
            json.addProperty("packSnapshot", set.packSnapshot());
            json.addProperty("packSnapshotVersion", set.packSnapshotVersion());
            json.addProperty("packSnapshotSource", set.packSnapshotSource());
            JsonArray categories = new JsonArray();
            for (ProfileDiagnostics.CategorySummary category : set.categories()) {
                JsonObject categoryJson = new JsonObject();
                categoryJson.addProperty("category", category.category());
                categoryJson.addProperty("enabled", category.enabled());
                // Stored under the key "default", not under the record's field name.
                categoryJson.addProperty("default", category.defaultDecision());
                JsonArray allowNamespaces = new JsonArray();
                category.allowNamespaces().forEach(allowNamespaces::add);
                categoryJson.add("allowNamespaces", allowNamespaces);
                // These three fields are counts, not lists, as CategorySummary holds them.
                categoryJson.addProperty("allowIds", category.allowIds());
                categoryJson.addProperty("denyNamespaces", category.denyNamespaces());
                categoryJson.addProperty("denyIds", category.denyIds());
                JsonArray enforcedAt = new JsonArray();
                category.enforcedAt().forEach(enforcedAt::add);
                categoryJson.add("enforcedAt", enforcedAt);
                categories.add(categoryJson);
            }
            json.add("categories", categories);
            worldSets.add(json);
        }
        root.add("worldSets", worldSets);

        JsonArray biomeCoverage = new JsonArray();
        for (ProfileDiagnostics.DimensionCoverage entry : diagnostics.biomeCoverage()) {
            JsonObject json = new JsonObject();
            json.addProperty("dimension", entry.dimension());
            json.addProperty("coverage", entry.coverage());
            biomeCoverage.add(json);
        }
        root.add("biomeCoverage", biomeCoverage);

        JsonArray compat = new JsonArray();
        for (ProfileDiagnostics.CompatModuleStatus status : diagnostics.compatModules()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", status.id());
            json.addProperty("available", status.available());
            json.addProperty("valid", status.valid());
            JsonArray messages = new JsonArray();
            status.messages().forEach(messages::add);
            json.add("messages", messages);
            compat.add(json);
        }
        root.add("compatModules", compat);

        // With HTML escaping disabled, characters such as quotes, equals signs and angle brackets
        // in messages appear literally instead of as unicode escapes.
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        // The trailing newline makes the output end with a line break, as written to the report
        // file.
        return gson.toJson(root) + "\n";
    }

}
