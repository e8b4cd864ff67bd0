// Stand-in for Minecraft 1.21.1's StaticCache2D: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.util;

public final class StaticCache2D<T> {
}
