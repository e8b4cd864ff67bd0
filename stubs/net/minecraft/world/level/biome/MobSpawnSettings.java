// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.MobSpawnSettings: a small working replacement (no game logic).
package net.minecraft.world.level.biome;

import net.minecraft.util.random.WeightedEntry;
import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {
    private MobSpawnSettings() {
    }

    public static class SpawnerData implements WeightedEntry {
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;
        private final int weight;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            // The type is kept as given; the game replaces any misc-category entity type with the
            // pig.
            this.type = type;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        public int weight() {
            return weight;
        }
    }
}
