package io.github.ellerix.config;

import java.util.Objects;

/**
 * The snapshot the running config was locked against, and where its lock came from.
 *
 * @see PackSnapshot
 */
public record ResolvedSnapshot(PackSnapshot snapshot, String source) {

    /**
     * Both fields are required; a null throws a NullPointerException naming the field.
     */
    public ResolvedSnapshot {
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(source, "source");
    }
}
