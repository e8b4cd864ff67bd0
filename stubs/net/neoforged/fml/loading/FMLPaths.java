// Stand-in for NeoForge FML's net.neoforged.fml.loading.FMLPaths: a small working replacement (no loader logic).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(null),
    CONFIGDIR("config");

    private static volatile Path gameDir;

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Host setup: the game directory every path is resolved against. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    public Path get() {
        Path root = gameDir;
        if (root == null) {
            throw new IllegalStateException("FMLPaths: the game directory has not been set");
        }
        if (relative == null) {
            return root;
        }
        Path path = root.resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
