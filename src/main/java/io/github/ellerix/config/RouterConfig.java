package io.github.ellerix.config;

import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.profile.WorldSetResolver;

import java.util.List;

/**
 * The parsed router configuration.
 *
 * <p>{@link #warnings} carries the non-fatal findings. They are data rather than log output;
 * callers decide how loudly to surface them.
 *
 * @see RouterConfigLoader
 */
public record RouterConfig(List<WorldSet> worldSets, List<String> warnings) {

    public RouterConfig {
        // Unmodifiable copies that reject null elements, so later changes to the caller's lists do
        // not show here.
        worldSets = List.copyOf(worldSets);
        warnings = List.copyOf(warnings);
        // Validate once here so an invalid config throws at construction rather than on a
        // later resolver() call.
        WorldSetResolver.of(worldSets);
    }

    public RouterConfig(final List<WorldSet> worldSets) {
        this(worldSets, List.of());
    }

    /**
     * Builds a new resolver on every call; nothing is cached.
     */
    public WorldSetResolver resolver() {
        return WorldSetResolver.of(worldSets);
    }
}
