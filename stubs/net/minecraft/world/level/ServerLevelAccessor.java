// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ServerLevelAccessor: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor {
    ServerLevel getLevel();
}
