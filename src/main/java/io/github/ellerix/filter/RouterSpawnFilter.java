/*
 * Decides whether entity types may spawn in or join a dimension, and prunes rejected types from
 * chunk-generation spawn lists. Every check goes to FilterSupport.allow with the ENTITY category;
 * spawn checks and the pruning use the NATURAL_SPAWN point, joins use ENTITY_JOIN.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;

public final class RouterSpawnFilter implements SpawnFilter {
    private final ElleRixRuntime runtime;

    public RouterSpawnFilter(ElleRixRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public boolean allow(ServerLevel level, EntityType<?> type) {
        // Converts the type to its registry id and the level to its dimension key, then applies
        // the natural-spawn check.
        return this.allow(level.dimension(), EntityType.getKey(type));
    }

    public boolean allow(ResourceKey<Level> dimension, ResourceLocation entityId) {
        return FilterSupport.allow(this.runtime, dimension, entityId, ContentCategory.ENTITY, EnforcementPoint.NATURAL_SPAWN);
    }

    public boolean allowJoin(ResourceKey<Level> dimension, ResourceLocation entityId) {
        return FilterSupport.allow(this.runtime, dimension, entityId, ContentCategory.ENTITY, EnforcementPoint.ENTITY_JOIN);
    }

    public WeightedRandomList<MobSpawnSettings.SpawnerData> filterChunkGenerationSpawns(
        ResourceKey<Level> dimension,
        WeightedRandomList<MobSpawnSettings.SpawnerData> requested) {
        // Example: entries A, B, C with B rejected: at i = 1 the copy starts as [A], C is then
        // appended, and a new weighted list of A and C is returned. With no rejection the same
        // requested instance comes back; if every entry is rejected, the result is built from an
        // empty list.
        List<MobSpawnSettings.SpawnerData> entries = requested.unwrap();
        // Only copied once the first entry is rejected; otherwise the original list is returned.
        List<MobSpawnSettings.SpawnerData> allowed = null;
        for (int i = 0; i < entries.size(); i++) {
            MobSpawnSettings.SpawnerData entry = entries.get(i);
            if (this.allow(dimension, EntityType.getKey(entry.type))) {
                if (allowed != null) {
                    allowed.add(entry);
                }
                continue;
            }
            if (allowed == null) {
                allowed = new ArrayList<>(entries.subList(0, i));
            }
        }
        return allowed == null ? requested : WeightedRandomList.create(allowed);
    }
}
