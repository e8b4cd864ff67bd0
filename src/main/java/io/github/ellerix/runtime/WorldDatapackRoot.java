package io.github.ellerix.runtime;

import java.nio.file.Path;

import javax.annotation.Nullable;

/** Publishes the datapack directory of the current world, or null when none is set. */
public final class WorldDatapackRoot {
    /**
     * Volatile makes a publish from one thread visible to readers without locking.
     */
    @Nullable private static volatile Path current;

    private WorldDatapackRoot() {
    }

    public static void publish(@Nullable Path datapackDirectory) {
        current = datapackDirectory;
    }

    @Nullable
    public static Path current() {
        return current;
    }
}
