package io.github.ellerix.validation;

import io.github.ellerix.ownership.OwnedResource;

import java.util.Objects;

/**
 * A dependency from one owned resource to another, which the validator checks under
 * every world set.
 */
public record ResourceReference(OwnedResource from, OwnedResource to) {

    /**
     * Both ends are required, so checkReferences can read from() and to() without null checks.
     */
    public ResourceReference {
        Objects.requireNonNull(from, "from");
        Objects.requireNonNull(to, "to");
    }
}
