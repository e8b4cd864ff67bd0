// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.status.WorldGenContext: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.world.level.chunk.status;

import net.minecraft.server.level.ServerLevel;

public record WorldGenContext(ServerLevel level) {
}
