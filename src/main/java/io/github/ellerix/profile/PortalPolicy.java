package io.github.ellerix.profile;

import java.util.Objects;

/**
 * The per-world-set portal policies: Nether routing, return mode and the End exit.
 */
public record PortalPolicy(
        boolean routeNether,
        boolean exactReturn,
        EndExitPolicy endExitPolicy
) {

    /**
     * Only the enum needs a null check, because the two flags are primitives and always hold a
     * value.
     */
    public PortalPolicy {
        Objects.requireNonNull(endExitPolicy, "endExitPolicy");
    }

    /**
     * The generic portal defaults: Nether routing on, exact return on,
     * vanilla dragon-fight exit.
     *
     * <p>All three values are <em>hard-coded</em> rather than read from a config
     * file.
     */
    public static PortalPolicy genericDefaults() {
        return new PortalPolicy(true, true, EndExitPolicy.VANILLA);
    }

    /** What happens when a player leaves the End through the dragon-fight portal. */
    public enum EndExitPolicy {

        /** Vanilla exit behaviour. */
        VANILLA,

        PERSONAL_RESPAWN
    }
}
