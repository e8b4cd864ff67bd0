/*
 * Feature filter backed by the runtime it is given: a feature is allowed unless the dimension's
 * world set enforces feature rules at generation time and those rules reject its id. Unmanaged
 * dimensions allow every feature.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class RouterFeatureFilter implements FeatureFilter {
    private final ElleRixRuntime runtime;

    public RouterFeatureFilter(ElleRixRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public boolean allow(ServerLevel level, ResourceLocation featureId) {
        return allow(level.dimension(), featureId);
    }

    /**
     * Overload for callers that hold only a dimension key; the level overload delegates here.
     */
    public boolean allow(ResourceKey<Level> dimension, ResourceLocation featureId) {
        return FilterSupport.allow(runtime, dimension, featureId, ContentCategory.FEATURE, EnforcementPoint.GENERATION);
    }
}
