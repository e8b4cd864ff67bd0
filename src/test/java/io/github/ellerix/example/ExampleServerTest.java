/*
 * Runs ExampleServer's console against a temporary game directory. The directory holds a one-set
 * config, stdin carries a single "ellerix status" line, and stdout is captured. The captured
 * output must report the set with its overworld.
 */
package io.github.ellerix.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ellerix.TestGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleServerTest {
    @TempDir
    static Path dir;

    @Test
    void consoleRunsCommandsAgainstTheConfiguredWorldSets() throws Exception {
        Path game = dir.resolve("game");
        TestGame.write(game.resolve("config/ellerix/world_sets.toml"), """
                [world_sets.example_realm]
                overworld = "minecraft:overworld"
                default = "allow"
                """);
        // The original streams are kept so the finally block can restore them. Otherwise later
        // tests in the same JVM would read from and print into these replacements.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // main runs on the test thread, so it has to return after consuming this input before the
        // assertion can run.
        System.setIn(new ByteArrayInputStream("ellerix status\n".getBytes(StandardCharsets.UTF_8)));
        // Autoflush, with the same UTF-8 charset used when decoding the captured bytes below.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            ExampleServer.main(new String[] {game.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String printed = captured.toString(StandardCharsets.UTF_8);
        // The newline in the expected text pins the end of the status line.
        assertTrue(printed.contains("set 'example_realm' overworld=minecraft:overworld\n"), printed);
    }
}
