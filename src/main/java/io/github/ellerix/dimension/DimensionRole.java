/*
 * The three dimension kinds that portal routes map between.
 */
package io.github.ellerix.dimension;

public enum DimensionRole {
    OVERWORLD,
    NETHER,
    END
}
