package io.github.ellerix.validation;

import java.util.List;

/**
 * Diagnostics produced beside a validation result: the report, non-fatal warnings, and
 * structured summaries. {@link #valid()} reflects the report.
 */
public record ProfileDiagnostics(
        ValidationReport report,
        List<String> warnings,
        List<ProfileDiagnostics.WorldSetSummary> worldSets,
        List<ProfileDiagnostics.CompatModuleStatus> compatModules,
        List<ProfileDiagnostics.DimensionCoverage> biomeCoverage,
        int indexedResourceCount
) {
    /**
     * The copies make every list immutable; List.copyOf throws on a null list or a null element,
     * so such input fails construction.
     */
    public ProfileDiagnostics {
        warnings = List.copyOf(warnings);
        worldSets = List.copyOf(worldSets);
        compatModules = List.copyOf(compatModules);
        biomeCoverage = List.copyOf(biomeCoverage);
    }

    /** Whether the profile has no errors. */
    public boolean valid() {
        return report.valid();
    }

    /**
     * Returns a copy with the biome coverage replaced. Everything else remains unchanged.
     */
    public ProfileDiagnostics withBiomeCoverage(List<DimensionCoverage> coverage) {
        // The new coverage goes through the canonical constructor and is copied like the other
        // lists.
        return new ProfileDiagnostics(report, warnings, worldSets, compatModules,
                coverage, indexedResourceCount);
    }

    /** Resolved decisions for one world set, including its selected portal trio. */
    public record WorldSetSummary(
            String id,
            String overworld,
            String nether,
            String end,
            List<CategorySummary> categories,
            String packSnapshot,
            String packSnapshotVersion,
            String packSnapshotSource
    ) {
        public WorldSetSummary {
            // The copy keeps the summary from changing when the caller's list does.
            categories = List.copyOf(categories);
        }
    }

    /** Rule summary for one category; exact IDs and deny namespaces are given as counts. */
    public record CategorySummary(
            String category,
            boolean enabled,
            String defaultDecision,
            List<String> allowNamespaces,
            int allowIds,
            int denyNamespaces,
            int denyIds,
            List<String> enforcedAt
    ) {
        public CategorySummary {
            // Both lists are copied; the other rule parts are held only as counts.
            allowNamespaces = List.copyOf(allowNamespaces);
            enforcedAt = List.copyOf(enforcedAt);
        }
    }

    /**
     * A module that is not available is recorded as valid with no messages.
     */
    public record CompatModuleStatus(
            String id,
            boolean available,
            boolean valid,
            List<String> messages
    ) {
        public CompatModuleStatus {
            messages = List.copyOf(messages);
        }
    }

    /** A dimension and its biome coverage text. */
    public record DimensionCoverage(String dimension, String coverage) {
    }
}
