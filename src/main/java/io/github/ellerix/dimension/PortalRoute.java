/*
 * An immutable portal route value. The compact constructor rejects null roles or target dimension
 * and any search radius below one, so a radius of 0 throws; exactReturnEligible is not checked.
 */
package io.github.ellerix.dimension;

import java.util.Objects;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A portal-transfer target resolved from config roles, not vanilla dimension IDs.
 */
public record PortalRoute(
        DimensionRole sourceRole,
        DimensionRole targetRole,
        ResourceKey<Level> targetDimension,
        int portalSearchRadius,
        boolean exactReturnEligible
) {
    public PortalRoute {
        Objects.requireNonNull(sourceRole, "sourceRole");
        Objects.requireNonNull(targetRole, "targetRole");
        Objects.requireNonNull(targetDimension, "targetDimension");
        if (portalSearchRadius <= 0) {
            throw new IllegalArgumentException("portalSearchRadius must be positive");
        }
    }
}
