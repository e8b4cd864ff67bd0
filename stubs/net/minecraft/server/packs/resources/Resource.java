// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.Resource: a small working replacement (no game logic).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.PackResources;

public class Resource {
    private final PackResources source;
    private final Path file;

    public Resource(PackResources source, Path file) {
        this.source = source;
        this.file = file;
    }

    public PackResources source() {
        return source;
    }

    public String sourcePackId() {
        return source.packId();
    }

    /**
     * Reads the stored file path directly, giving a new stream on each call; the game's Resource
     * opens through a supplier its pack provides.
     */
    public InputStream open() throws IOException {
        return Files.newInputStream(file);
    }

    public BufferedReader openAsReader() throws IOException {
        return Files.newBufferedReader(file, StandardCharsets.UTF_8);
    }
}
