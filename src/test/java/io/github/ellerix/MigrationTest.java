/*
 * Checks the first load of a game directory that still holds the legacy config files. The legacy
 * profiles.toml becomes world_sets.toml with the same text, and the history moves from
 * config/ellerix into the game directory's ellerix folder. A starter dimensions.toml appears, and
 * a started server routes with the migrated set.
 */
package io.github.ellerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ellerix.example.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrationTest {
    private static final String LEGACY_SETS = """
            [world_sets.legacy_realm]
            overworld = "minecraft:overworld"
            nether = "minecraft:the_nether"
            default = "allow"
            """;
    private static final String HISTORY = "{\"dimensions\": [\"ellerix:old_mine\"]}\n";

    @TempDir
    static Path game;

    @Test
    void legacyFilesAreMigratedBeforeTheStarterIsWritten() {
        Path config = game.resolve("config/ellerix");
        TestGame.write(config.resolve("profiles.toml"), LEGACY_SETS);
        TestGame.write(config.resolve("dimension-history.json"), HISTORY);
        // Null makes the helper write no world_sets.toml, so the legacy profiles.toml is the only
        // world set source when loading.
        ExampleServer host = TestGame.load(game, null);

        assertEquals(LEGACY_SETS, TestGame.read(config.resolve("world_sets.toml")));
        assertFalse(Files.exists(config.resolve("profiles.toml")));
        assertTrue(Files.isRegularFile(config.resolve("dimensions.toml")));
        // Compared as text, so the history must arrive byte for byte, in its compact form with its
        // trailing newline, rather than be rewritten.
        assertEquals(HISTORY, TestGame.read(game.resolve("ellerix/dimension-history.json")));
        assertFalse(Files.exists(config.resolve("dimension-history.json")));

        host.start();
        try {
            assertTrue(TestGame.console(host, "ellerix status")
                    .contains("set 'legacy_realm' overworld=minecraft:overworld nether=minecraft:the_nether"));
        } finally {
            host.stop();
        }
    }
}
