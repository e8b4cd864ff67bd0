/*
 * Serves dimension lookups from a map from dimension key to the world set claiming it. Both
 * resolve methods are one map get, and worldSets builds a new deduplicated set from the map values
 * on each call.
 */
package io.github.ellerix.profile;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The resolver returned by {@link WorldSetResolver#of(Collection)}.
 */
record MapWorldSetResolver(
        Map<ResourceKey<Level>, WorldSet> byDimension
) implements WorldSetResolver {

    @Override
    public Optional<WorldSet> resolve(final ResourceKey<Level> dimension) {
        // A dimension with no entry yields an empty result rather than null.
        return Optional.ofNullable(byDimension.get(dimension));
    }

    @Override
    public WorldSet resolveOrNull(final ResourceKey<Level> dimension) {
        return byDimension.get(dimension);
    }

    @Override
    public Collection<WorldSet> worldSets() {
        // Deduplicated: one world set spans several dimensions but appears once.
        return new LinkedHashSet<>(byDimension.values());
    }
}
