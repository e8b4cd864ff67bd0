/*
 * Backstop when entities join a level: cancels a new mob joining a server level when the
 * dimension's world set enforces entity rules at the join point and the runtime's spawn filter
 * rejects the mob's type id. Entities loaded from disk, entities that are not mobs, non-server
 * levels, unmanaged dimensions and times with no active runtime all pass through unchanged.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class RouterEntityJoinFilter {
    private RouterEntityJoinFilter() {
    }

    /**
     * Entity rules must be enforced at the join point, or the spawn filter is not consulted at
     * all.
     */
    static boolean shouldApplyBackstop(WorldSet worldSet) {
        return worldSet.rules().enforces(ContentCategory.ENTITY, EnforcementPoint.ENTITY_JOIN);
    }

    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Entities loaded from disk are left untouched; only new joins are filtered.
        if (event.loadedFromDisk()) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) {
            return;
        }
        WorldSet worldSet = runtime.resolver().resolveOrNull(level.dimension());
        if (worldSet == null || !shouldApplyBackstop(worldSet)) {
            return;
        }
        // The check uses the mob's entity type registry id, so every mob of one type gets the same
        // answer; cancelling keeps the mob out of the level.
        if (!runtime.spawnFilter().allowJoin(level.dimension(), EntityType.getKey(mob.getType()))) {
            event.setCanceled(true);
        }
    }
}
