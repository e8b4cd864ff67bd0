// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.WorldGenLevel: a small working replacement (no game logic).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel {
    ServerLevel getLevel();
}
