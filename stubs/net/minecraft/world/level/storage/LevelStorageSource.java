// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.LevelStorageSource: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public class LevelStorageSource {
    public class LevelStorageAccess implements AutoCloseable {
        public Path getLevelPath(LevelResource resource) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void close() {
        }
    }
}
