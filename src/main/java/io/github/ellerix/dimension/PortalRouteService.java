/*
 * Resolves portal routing questions by source dimension. The factory of builds the implementation
 * backed by a WorldSetResolver.
 */
package io.github.ellerix.dimension;

import io.github.ellerix.profile.WorldSetResolver;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface PortalRouteService {
    /**
     * Finds the target route for the requested portal type.
     */
    Optional<PortalRoute> route(ResourceKey<Level> sourceDimension, PortalType portalType);

    Optional<DimensionRole> roleOf(ResourceKey<Level> dimension);

    boolean exactReturnEnabled(ResourceKey<Level> sourceDimension);

    /**
     * Each call creates a new instance wrapping the given resolver, and callers see only the
     * interface.
     */
    static PortalRouteService of(WorldSetResolver resolver) {
        return new ResolverBackedPortalRouteService(resolver);
    }
}
