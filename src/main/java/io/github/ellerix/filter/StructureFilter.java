/*
 * Declares one check of whether a structure id is allowed in a server level.
 */
package io.github.ellerix.filter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public interface StructureFilter {
    boolean allow(ServerLevel level, ResourceLocation id);
}
