/*
 * Tests datapack gates. At server start, the built-in vanilla_end gate, with nullscape passed to
 * the loader, enables the ellerix overlay pack that supplies the_end dimension file, and a config
 * forcing that gate off removes the file. The policy test calls select directly, with predicates
 * standing in for loaded mods and shipped packs. It checks each gate's decision and the selected
 * and missing lists.
 */
package io.github.ellerix.runtime;

import static org.junit.jupiter.api.Assertions.*;

import io.github.ellerix.TestGame;
import io.github.ellerix.config.DatapackGate;
import io.github.ellerix.config.DatapackGateConfig;
import io.github.ellerix.example.ExampleServer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PacksTest {
    @TempDir
    static Path game;
    static ExampleServer host;
    /**
     * Names data/minecraft/dimension/the_end.json in the server resources.
     */
    static final ResourceLocation THE_END = ResourceLocation.withDefaultNamespace("dimension/the_end.json");

    @BeforeAll
    static void load() {
        host = TestGame.load(game, null, "nullscape");
    }

    @Test
    void requiredModOpensTheVanillaEndGatePack() {
        MinecraftServer server = host.start();
        Resource end = server.getResourceManager().getResource(THE_END).orElseThrow();
        assertEquals("mod/ellerix:vanilla_end_overlay", end.sourcePackId());
        assertEquals(List.of("vanilla_end=on"), DatapackGates.lastDecisions());
        host.stop();

        // Written only after the first start, so that start ran without this file.
        TestGame.write(game.resolve("config/ellerix/datapack_gates.toml"),
                "[[gate]]\nid = \"vanilla_end\"\npack = \"vanilla_end_overlay\"\nforce = \"off\"\n");
        server = host.start();
        assertFalse(server.getResourceManager().getResource(THE_END).isPresent());
        assertEquals(List.of("vanilla_end=off"), DatapackGates.lastDecisions());
        host.stop();
    }

    @Test
    void policyWeighsForceEnabledRequiredModsAndShippedPacks() {
        Path dir = game.resolve("policy");
        Path file = TestGame.write(dir.resolve("ellerix/datapack_gates.toml"), """
                [[gate]]
                id = "plain"
                pack = "p"
                require_mods = ["nullscape"]
                [[gate]]
                id = "forced_on"
                pack = "p"
                require_mods = ["absent"]
                force = "ON"
                [[gate]]
                id = "forced_off"
                pack = "p"
                force = "off"
                [[gate]]
                id = "disabled"
                pack = "p"
                enabled = false
                [[gate]]
                id = "unshipped"
                pack = "gone"
                """);
        DatapackGateConfig config = DatapackGateConfig.loadOrDefaults(dir);
        // Here nullscape counts as loaded and only pack p counts as shipped.
        DatapackGates.GateSelection with = DatapackGates.select(config, "nullscape"::equals, "p"::equals);
        // Decisions follow file order. plain is on because its required mod is present, forced_on
        // is on despite its absent mod, and force accepts the uppercase ON.
        assertEquals(List.of("plain=on", "forced_on=on", "forced_off=off", "disabled=off", "unshipped=off"),
                with.decisions());
        assertEquals(List.of("plain", "forced_on"), with.selected().stream().map(DatapackGate::id).toList());
        // Only the gate whose pack is not shipped is missing; forced_off and disabled are off, but
        // their pack p exists.
        assertEquals(List.of("unshipped"), with.missing().stream().map(DatapackGate::id).toList());
        // With no mods loaded, plain turns off while forced_on stays on, so force on overrides
        // require_mods.
        assertEquals(List.of("plain=off", "forced_on=on", "forced_off=off", "disabled=off", "unshipped=off"),
                DatapackGates.select(config, id -> false, "p"::equals).decisions());

        // an unknown force value makes the whole file fall back to the built-in gates
        TestGame.write(file, "[[gate]]\nid = \"x\"\npack = \"p\"\nforce = \"maybe\"\n");
        assertEquals(DatapackGateConfig.defaults(), DatapackGateConfig.loadOrDefaults(dir));
    }
}
