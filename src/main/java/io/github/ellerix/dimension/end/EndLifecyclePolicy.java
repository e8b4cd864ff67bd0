/*
 * Picks which party owns an End dimension's lifecycle from four flags, checked in a fixed
 * priority, and limits the router bridge to Ends that ElleRix owns.
 */
package io.github.ellerix.dimension.end;

public final class EndLifecyclePolicy {
    private EndLifecyclePolicy() {
    }

    /**
     * Order matters: a literal vanilla mix wins even for a managed End, e.g. managed with only an
     * external dragon fight gives DIMENSION_FIXER, managed with neither gives ELLERIX.
     */
    public static EndLifecycleOwner select(boolean hasLiteralVanillaMix, boolean isManagedCustomEnd,
                                           boolean hasDimensionFixerBridge, boolean hasExternalDragonFight) {
        if (hasLiteralVanillaMix) {
            return EndLifecycleOwner.VANILLA;
        }
        if (!isManagedCustomEnd) {
            return EndLifecycleOwner.NONE;
        }
        if (hasDimensionFixerBridge || hasExternalDragonFight) {
            return EndLifecycleOwner.DIMENSION_FIXER;
        }
        return EndLifecycleOwner.ELLERIX;
    }

    /**
     * Only an End owned by ElleRix may use the router bridge.
     */
    public static boolean allowsRouterBridge(EndLifecycleOwner owner) {
        return owner == EndLifecycleOwner.ELLERIX;
    }
}
