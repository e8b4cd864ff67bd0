/*
 * Answers targetFor with the matching member of the source's world set. It falls back to the
 * vanilla dimension for the portal kind when the source has no set or the set lacks that member.
 */
package io.github.ellerix.dimension;

import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.profile.WorldSetResolver;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

record ResolverBackedPortalRouter(WorldSetResolver resolver) implements ProfiledPortalRouter {
	ResolverBackedPortalRouter {
		Objects.requireNonNull(resolver, "resolver");
	}

	@Override
	public ResourceKey<Level> targetFor(
			ResourceKey<Level> source,
			PortalKind kind) {
		Objects.requireNonNull(source, "source");
		Objects.requireNonNull(kind, "kind");

		Optional<WorldSet> worldSet = resolver.resolve(source);
		if (worldSet.isPresent()) {
			// A set without an end, for example, sends END_ENTER to Level.END rather than failing.
			return member(worldSet.get(), kind).orElseGet(() -> vanillaTarget(kind));
		}
		return vanillaTarget(kind);
	}

	private static Optional<ResourceKey<Level>> member(
			WorldSet set,
			PortalKind kind) {
		return switch (kind) {
			case NETHER -> set.nether();
			case END_ENTER -> set.end();
			// Exits always land in the set's overworld, whether the player leaves its end or,
			// through classify, its nether.
			case END_EXIT -> Optional.of(set.overworld());
		};
	}

	private static ResourceKey<Level> vanillaTarget(PortalKind kind) {
		return switch (kind) {
			case NETHER -> Level.NETHER;
			case END_ENTER -> Level.END;
			case END_EXIT -> Level.OVERWORLD;
		};
	}
}
