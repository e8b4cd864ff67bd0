/*
 * Declares one check of whether an entity type is allowed in a server level.
 */
package io.github.ellerix.filter;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;

public interface SpawnFilter {
    boolean allow(ServerLevel level, EntityType<?> type);
}
