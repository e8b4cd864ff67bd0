/*
 * Carver filter backed by the runtime it is given: a carver is allowed unless the dimension's
 * world set enforces carver rules at generation time and those rules reject its id. Unmanaged
 * dimensions allow every carver.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class RouterCarverFilter implements CarverFilter {
    private final ElleRixRuntime runtime;

    public RouterCarverFilter(ElleRixRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public boolean allow(ServerLevel level, ResourceLocation carverId) {
        return allow(level.dimension(), carverId);
    }

    /**
     * Overload for callers that hold only a dimension key; the level overload delegates here.
     */
    public boolean allow(ResourceKey<Level> dimension, ResourceLocation carverId) {
        return FilterSupport.allow(runtime, dimension, carverId, ContentCategory.CARVER, EnforcementPoint.GENERATION);
    }
}
