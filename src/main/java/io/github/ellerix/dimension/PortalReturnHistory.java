package io.github.ellerix.dimension;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Remembers where a player left through a portal so the return trip can be matched.
 */
public interface PortalReturnHistory {
    /**
     * Returns the player's unexpired record that arrived in arrivalDimension. Implementations
     * prune expired records as a side effect.
     */
    Optional<PortalReturnRecord> find(UUID playerId, ResourceKey<Level> arrivalDimension, long gameTime);

    /** Adds or replaces the player's record for the record's target dimension. */
    void record(UUID playerId, PortalReturnRecord record);

    /**
     * Removes every record whose entry portal or arrival point matches this position in this
     * dimension.
     */
    void invalidate(ResourceKey<Level> dimension, BlockPos portalPos);
}
