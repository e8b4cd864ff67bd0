/*
 * Decides whether structures may generate in, or be found by lookups in, a dimension. Generation
 * checks use the GENERATION point and lookup checks the LOOKUP point, both with the STRUCTURE
 * category through FilterSupport.allow.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class RouterStructureFilter implements StructureFilter {
    private final ElleRixRuntime runtime;

    public RouterStructureFilter(ElleRixRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public boolean allow(ServerLevel level, ResourceLocation id) {
        return this.allow(level.dimension(), id);
    }

    public boolean allow(ResourceKey<Level> dimension, ResourceLocation id) {
        return FilterSupport.allow(this.runtime, dimension, id, ContentCategory.STRUCTURE, EnforcementPoint.GENERATION);
    }

    public List<ResourceLocation> allowedForStructureLookup(
        ResourceKey<Level> dimension,
        Collection<ResourceLocation> requested) {
        // Optional.of throws on a null id, so requested must hold no nulls; the result keeps the
        // input's iteration order and, coming from Stream.toList, cannot be modified.
        return requested.stream()
            .filter(id -> this.allowStructureLookupCandidate(dimension, Optional.of(id)))
            .toList();
    }

    public boolean allowStructureLookupCandidate(
        ResourceKey<Level> dimension,
        Optional<ResourceLocation> candidateId) {
        // An empty candidate yields true, so a lookup with no id is never blocked here.
        ResourceLocation id = candidateId.orElse(null);
        return id == null || FilterSupport.allow(
            this.runtime,
            dimension,
            id,
            ContentCategory.STRUCTURE,
            EnforcementPoint.LOOKUP);
    }
}
