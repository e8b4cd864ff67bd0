/*
 * Drives one game directory and one host through four ordered starts, and each test inherits the
 * files left by the ones before it. A first start writes the starter files and installs the
 * runtime. A datapack then adds a world set and a biome-rule overlay that survive a reload. Two
 * broken world_sets.toml files are refused at start, with the reason shown in the report. The host
 * is loaded once with terrablender and biolith present.
 */
package io.github.ellerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.github.ellerix.example.ExampleServer;
import io.github.ellerix.rules.CategoryRule;
import io.github.ellerix.rules.ContentCategory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Order is needed because the static directory and host carry files and runtime state from one
 * test to the next, and test 1 expects a directory that has never been started.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartupTest {
    @TempDir
    static Path game;
    static ExampleServer host;

    @BeforeAll
    static void load() {
        host = TestGame.load(game, null, "terrablender", "biolith");
    }

    /**
     * Parses the report the host writes under the game directory's ellerix folder; a missing file
     * surfaces as an UncheckedIOException.
     */
    private static JsonObject report() {
        return JsonParser.parseString(TestGame.read(game.resolve("ellerix/validation-report.json"))).getAsJsonObject();
    }

    /**
     * Overwrites the starter's world_sets.toml, so the next start reads these sets in its place.
     */
    private static void sets(String toml) {
        TestGame.write(game.resolve("config/ellerix/world_sets.toml"), toml);
    }

    @Test
    @Order(1)
    void firstStartWritesStarterFilesAndInstallsRuntime() {
        Path config = game.resolve("config/ellerix");
        // The starter files already exist before any start, because the load runs in BeforeAll.
        for (String file : List.of("world_sets.toml", "datapack_gates.toml", "dimensions.toml", "snapshots/vanilla-only.json")) {
            assertTrue(Files.isRegularFile(config.resolve(file)), file);
        }
        assertTrue(ElleRixRuntime.active().isEmpty());
        host.start();
        assertTrue(ElleRixRuntime.active().isPresent());
        assertTrue(Files.isRegularFile(game.resolve("ellerix/generated-resource-index.json")));
        assertTrue(report().get("valid").getAsBoolean());
        assertTrue(TestGame.console(host, "ellerix status").contains(
                "set 'vanilla' overworld=minecraft:overworld nether=minecraft:the_nether end=minecraft:the_end"));
        List<String> lines = TestGame.console(host, "ellerix report");
        assertEquals("[ellerix] Profile validation: VALID", lines.get(0));
        assertTrue(lines.containsAll(List.of("  compat 'terrablender': ok", "  compat 'biolith': ok",
                "  compat 'dimensionfixer': absent")), lines.toString());
        // Stopping must uninstall the runtime, and status then reports that no configuration is
        // active instead of showing the last one.
        host.stop();
        assertTrue(ElleRixRuntime.active().isEmpty());
        assertEquals(List.of("[ellerix] No routing configuration is active."), TestGame.console(host, "ellerix status"));
    }

    @Test
    @Order(2)
    void datapackWorldSetAndBiomeRulesAreMerged() {
        Path pack = game.resolve("world/datapacks/extra");
        // Written before start so the world's datapack is read at startup: its world set claims
        // extra:deep, and the overlay file vanilla.json adds biome denies to the set that claims
        // the Overworld.
        TestGame.write(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":48,\"description\":\"x\"}}");
        TestGame.write(pack.resolve("data/extra/ellerix/world_sets/deep.json"),
                "{\"overworld\":\"extra:deep\",\"default\":\"allow\"}");
        TestGame.write(pack.resolve("data/extra/ellerix/biome_rules/more/vanilla.json"),
                "{\"deny_namespaces\":[\"spooky\"],\"deny_ids\":[\"other:bog\"]}");
        host.start();
        try {
            assertDatapackSetAndOverlayActive();
            // A reload with no file changed builds the same config as the start: no biome-rule notice.
            List<String> reloaded = TestGame.console(host, "ellerix reload");
            // Two sets are expected, the starter's 'vanilla' and the datapack's 'deep', and the
            // line must end with the path of the world_sets.toml it read.
            assertTrue(reloaded.get(0).startsWith("Reloaded 2 world set(s)")
                    && reloaded.get(0).endsWith("world_sets.toml"), reloaded::toString);
            assertDatapackSetAndOverlayActive();
        } finally {
            host.stop();
        }
    }

    /**
     * Checks both the routing of extra:deep to set 'deep' and the overlay merged into the
     * Overworld set's biome rule, whose deny lists must hold exactly the overlay's entries.
     */
    private static void assertDatapackSetAndOverlayActive() {
        assertTrue(TestGame.console(host, "ellerix status").contains("set 'deep' overworld=extra:deep"));
        var resolver = ElleRixRuntime.active().orElseThrow().resolver();
        assertEquals("deep", resolver.resolve(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse("extra:deep"))).orElseThrow().id());
        CategoryRule biome = resolver.resolve(Level.OVERWORLD).orElseThrow().rules().rule(ContentCategory.BIOME);
        assertEquals(Set.of("spooky"), biome.denyNamespaces());
        assertEquals(Set.of(ResourceLocation.parse("other:bog")), biome.denyIds());
    }

    @Test
    @Order(3)
    void conflictingClaimsRefuseStartAndAreReported() {
        sets("""
                [world_sets.one]
                overworld = "minecraft:overworld"
                [world_sets.two]
                overworld = "minecraft:overworld"
                """);
        // The refusal escapes start as a RuntimeException and leaves no runtime installed.
        RuntimeException refused = assertThrows(RuntimeException.class, host::start);
        assertTrue(refused.getMessage().contains("claimed by both world sets 'one' and 'two'"), refused.getMessage());
        assertTrue(ElleRixRuntime.active().isEmpty());
        // A config that does not load is refused before validation: the failure is what the report command shows.
        assertTrue(String.join("\n", TestGame.console(host, "ellerix report")).contains("claimed by both"));
    }

    @Test
    @Order(4)
    void invalidRulesRefuseStartAndMarkBiolithInvalid() {
        // These sets load but fail validation; the report must carry an error naming the
        // 'minecraft:overworld' noise settings, one about the missing rules.biome.fallback for the
        // Nether, and one about Biolith.
        sets("""
                [world_sets.strict]
                overworld = "minecraft:overworld"
                nether = "minecraft:the_nether"
                end = "minecraft:the_end"
                default = "allow"
                [world_sets.strict.rules.feature]
                deny_namespaces = ["minecraft"]
                [world_sets.strict.rules.structure]
                default = "deny"
                [world_sets.strict.rules.biome]
                deny_namespaces = ["spooky"]
                """);
        assertThrows(RuntimeException.class, host::start);
        assertTrue(ElleRixRuntime.active().isEmpty());
        // The validation failure is also written to validation-report.json, with valid set to
        // false.
        JsonObject report = report();
        assertFalse(report.get("valid").getAsBoolean());
        String errors = report.get("errors").toString();
        assertTrue(errors.contains("global noise settings 'minecraft:overworld'"), errors);
        assertTrue(errors.contains("governs generation in minecraft:the_nether but rules.biome.fallback is not set"), errors);
        assertTrue(errors.contains("Biolith is installed"), errors);
        List<String> lines = TestGame.console(host, "ellerix report");
        assertEquals("[ellerix] Profile validation: INVALID", lines.get(0));
        // The Biolith compat line turns INVALID, which ties the Biolith error to its compat
        // status.
        assertTrue(lines.contains("  compat 'biolith': INVALID"), lines.toString());
    }
}
