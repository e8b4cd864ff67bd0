/*
 * Yes/no check on whether a feature id is allowed in a given level.
 */
package io.github.ellerix.filter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public interface FeatureFilter {
    boolean allow(ServerLevel level, ResourceLocation featureId);
}
