/*
 * Tests dimensions declared in config/ellerix/dimensions.toml. A declared dimension gets a
 * generated datapack, a loaded level, its configured seed and a history entry, and is listed as
 * retired once a later start no longer declares it. Faulty declarations are checked by loading a
 * config directory directly, without a server. Seed-change checks run against hand-built level
 * data. start overwrites the TOML and restarts the shared host, while the server field lets start
 * and the @AfterEach hook stop only a running instance.
 */
package io.github.ellerix.runtime;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.Dynamic;

import io.github.ellerix.TestGame;
import io.github.ellerix.config.DimensionConfig;
import io.github.ellerix.config.DimensionDeclaration;
import io.github.ellerix.example.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DimensionsTest {
    @TempDir
    static Path game;
    static ExampleServer host;
    /**
     * Holds the running server or null; start and stop check it so host.stop is called only while
     * a server is up.
     */
    static MinecraftServer server;
    static final ResourceLocation FOO = ResourceLocation.fromNamespaceAndPath("ellerix", "foo");
    static final ResourceKey<Level> FOO_LEVEL = ResourceKey.create(Registries.DIMENSION, FOO);
    /**
     * Declares foo from the overworld template with seed 7; no namespace is written, yet the tests
     * expect the id ellerix:foo.
     */
    static final String FOO_7 = "[dimensions.foo]\ntemplate = \"overworld\"\nseed = 7\n";

    @BeforeAll
    static void load() {
        host = TestGame.load(game, null);
    }

    @AfterEach
    void stop() {
        if (server != null) {
            host.stop();
            server = null;
        }
    }

    /**
     * Stopping a running server first lets one test restart several times with different
     * declarations.
     */
    static MinecraftServer start(String dimensionsToml) {
        if (server != null) {
            host.stop();
        }
        TestGame.write(game.resolve("config/ellerix/dimensions.toml"), dimensionsToml);
        return server = host.start();
    }

    @Test
    void declaredDimensionLoadsAndIsRetiredOnceRemoved() {
        start(FOO_7);
        assertTrue(Files.isRegularFile(game.resolve("ellerix/generated/pack.mcmeta")));
        assertTrue(Files.isRegularFile(game.resolve("ellerix/generated/data/ellerix/dimension/foo.json")));
        assertNotNull(server.getLevel(FOO_LEVEL));
        // The overworld template gives the stem the dimension type ellerix:all_overworld_type, not
        // minecraft:overworld.
        assertEquals(Optional.of(ResourceLocation.fromNamespaceAndPath("ellerix", "all_overworld_type")),
                server.registryAccess().registryOrThrow(Registries.LEVEL_STEM).get(FOO).type().unwrapKey()
                        .map(ResourceKey::location));
        // The configured seed 7 wins over the 42 passed in as the fallback.
        assertEquals(7L, ConfigDimensionSeeds.seedFor(FOO_LEVEL, 42L));
        assertTrue(TestGame.read(game.resolve("ellerix/dimension-history.json")).contains("\"ellerix:foo\""));
        // An empty tag receives the ownership record, and reading it back gives the ids declared
        // at this point.
        CompoundTag levelData = new CompoundTag();
        ConfigDimensionOwnership.recordInto(levelData);
        assertEquals(Set.of(FOO), SaveDimensionProvenance.read(levelData));

        // Declaring only bar removes foo: its level is gone and it is reported as retired.
        start("[dimensions.bar]\ntemplate = \"nether\"\n");
        assertNull(server.getLevel(FOO_LEVEL));
        assertEquals(Set.of(FOO), ConfigDimensionLifecycle.retired());
        // filters is true for retired foo when the save lists foo as owned, and false with an
        // empty owned set below, so being retired alone does not filter it.
        assertTrue(SaveDimensionProvenance.filters(FOO, ConfigDimensionLifecycle.retired(),
                SaveDimensionProvenance.read(levelData)));
        assertFalse(SaveDimensionProvenance.filters(FOO, ConfigDimensionLifecycle.retired(), Set.of()));
        // Recording into the same tag again adds bar and keeps foo, so ownership accumulates
        // across starts.
        ConfigDimensionOwnership.recordInto(levelData);
        assertEquals(Set.of(FOO, ResourceLocation.fromNamespaceAndPath("ellerix", "bar")),
                SaveDimensionProvenance.read(levelData));
        // A null tag is accepted without error.
        assertDoesNotThrow(() -> ConfigDimensionOwnership.recordInto(null));
    }

    @Test
    void dimensionProblemsSkipOnlyTheFaultyDeclarations() {
        Path config = game.resolve("problems");
        TestGame.write(config.resolve("outside.json"), "{}");
        TestGame.write(config.resolve("ellerix/g.json"), "{\"type\":\"minecraft:noise\"}");
        TestGame.write(config.resolve("ellerix/broken.json"), "{not json");
        String type = "dimension_type = \"minecraft:overworld\"\n";
        // Each of the first five declarations has one fault: template together with
        // generator_file, an unknown template, a namespace with a space and capitals, a generator
        // path leaving the config folder through .., and unparsable JSON. Only ok is valid.
        TestGame.write(config.resolve("ellerix/dimensions.toml"),
                "[dimensions.both]\ntemplate = \"overworld\"\ngenerator_file = \"g.json\"\n" + type
                + "[dimensions.unknown]\ntemplate = \"moon\"\n"
                + "[dimensions.badns]\nnamespace = \"Bad NS\"\ntemplate = \"overworld\"\n"
                + "[dimensions.escape]\ngenerator_file = \"../outside.json\"\n" + type
                + "[dimensions.broken]\ngenerator_file = \"broken.json\"\n" + type
                + "[dimensions.ok]\ngenerator_file = \"g.json\"\n" + type);
        DimensionConfig loaded = DimensionConfig.loadOrEmpty(config);
        // Faulty declarations are dropped one by one instead of failing the whole file, so ok
        // alone survives.
        assertEquals(List.of(ResourceLocation.fromNamespaceAndPath("ellerix", "ok")),
                loaded.declarations().stream().map(DimensionDeclaration::id).toList());
        String problems = String.join("\n", loaded.problems());
        // One problem is reported per skipped declaration, five in all.
        assertEquals(5, loaded.problems().size(), problems);
        for (String expected : List.of("'both' was skipped: sets both", "'unknown' was skipped: names unknown template",
                "'badns' was skipped: does not form a valid resource location",
                "'escape' was skipped: has a generator_file '../outside.json' that escapes",
                "'broken' was skipped: could not parse generator_file")) {
            assertTrue(problems.contains(expected), expected + " in\n" + problems);
        }
    }

    @Test
    void changedSeedIsRefusedUnlessTheSavedSeedIsAcknowledged() {
        Dynamic<Tag> saved5 = levelData(5L, false);
        Dynamic<Tag> ownedWithoutSeed = levelData(null, true);
        start(FOO_7);
        // A saved seed of 5 differs from the configured 7, so loading is refused; a saved 7 on an
        // owned dimension passes.
        assertThrows(DimensionSeedMismatchException.class, () -> ConfigDimensionSeeds.validateForLoad(saved5));
        assertDoesNotThrow(() -> ConfigDimensionSeeds.validateForLoad(levelData(7L, true)));
        assertThrows(DimensionSeedMismatchException.class,
                () -> ConfigDimensionSeeds.validateForLoad(ownedWithoutSeed));

        // an owned dimension without a recorded seed counts as having used the global seed 42
        start(FOO_7 + "accept_seed_change_from = 42\n");
        assertDoesNotThrow(() -> ConfigDimensionSeeds.validateForLoad(ownedWithoutSeed));
        // Acknowledging 42 does not cover a save recorded with 5, which still differs from 7.
        assertThrows(DimensionSeedMismatchException.class, () -> ConfigDimensionSeeds.validateForLoad(saved5));
    }

    /**
     * Builds minimal level data: WorldGenSettings holds the global seed 42, plus an optional saved
     * seed for foo and an optional record that foo is owned.
     */
    private static Dynamic<Tag> levelData(Long savedSeed, boolean owned) {
        CompoundTag root = new CompoundTag();
        CompoundTag settings = new CompoundTag();
        settings.putLong("seed", 42L);
        root.put("WorldGenSettings", settings);
        if (savedSeed != null) {
            SaveDimensionSeeds.write(root, Map.of(FOO, savedSeed));
        }
        if (owned) {
            SaveDimensionProvenance.write(root, Set.of(FOO));
        }
        return new Dynamic<>(NbtOps.INSTANCE, root);
    }
}
