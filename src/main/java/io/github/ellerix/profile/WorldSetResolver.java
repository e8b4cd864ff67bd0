package io.github.ellerix.profile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Knows which world set, if any, claims a given dimension.
 *
 * <p>The base implementation builds a map, so a lookup is a single map access.
 */
public interface WorldSetResolver {

    /** The world set claiming {@code dimension}, or empty if it is unmanaged. */
    Optional<WorldSet> resolve(ResourceKey<Level> dimension);

    /** {@link #resolve(ResourceKey)} without the optional; null if unmanaged. */
    WorldSet resolveOrNull(ResourceKey<Level> dimension);

    /** Every distinct world set known to this resolver. */
    Collection<WorldSet> worldSets();

    /**
     * Builds a resolver over {@code worldSets}.
     *
     * <p>A dimension claimed by two <em>different</em> world sets is a
     * configuration error and fails fast here.
     */
    static WorldSetResolver of(final Collection<WorldSet> worldSets) {
        // A later claim never replaces an earlier one, because putIfAbsent keeps the first set
        // seen for each dimension.
        final Map<ResourceKey<Level>, WorldSet> byDimension = new LinkedHashMap<>();
        for (final WorldSet worldSet : worldSets) {
            for (final ResourceKey<Level> dimension : worldSet.dimensions()) {
                claim(byDimension, dimension, worldSet);
            }
        }
        // Map.copyOf freezes the map but does not keep insertion order, so the order of
        // worldSets() is unspecified.
        return new MapWorldSetResolver(Map.copyOf(byDimension));
    }

    private static void claim(
            final Map<ResourceKey<Level>, WorldSet> byDimension,
            final ResourceKey<Level> dimension,
            final WorldSet worldSet
    ) {
        final WorldSet existing = byDimension.putIfAbsent(dimension, worldSet);
        // A repeated id is tolerated, for example one key listed as both overworld and nether, or
        // the same set passed twice. Only claims under differing ids fail.
        if (existing != null && !existing.id().equals(worldSet.id())) {
            throw new IllegalArgumentException(
                    "Dimension '" + dimension.location() + "' is claimed by both world sets '"
                            + existing.id() + "' and '" + worldSet.id() + "'"
            );
        }
    }
}
