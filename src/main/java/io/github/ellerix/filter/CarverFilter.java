/*
 * Yes/no check on whether a carver id is allowed in a level.
 */
package io.github.ellerix.filter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public interface CarverFilter {
    boolean allow(ServerLevel level, ResourceLocation carverId);
}
