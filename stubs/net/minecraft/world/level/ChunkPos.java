// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ChunkPos: a small working replacement (no game logic).
package net.minecraft.world.level;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
