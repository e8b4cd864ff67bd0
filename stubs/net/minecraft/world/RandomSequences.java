// Stand-in for Minecraft 1.21.1's net.minecraft.world.RandomSequences: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.world;

public class RandomSequences {
}
