package io.github.ellerix.compat.terrablender;

import net.minecraft.resources.ResourceLocation;

/**
 * Carries, per thread, the dimension whose biome palette is currently being merged, so the palette rewrite
 * knows which substitution to apply.
 *
 * <p>The scope also counts coverage: how many biomes were substituted in rewrites made inside it.
 */
public final class TerraBlenderPaletteScope {

    /**
     * Each thread has its own scope, so a merge run on another thread sees no dimension.
     */
    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();

    private TerraBlenderPaletteScope() {}

    /** Enters the scope of one dimension, replacing any scope the thread held before. */
    public static void enter(ResourceLocation dimension) {
        // The new Scope starts with zero coverage, so coverage not yet taken from an earlier scope
        // is dropped.
        CURRENT.set(new Scope(dimension));
    }

    /**
     * Closes the entered scope.
     *
     * <p>The scope is cleared rather than restored to any earlier one.
     */
    public static void exit() {
        // With nested enters, an inner exit leaves the thread with no scope at all, not the outer
        // one.
        CURRENT.remove();
    }

    /** The dimension the current scope names, or {@code null} outside one. */
    public static ResourceLocation current() {
        Scope scope = CURRENT.get();
        return scope == null ? null : scope.dimension;
    }

    /**
     * Records a rewrite and the number of biomes it substituted, whether or not that number is zero.
     */
    public static void recordRewrite(int substituted) {
        Scope scope = CURRENT.get();
        if (scope == null) return;
        // The rewritten flag is set even for zero substitutions, so a rewrite that changed nothing
        // is still reported.
        scope.rewritten = true;
        scope.substituted += substituted;
    }

    /** The current scope's coverage, cleared; or {@code null} if nothing was rewritten inside it. */
    public static Coverage takeCoverage() {
        Scope scope = CURRENT.get();
        if (scope == null || !scope.rewritten) return null;

        Coverage coverage = new Coverage(scope.dimension, scope.substituted);
        // Resets the counts, so a second take returns null until another rewrite is recorded.
        scope.rewritten = false;
        scope.substituted = 0;
        return coverage;
    }

    /** What the rewrites in one dimension's scope did to the palette. */
    public record Coverage(ResourceLocation dimension, int substituted) {}

    /** Mutable state of one entered scope. */
    private static final class Scope {
        private final ResourceLocation dimension;
        private boolean rewritten;
        private int substituted;

        private Scope(ResourceLocation dimension) {
            this.dimension = dimension;
        }
    }
}
