/*
 * Static hooks that swap vanilla portal destinations for destinations from the active ElleRix
 * runtime's portal route service, keyed by the source dimension's world set. Each hook first
 * checks ElleRixRuntime.active() and returns the vanilla value it was given when no runtime is
 * active or no route applies, so callers can pass vanilla results straight through. Exact return
 * lookups read the runtime's portal return history and invalidate records whose portal block is
 * gone.
 */
package io.github.ellerix.dimension;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.profile.WorldSet;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.NetherPortalBlock;

public final class PortalRouting {
	private PortalRouting() {}

	/**
	 * Maps a source dimension to a portal kind using only the given world set; empty means the
	 * source is not a set member that this portal kind applies to.
	 */
	public static Optional<ProfiledPortalRouter.PortalKind> classify(
			WorldSet set,
			ResourceKey<Level> source,
			boolean netherPortal) {
		if (netherPortal) {
			if (source.equals(set.overworld())) return Optional.of(ProfiledPortalRouter.PortalKind.NETHER);
			// A nether portal inside the set's nether is classed END_EXIT, which
			// ResolverBackedPortalRouter resolves to the set's overworld, so it serves as the
			// return trip.
			if (set.nether().filter(source::equals).isPresent()) {
				return Optional.of(ProfiledPortalRouter.PortalKind.END_EXIT);
			}
			return Optional.empty();
		}
		// Any portal that is not a nether portal is treated as an end portal: from the overworld
		// it enters, from the set's end it exits, and from the nether it yields empty.
		if (source.equals(set.overworld())) return Optional.of(ProfiledPortalRouter.PortalKind.END_ENTER);
		if (set.end().filter(source::equals).isPresent()) {
			return Optional.of(ProfiledPortalRouter.PortalKind.END_EXIT);
		}
		return Optional.empty();
	}

	/**
	 * Returns the level for the route's target dimension when the service has a route for this
	 * source and portal type, otherwise the level for vanillaTarget.
	 */
	public static ServerLevel resolveTarget(
			MinecraftServer server,
			ResourceKey<Level> vanillaTarget,
			ServerLevel source,
			boolean netherPortal) {
		var runtime = ElleRixRuntime.active().orElse(null);
		if (runtime == null) return server.getLevel(vanillaTarget);
		var sourceKey = source.dimension();

		var routeForSource = runtime.portalRouteService()
				.route(sourceKey, netherPortal ? PortalType.NETHER : PortalType.END)
				.orElse(null);
		if (routeForSource == null) return server.getLevel(vanillaTarget);

		var routed = routeForSource.targetDimension();
		if (routed.equals(vanillaTarget)) return server.getLevel(vanillaTarget);

		return server.getLevel(routed);
	}

	/**
	 * Uses the same routing as resolveTarget, but for callers that already hold the vanilla target
	 * level, which is returned unchanged when nothing routes.
	 */
	public static ServerLevel resolveTargetResult(
			MinecraftServer server,
			ServerLevel vanillaTarget,
			ServerLevel source,
			boolean netherPortal) {
		var runtime = ElleRixRuntime.active().orElse(null);
		if (runtime == null) return vanillaTarget;
		var route = runtime.portalRouteService()
				.route(source.dimension(), netherPortal ? PortalType.NETHER : PortalType.END)
				.orElse(null);
		return route == null ? vanillaTarget : server.getLevel(route.targetDimension());
	}

	/**
	 * True only when the routed nether destination plays the nether role; a route back to an
	 * overworld gives false, and no runtime or no route keeps vanillaValue.
	 */
	public static boolean searchesNetherRadius(ServerLevel source, boolean vanillaValue) {
		var runtime = ElleRixRuntime.active().orElse(null);
		if (runtime == null) return vanillaValue;
		return runtime.portalRouteService()
				.route(source.dimension(), PortalType.NETHER)
				.map(route -> route.targetRole() == DimensionRole.NETHER)
				.orElse(vanillaValue);
	}

	/**
	 * Returns vanilla keys, not set members: a source with the END role gives Level.OVERWORLD, any
	 * other resolved role gives Level.END, and an unresolved source keeps vanillaTarget.
	 */
	public static ResourceKey<Level> endBranchTargetKey(
			ServerLevel source,
			ResourceKey<Level> vanillaTarget) {
		var runtime = ElleRixRuntime.active().orElse(null);
		if (runtime == null) return vanillaTarget;
		return runtime.portalRouteService().roleOf(source.dimension())
				.map(role -> role == DimensionRole.END ? Level.OVERWORLD : Level.END)
				.orElse(vanillaTarget);
	}

	public static Optional<BlockPos> exactReturnPortal(
			Optional<BlockPos> vanillaCandidate,
			ServerLevel target,
			Entity entity) {
		// Non-players have no return history, so they always take the vanilla candidate.
		if (!(entity instanceof ServerPlayer player)) return vanillaCandidate;
		var runtime = ElleRixRuntime.active().orElse(null);
		if (runtime == null) return vanillaCandidate;
		// The policy is read from the dimension the player is leaving, not from the target.
		if (!runtime.portalRouteService().exactReturnEnabled(entity.level().dimension())) {
			return vanillaCandidate;
		}
		return selectExactReturnPortal(
				runtime.portalReturnHistory(),
				player.getUUID(),
				entity.level().dimension(),
				target.dimension(),
				target.getGameTime(),
				pos -> target.getBlockState(pos).getBlock() instanceof NetherPortalBlock)
				.or(() -> vanillaCandidate);
	}

	/**
	 * Finds the record of the player's arrival in arrivalDimension and keeps it only if that
	 * arrival came from targetDimension; for example, a player who came from the overworld into a
	 * nether and now heads back gets the overworld portal they left through. The block check comes
	 * in as a predicate, so this method reads no level state itself.
	 */
	static Optional<BlockPos> selectExactReturnPortal(
			PortalReturnHistory history,
			UUID playerId,
			ResourceKey<Level> arrivalDimension,
			ResourceKey<Level> targetDimension,
			long gameTime,
			Predicate<BlockPos> isPortalBlock) {
		var record = history.find(playerId, arrivalDimension, gameTime)
				.filter(candidate -> candidate.fromDimension().equals(targetDimension));
		if (record.isEmpty()) return Optional.empty();
		var portalPos = record.get().fromPortal();
		if (isPortalBlock.test(portalPos)) return Optional.of(portalPos);
		// The recorded portal is gone, so that position's entry is invalidated and the caller
		// falls back to its vanilla candidate.
		history.invalidate(targetDimension, portalPos);
		return Optional.empty();
	}
}
