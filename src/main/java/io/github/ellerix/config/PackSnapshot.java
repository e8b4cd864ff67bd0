/*
 * Holds one data pack snapshot as an immutable record whose compact constructor rejects a blank
 * name or version and a null hash or namespace set.
 */
package io.github.ellerix.config;

import java.util.Objects;
import java.util.Set;

/**
 * A data pack snapshot: its name, version, manifest hash and namespaces.
 *
 * @see ResolvedSnapshot
 */
public record PackSnapshot(String name, String packVersion, String manifestSha256, Set<String> namespaces) {

    public PackSnapshot {
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Pack snapshot name must not be blank");
        }
        if (packVersion == null || packVersion.isBlank()) {
            throw new IllegalArgumentException("Pack snapshot packVersion must not be blank");
        }
        Objects.requireNonNull(manifestSha256, "manifestSha256");
        // Set.copyOf stores an unmodifiable copy, so later changes to the caller's set do not
        // reach the record; it throws on any null element.
        namespaces = Set.copyOf(Objects.requireNonNull(namespaces, "namespaces"));
    }
}
