// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.EndPortalBlock: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.world.level.block;

public class EndPortalBlock extends Block {
}
