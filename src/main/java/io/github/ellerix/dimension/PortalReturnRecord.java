package io.github.ellerix.dimension;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One exact outbound portal link remembered for a player.
 *
 * @param fromDimension source dimension
 * @param fromPortal portal block entered in the source dimension
 * @param toDimension arrival dimension
 * @param toPortal player position on arrival
 * @param expiresAt game time after which this record should be pruned
 */
public record PortalReturnRecord(
        ResourceKey<Level> fromDimension,
        BlockPos fromPortal,
        ResourceKey<Level> toDimension,
        BlockPos toPortal,
        long expiresAt
) {
    /**
     * All four location fields are required. expiresAt is not range-checked, so a value already in
     * the past gives a record that is pruned on the next lookup.
     */
    public PortalReturnRecord {
        Objects.requireNonNull(fromDimension, "fromDimension");
        Objects.requireNonNull(fromPortal, "fromPortal");
        Objects.requireNonNull(toDimension, "toDimension");
        Objects.requireNonNull(toPortal, "toPortal");
    }
}
