/*
 * Computes portal routes by resolving a dimension's world set and mapping between its overworld,
 * nether and end roles. route() takes the source's role, then the target role for the portal type,
 * then the set's dimension for that role, and returns empty at the first missing step. roleOf and
 * exactReturnEnabled reuse the same resolver lookup.
 */
package io.github.ellerix.dimension;

import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.profile.WorldSetResolver;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

record ResolverBackedPortalRouteService(WorldSetResolver resolver)
		implements PortalRouteService {

	ResolverBackedPortalRouteService {
		Objects.requireNonNull(resolver, "resolver");
	}

	@Override
	public Optional<PortalRoute> route(ResourceKey<Level> source, PortalType portalType) {
		Objects.requireNonNull(source, "source");
		Objects.requireNonNull(portalType, "portalType");
		var set = resolver.resolve(source).orElse(null);
		if (set == null) return Optional.empty();
		// Only nether routing is gated by the set's policy; end portals route whenever the roles
		// resolve.
		if (portalType == PortalType.NETHER && !set.portalPolicy().routeNether()) {
			return Optional.empty();
		}
		var sourceRole = roleOf(set, source).orElse(null);
		if (sourceRole == null) return Optional.empty();
		var targetRole = targetRole(sourceRole, portalType).orElse(null);
		if (targetRole == null) return Optional.empty();
		var target = dimension(set, targetRole).orElse(null);
		if (target == null) return Optional.empty();
		// The fourth component is 16 for a nether target and 128 otherwise; for example, an
		// overworld source using a nether portal yields OVERWORLD to NETHER at set.nether() with
		// 16.
		return Optional.of(new PortalRoute(
				sourceRole,
				targetRole,
				target,
				targetRole == DimensionRole.NETHER ? 16 : 128,
				true));
	}

	@Override
	public Optional<DimensionRole> roleOf(ResourceKey<Level> dimension) {
		return resolver.resolve(dimension).flatMap(set -> roleOf(set, dimension));
	}

	@Override
	public boolean exactReturnEnabled(ResourceKey<Level> dimension) {
		Objects.requireNonNull(dimension, "dimension");
		// Dimensions outside any world set default to exact return enabled.
		return resolver.resolve(dimension)
				.map(set -> set.portalPolicy().exactReturn())
				.orElse(true);
	}

	/**
	 * Checks the overworld, nether and end slots in that order; a dimension in no slot has no
	 * role.
	 */
	private static Optional<DimensionRole> roleOf(WorldSet set, ResourceKey<Level> dimension) {
		if (dimension.equals(set.overworld())) return Optional.of(DimensionRole.OVERWORLD);
		if (set.nether().filter(dimension::equals).isPresent()) return Optional.of(DimensionRole.NETHER);
		if (set.end().filter(dimension::equals).isPresent()) return Optional.of(DimensionRole.END);
		return Optional.empty();
	}

	private static Optional<DimensionRole> targetRole(
			DimensionRole source, PortalType type) {
		// Nether portals link overworld and nether, and end portals link overworld and end; the
		// cross pairs give empty, so route() returns empty for them.
		return switch (type) {
			case NETHER -> switch (source) {
				case OVERWORLD -> Optional.of(DimensionRole.NETHER);
				case NETHER -> Optional.of(DimensionRole.OVERWORLD);
				case END -> Optional.empty();
			};
			case END -> switch (source) {
				case OVERWORLD -> Optional.of(DimensionRole.END);
				case END -> Optional.of(DimensionRole.OVERWORLD);
				case NETHER -> Optional.empty();
			};
		};
	}

	private static Optional<ResourceKey<Level>> dimension(
			WorldSet set, DimensionRole role) {
		// The overworld slot is always present, while a set may lack a nether or an end.
		return switch (role) {
			case OVERWORLD -> Optional.of(set.overworld());
			case NETHER -> set.nether();
			case END -> set.end();
		};
	}
}
