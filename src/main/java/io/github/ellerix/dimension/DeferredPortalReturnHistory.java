/*
 * Forwards every call to a delegate that starts as an in-memory bounded history and is swapped by
 * bind. Each call reaches whichever delegate is current. Records held by the in-memory history are
 * not carried over when bind swaps it out.
 */
package io.github.ellerix.dimension;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Holds volatile memory until the server owns persistent storage. */
public final class DeferredPortalReturnHistory implements PortalReturnHistory {
    /**
     * volatile makes a bind on one thread visible to calls made afterwards on other threads.
     */
    private volatile PortalReturnHistory delegate = new BoundedPortalReturnHistory(PortalReturnSavedData.MAXIMUM_PER_PLAYER);

    public void bind(PortalReturnHistory persistent) {
        this.delegate = Objects.requireNonNull(persistent, "persistent");
    }

    @Override
    public Optional<PortalReturnRecord> find(UUID playerId, ResourceKey<Level> arrivalDimension, long gameTime) {
        return delegate.find(playerId, arrivalDimension, gameTime);
    }

    @Override
    public void record(UUID playerId, PortalReturnRecord record) {
        delegate.record(playerId, record);
    }

    @Override
    public void invalidate(ResourceKey<Level> dimension, BlockPos portalPos) {
        delegate.invalidate(dimension, portalPos);
    }
}
