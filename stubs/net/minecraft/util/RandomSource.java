// Stand-in for Minecraft 1.21.1's RandomSource: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.util;

public interface RandomSource {
}
