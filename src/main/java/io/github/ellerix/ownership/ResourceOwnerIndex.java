/*
 * Provides lookup of owned resources by id and generation class, the set of all resources, and an
 * optional source registry access. The factory groups inputs into one EnumMap per id and rejects
 * two different entries for the same id and class. An exact repeat is kept once, and the grouping
 * is then frozen with copyOf.
 */
package io.github.ellerix.ownership;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

public interface ResourceOwnerIndex {
    Optional<OwnedResource> find(ResourceLocation id, GenerationClass type);

    Set<OwnedResource> all();

    /**
     * The registry access the index was scanned from, when one exists.
     */
    Optional<RegistryAccess> registryAccess();

    /**
     * Passes null, which becomes an empty Optional for the registry access.
     */
    static ResourceOwnerIndex of(Collection<OwnedResource> resources) {
        return of(resources, null);
    }

    static ResourceOwnerIndex of(Collection<OwnedResource> resources, RegistryAccess registryAccess) {
        Map<ResourceLocation, Map<GenerationClass, OwnedResource>> byIdAndType = new LinkedHashMap<>();
        Set<OwnedResource> all = new LinkedHashSet<>();
        for (OwnedResource resource : resources) {
            Map<GenerationClass, OwnedResource> byType = byIdAndType.computeIfAbsent(
                    resource.id(),
                    unused -> new EnumMap<>(GenerationClass.class)
            );
            // putIfAbsent keeps the first entry for an id and class. An equal repeat is accepted
            // silently, and the set also collapses it to one element.
            OwnedResource existing = byType.putIfAbsent(resource.type(), resource);
            if (existing != null && !existing.equals(resource)) {
                throw new IllegalArgumentException("Duplicate owned resource for "
                        + resource.id() + " (" + resource.type() + "): " + existing + " vs " + resource);
            }
            all.add(resource);
        }
        return new MapResourceOwnerIndex(mapCopy(byIdAndType), Set.copyOf(all), Optional.ofNullable(registryAccess));
    }

    /**
     * Each inner per-class map is frozen before the outer map, so neither level of the stored
     * index can be modified.
     */
    private static Map<ResourceLocation, Map<GenerationClass, OwnedResource>> mapCopy(
            Map<ResourceLocation, Map<GenerationClass, OwnedResource>> source) {
        Map<ResourceLocation, Map<GenerationClass, OwnedResource>> copy = new LinkedHashMap<>();
        source.forEach((id, byType) -> copy.put(id, Map.copyOf(byType)));
        return Map.copyOf(copy);
    }
}
