// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.LevelStorageSource: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.world.level.storage;

public class LevelStorageSource {
    public class LevelStorageAccess implements AutoCloseable {
        @Override
        public void close() {
        }
    }
}
