// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.NetherPortalBlock: a small working replacement (no game logic).
package net.minecraft.world.level.block;

public class NetherPortalBlock extends Block {
}
