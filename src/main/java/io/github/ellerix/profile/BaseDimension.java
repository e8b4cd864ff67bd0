package io.github.ellerix.profile;

/**
 * The vanilla base shapes a world set's dimensions can be generated from.
 */
public enum BaseDimension {
    /**
     * Constant order is OVERWORLD, NETHER, END, the same order WorldSet.dimensions() uses when it
     * lists claimed keys.
     */
    OVERWORLD,
    NETHER,
    END
}
