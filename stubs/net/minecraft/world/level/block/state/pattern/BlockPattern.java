// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.pattern.BlockPattern: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.world.level.block.state.pattern;

public class BlockPattern {
    public static class BlockPatternMatch {
    }
}
