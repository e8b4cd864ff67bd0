// Stand-in for Minecraft 1.21.1's CachedOutput: a small working replacement (plain file writes, no hash cache).
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.common.hash.HashCode;

public interface CachedOutput {
    /** Writes every file unconditionally, creating parent directories. */
    CachedOutput NO_CACHE = (path, data, hash) -> {
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        Files.write(path, data);
    };

    void writeIfNeeded(Path path, byte[] data, HashCode hash) throws IOException;
}
