/*
 * Tracks a portal trip in two steps. capture stores a pending entry for the player when the source
 * dimension has exact return enabled and a nether route. The dimension-change handler consumes
 * that entry and checks that the player left from the captured dimension. It then records the
 * arrival position, with an expiry, in the active runtime's return history. Pending entries sit in
 * a static concurrent map keyed by UUID, and a later capture overwrites an earlier one. Without an
 * active runtime, nothing is captured or recorded.
 */
package io.github.ellerix.dimension;

import io.github.ellerix.ElleRixRuntime;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Marks a completed outbound portal journey in two stages:
 * record the portal being used, then attach the player's final arrival point.
 */
public final class PortalReturnTracker {
    /**
     * 30 minutes × 60 seconds × 20 ticks per second = 36,000 ticks.
     */
    private static final long EXPIRY_TICKS = 30L * 60L * 20L;
    private static final Map<UUID, PendingPortal> PENDING = new ConcurrentHashMap<>();

    private PortalReturnTracker() {
    }

    public static void capture(ServerPlayer player, ResourceKey<Level> fromDimension, BlockPos portalPos) {
        ElleRixRuntime.active().ifPresent(runtime -> {
            if (!runtime.portalRouteService().exactReturnEnabled(fromDimension)) {
                return;
            }
            // Only sources with a NETHER route are captured.
            if (runtime.portalRouteService().route(fromDimension, PortalType.NETHER).isPresent()) {
                PENDING.put(player.getUUID(), new PendingPortal(fromDimension, portalPos));
            }
        });
    }

    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The entry is removed before the check, so each capture is used at most once, and a stale
        // one is discarded even when it does not match.
        PendingPortal pending = PENDING.remove(player.getUUID());
        if (pending == null || !pending.dimension().equals(event.getFrom())) {
            return;
        }

        ElleRixRuntime.active().ifPresent(runtime ->
                runtime.portalReturnHistory().record(player.getUUID(), new PortalReturnRecord(
                        pending.dimension(),
                        pending.portalPos(),
                        event.getTo(),
                        player.blockPosition(),
                        player.level().getGameTime() + EXPIRY_TICKS
                )));
    }

    private record PendingPortal(ResourceKey<Level> dimension, BlockPos portalPos) {
    }
}
