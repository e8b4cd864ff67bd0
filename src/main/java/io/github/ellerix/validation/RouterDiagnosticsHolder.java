/*
 * Holds the last published ProfileDiagnostics in one static volatile field, so every thread sees
 * the latest write; each publish, startup failure or clear replaces it.
 */
package io.github.ellerix.validation;

import java.util.List;
import java.util.Optional;

public final class RouterDiagnosticsHolder {
    private static volatile ProfileDiagnostics latest;

    private RouterDiagnosticsHolder() {
    }

    public static Optional<ProfileDiagnostics> latest() {
        return Optional.ofNullable(latest);
    }

    public static void publish(ProfileDiagnostics diagnostics) {
        latest = diagnostics;
    }

    /**
     * Stores an invalid report carrying the message, with four empty lists and zero.
     */
    public static void publishStartupFailure(String message) {
        latest = new ProfileDiagnostics(ValidationReport.invalid(message), List.of(),
                List.of(), List.of(), List.of(), 0);
    }

    public static void clear() {
        latest = null;
    }
}
