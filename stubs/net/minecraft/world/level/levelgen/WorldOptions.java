// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.WorldOptions: a small working replacement (no game logic).
package net.minecraft.world.level.levelgen;

public class WorldOptions {
    private final long seed;

    public WorldOptions(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }
}
