/*
 * Interface that gives the target dimension for a source dimension and portal kind; of() backs it
 * with a world set resolver.
 */
package io.github.ellerix.dimension;

import io.github.ellerix.profile.WorldSetResolver;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface ProfiledPortalRouter {
	enum PortalKind { NETHER, END_ENTER, END_EXIT }

	ResourceKey<Level> targetFor(ResourceKey<Level> sourceDimension, PortalKind kind);

	static ProfiledPortalRouter of(WorldSetResolver resolver) {
		return new ResolverBackedPortalRouter(resolver);
	}
}
