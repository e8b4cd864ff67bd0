/*
 * Looks up owned resources through a two-level map, first by resource id and then by generation
 * class, and also carries the set of all entries and an optional registry access.
 */
package io.github.ellerix.ownership;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

/** Ownership index keyed by resource id and generation class. */
record MapResourceOwnerIndex(Map<ResourceLocation, Map<GenerationClass, OwnedResource>> byIdAndType,
                             Set<OwnedResource> all, Optional<RegistryAccess> registryAccess)
        implements ResourceOwnerIndex {
    @Override
    public Optional<OwnedResource> find(ResourceLocation id, GenerationClass type) {
        Map<GenerationClass, OwnedResource> byType = byIdAndType.get(id);
        // An unknown id and a missing class for a known id both give an empty result rather than
        // throwing.
        return byType == null ? Optional.empty() : Optional.ofNullable(byType.get(type));
    }
}
