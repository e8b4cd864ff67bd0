/*
 * Candidate owners of an End dimension's lifecycle, including no owner.
 */
package io.github.ellerix.dimension.end;

public enum EndLifecycleOwner {
    NONE,
    VANILLA,
   ELLERIX,
   DIMENSION_FIXER
}
