/*
 * Merges two sets with one generic combine, which both public methods call; every result is a new
 * unmodifiable set, and override keeps only the addition.
 */
package io.github.ellerix.config;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Field-level rule merge semantics: additive lists union, {@code override} on the
 * overriding side fully replaces the inherited list.
 */
public final class RuleMerge {

    private RuleMerge() {}

    public static Set<String> namespaces(Set<String> base, Set<String> addition, boolean override) {
        return combine(base, addition, override);
    }

    public static Set<ResourceLocation> ids(
        Set<ResourceLocation> base, Set<ResourceLocation> addition, boolean override
    ) {
        return combine(base, addition, override);
    }

    private static <T> Set<T> combine(Set<T> base, Set<T> addition, boolean override) {
        if (override) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(addition));
        }
        // Base items keep their order and new additions follow them, so base {a, b} with addition
        // {b, c} gives {a, b, c}, while override gives {b, c}.
        Set<T> merged = new LinkedHashSet<>(base);
        merged.addAll(addition);
        return Collections.unmodifiableSet(merged);
    }
}
