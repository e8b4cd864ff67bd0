/*
 * Runs ExampleServer in datagen mode into a temporary directory and checks what it writes. Four
 * dimension type and biome parameter list files must equal, as parsed JSON, the copies checked in
 * under src/main/resources. The "vanilla" dimension tag must list the overworld, nether and end,
 * each as a non-required entry and without replace.
 */
package io.github.ellerix.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import io.github.ellerix.TestGame;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Apart from ExampleServerTest: main constructs the mod, which a JVM can do only once. */
class ExampleServerDatagenTest {
    @TempDir
    static Path dir;

    private static JsonElement json(Path file) {
        // Both sides are compared as Gson trees, so whitespace and formatting differences do not
        // fail the check.
        return JsonParser.parseString(TestGame.read(file));
    }

    @Test
    void datagenWritesTemplatesAndTheStarterWorldSetTag() throws Exception {
        Path output = dir.resolve("generated");
        ExampleServer.main(new String[] {"--datagen", output.toString()});
        Path data = output.resolve("data/ellerix");
        for (String file : new String[] {"dimension_type/all_overworld_type.json", "dimension_type/all_nether_type.json",
                "worldgen/multi_noise_biome_source_parameter_list/all_overworld_biomes.json",
                "worldgen/multi_noise_biome_source_parameter_list/all_nether_biomes.json"}) {
            // The relative source path resolves against the working directory, so the test must
            // run from the project root. The file name is the failure message.
            assertEquals(json(Path.of("src/main/resources/data/ellerix").resolve(file)), json(data.resolve(file)), file);
        }
        assertEquals(JsonParser.parseString("{\"replace\":false,\"values\":[{\"id\":\"minecraft:overworld\",\"required\":false},"
                        + "{\"id\":\"minecraft:the_nether\",\"required\":false},{\"id\":\"minecraft:the_end\",\"required\":false}]}"),
                json(data.resolve("tags/dimension/vanilla.json")));
    }
}
