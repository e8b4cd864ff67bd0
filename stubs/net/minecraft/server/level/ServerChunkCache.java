// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerChunkCache: a small working replacement (no game logic).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ChunkGenerator generator;

    public ServerChunkCache(ChunkGenerator generator) {
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }
}
