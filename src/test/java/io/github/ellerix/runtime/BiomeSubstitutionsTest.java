/*
 * Checks how a world set's biome deny rule is applied when the server starts. Without a registered
 * fallback biome the start fails with a message naming the problem; with a fallback, the denied
 * biome is replaced in dimension biome sources until the server stops. load writes a datapack with
 * two empty biomes and a dimension whose fixed source yields only the denied biome. start rewrites
 * world_sets.toml before every start, so each start reads exactly the TOML it is given.
 */
package io.github.ellerix.runtime;

import static org.junit.jupiter.api.Assertions.*;

import io.github.ellerix.TestGame;
import io.github.ellerix.example.ExampleServer;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.dimension.LevelStem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BiomeSubstitutionsTest {
    @TempDir
    static Path game;
    static ExampleServer host;
    static final ResourceLocation FIXED = ResourceLocation.fromNamespaceAndPath("testmod", "fixed");
    /**
     * SET denies testmod:bad and names no fallback; an appended fallback line lands in the
     * rules.biome table, because that table header comes last.
     */
    static final String SET = "[world_sets.test]\noverworld = \"testmod:fixed\"\ndefault = \"allow\"\n"
            + "[world_sets.test.rules.biome]\ndeny_ids = [\"testmod:bad\"]\n";

    @BeforeAll
    static void load() {
        Path pack = game.resolve("world/datapacks/biomes");
        TestGame.write(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":48,\"description\":\"biomes\"}}");
        TestGame.write(pack.resolve("data/testmod/worldgen/biome/bad.json"), "{}");
        TestGame.write(pack.resolve("data/testmod/worldgen/biome/good.json"), "{}");
        // The fixed biome source yields testmod:bad everywhere, so this dimension always needs
        // substitution.
        TestGame.write(pack.resolve("data/testmod/dimension/fixed.json"), "{\"type\":\"minecraft:overworld\","
                + "\"generator\":{\"type\":\"minecraft:noise\",\"settings\":\"minecraft:overworld\","
                + "\"biome_source\":{\"type\":\"minecraft:fixed\",\"biome\":\"testmod:bad\"}}}");
        host = TestGame.load(game, SET);
    }

    static MinecraftServer start(String worldSets) {
        TestGame.write(game.resolve("config/ellerix/world_sets.toml"), worldSets);
        return host.start();
    }

    @Test
    void governingBiomeRuleWithoutUsableFallbackRefusesTheStart() {
        String missing = assertThrows(RuntimeException.class, () -> start(SET)).getMessage();
        assertTrue(missing.contains("rules.biome.fallback is not set"), missing);
        String unknown = assertThrows(RuntimeException.class,
                () -> start(SET + "fallback = \"testmod:nowhere\"\n")).getMessage();
        assertTrue(unknown.contains("rules.biome.fallback 'testmod:nowhere' is not a registered biome"), unknown);
        // A refused start leaves no coverage behind.
        assertEquals(Map.of(), BiomeSubstitutions.coverage());
    }

    @Test
    void fallbackReplacesDeniedBiomesUntilTheServerStops() {
        MinecraftServer server = start(SET + "fallback = \"testmod:good\"\n");
        // Only the fixed dimension is listed; the overworld stem is absent from the map.
        assertEquals(Map.of(FIXED, BiomeCoverage.RESOLVER_ONLY), BiomeSubstitutions.coverage());
        var stems = server.registryAccess().registryOrThrow(Registries.LEVEL_STEM);
        BiomeSource fixed = stems.get(FIXED).generator().getBiomeSource();
        // Position 0,0,0 is arbitrary because the dimension has one fixed biome; the answer must
        // be testmod:good in place of testmod:bad.
        assertEquals(Optional.of(ResourceLocation.fromNamespaceAndPath("testmod", "good")),
                BiomeSubstitutions.substitute(fixed).getNoiseBiome(0, 0, 0, null).unwrapKey()
                        .map(ResourceKey::location));
        BiomeSource overworld = stems.get(LevelStem.OVERWORLD).generator().getBiomeSource();
        // A source that is not in the coverage map comes back as the same instance rather than a
        // wrapper.
        assertSame(overworld, BiomeSubstitutions.substitute(overworld));

        host.stop();
        // Stopping clears the coverage, after which substitute returns even the fixed source
        // unchanged.
        assertEquals(Map.of(), BiomeSubstitutions.coverage());
        assertSame(fixed, BiomeSubstitutions.substitute(fixed));
    }
}
