// Stand-in for Minecraft 1.21.1's WeightedEntry: a marker for weighted list elements (no game logic).
package net.minecraft.util.random;

public interface WeightedEntry {
}
