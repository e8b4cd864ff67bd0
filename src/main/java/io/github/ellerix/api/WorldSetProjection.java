/*
 * Finds a dimension's role in the world set that the installed runtime's resolver assigns it,
 * giving empty when no runtime is installed or no set claims the dimension.
 */
package io.github.ellerix.api;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.profile.BaseDimension;
import io.github.ellerix.profile.WorldSet;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Maps a dimension to its base role within the active world set. */
public final class WorldSetProjection {
    private WorldSetProjection() {
    }

    public static Optional<BaseDimension> baseDimension(final ResourceKey<Level> dimension) {
        return ElleRixRuntime.active().flatMap(runtime -> runtime.resolver().resolve(dimension))
                .flatMap(set -> roleOf(set, dimension));
    }

    private static Optional<BaseDimension> roleOf(final WorldSet set, final ResourceKey<Level> dimension) {
        // The overworld is always present in a set, while nether and end are optional, so a set
        // without them skips straight to empty.
        if (dimension.equals(set.overworld())) {
            return Optional.of(BaseDimension.OVERWORLD);
        }
        if (set.nether().filter(dimension::equals).isPresent()) {
            return Optional.of(BaseDimension.NETHER);
        }
        if (set.end().filter(dimension::equals).isPresent()) {
            return Optional.of(BaseDimension.END);
        }
        // Reached when the resolver returned a set that lists this dimension under none of the
        // three roles.
        return Optional.empty();
    }
}
