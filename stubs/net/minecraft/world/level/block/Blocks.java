// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks: a small working replacement (no game logic).
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block NETHER_PORTAL = new NetherPortalBlock();

    private Blocks() {
    }
}
