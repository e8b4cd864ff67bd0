package io.github.ellerix.ownership;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * One registry entry and the namespace that owns it. A plain value: equal ids, types and
 * namespaces make equal resources, so repeats collapse in sets and in the owner index.
 */
public record OwnedResource(ResourceLocation id, GenerationClass type, String namespace) {

    public OwnedResource {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(namespace, "namespace");
    }
}
