// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.GenerationChunkHolder: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.server.level;

public abstract class GenerationChunkHolder {
}
