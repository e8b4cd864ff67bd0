/*
 * Checks that RouterConfigLoader turns TOML text into world sets, and that it refuses bad input
 * with a ConfigLoadException whose message names the cause. Every load goes through a
 * SnapshotStore rooted at the shared temporary directory. Some tests write snapshot JSON files
 * into that directory before loading, and those files stay there for every later test in the
 * class. The helpers return the first loaded set, assert on a refusal message, or read the carver
 * allow list. None of the configs gives the carver a table of its own, so that list reflects the
 * merged set-level lists.
 */
package io.github.ellerix.config;

import static org.junit.jupiter.api.Assertions.*;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import io.github.ellerix.TestGame;
import io.github.ellerix.config.RouterConfigLoader.ConfigLoadException;
import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.DefaultDecision;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLoadTest {
    /**
     * Minimal valid set 's' with only an overworld. It ends in a newline so tests can append keys,
     * and appended keys land inside [world_sets.s] unless the appended text opens another table.
     */
    private static final String S = "[world_sets.s]\noverworld = \"minecraft:overworld\"\n";
    /**
     * Static, so JUnit creates one directory for the whole class and all tests share it.
     */
    @TempDir
    static Path dir;

    /**
     * Returns only index 0, so callers use it where the config yields a single world set.
     */
    private static WorldSet set(String toml, Path configDir) {
        return RouterConfigLoader.load(toml, new SnapshotStore(configDir)).worldSets().get(0);
    }

    /**
     * The actual message is passed as the failure text, so a mismatch shows what the loader really
     * said.
     */
    private static void refused(String toml, String expected) {
        String msg = assertThrows(ConfigLoadException.class,
                () -> RouterConfigLoader.load(toml, new SnapshotStore(dir))).getMessage();
        assertTrue(msg.contains(expected), msg);
    }

    private static Set<String> allow(WorldSet set) {
        return set.rules().rule(ContentCategory.CARVER).allowNamespaces();
    }

    @Test
    void structuralErrorsAreRefusedWithTheirCause() {
        refused("[themes.x]\n", "missing the required [world_sets] table");
        refused("[world_sets]\n", "declares no world sets");
        // Dimension ids are validated as resource locations; the space and '!' make this one
        // unparseable.
        refused("[world_sets.s]\noverworld = \"Bad Id!\"", "invalid 'overworld' dimension id: 'Bad Id!'");
        refused("[world_sets.s]\nnether = \"minecraft:the_nether\"", "missing a required 'overworld'");
        refused(S + "default = \"Allow\"", "unknown default 'Allow'");
        // A set-level hunger_mode is refused rather than ignored, with a pointer to the
        // enforcement subtable.
        refused(S + "hunger_mode = \"vanilla\"", "belongs under [world_sets.<id>.enforcement]");
        refused(S + "[world_sets.s.rules.structur]\n", "unknown category 'structur'");
        // Set 't' claims minecraft:overworld as its nether while 's' already uses it as overworld.
        // The error names both sets, in declaration order.
        refused(S + "[world_sets.t]\noverworld = \"mod:o\"\nnether = \"minecraft:overworld\"",
                "Dimension 'minecraft:overworld' is claimed by both world sets 's' and 't'");
    }

    @Test
    void legacyKeysAreRefused() {
        refused(S + "policy = \"allow\"", "removed key 'policy'");
        refused(S + "members = [\"minecraft:overworld\"]", "declares 'members'");
        refused(S + "enabled = false", "'enabled'");
        refused(S + "[world_sets.s.enforcement]\nspawn_mode = \"x\"", "'enforcement.spawn_mode'");
        refused(S + "[world_sets.s.portal]\nend_lifecycle = \"x\"", "'portal.end_lifecycle'");
        refused(S + "[world_sets.s.rules]\nmax_pokemon_level = 50", "legacy key 'rules.max_pokemon_level'");
        // A '#' prefix marks a tag reference, and allow_namespaces only takes plain namespaces.
        refused(S + "allow_namespaces = [\"#minecraft:logs\"]", "names a tag");
    }

    @Test
    void nonTableSectionsAreConfigErrors() {
        // assertAll runs all three checks, so one failing section type does not hide the others.
        assertAll(() -> refused(S + "rules = \"structure\"", "not a table"),
                () -> refused(S + "portal = \"x\"", "invalid [portal] table"),
                () -> refused(S + "enforcement = \"x\"", "invalid [enforcement] table"));
    }

    @Test
    void themesApplyAlongTheChainAndTheSetWins() {
        // Chain: s extends child, which extends base. The nether and the structure deny id come
        // only from base. The default is set in both, and s's "deny" wins over base's "allow". The
        // allow lists are unioned along the chain rather than replaced, giving {minecraft,
        // create}.
        WorldSet s = set("""
                [themes.base]
                nether = "minecraft:the_nether"
                default = "allow"
                allow_namespaces = ["minecraft"]
                [themes.base.rules.structure]
                deny_ids = ["minecraft:stronghold"]
                [themes.child]
                extends = "base"
                [world_sets.s]
                extends = "child"
                overworld = "minecraft:overworld"
                default = "deny"
                allow_namespaces = ["create"]
                """, dir);
        assertEquals("minecraft:the_nether", s.nether().orElseThrow().location().toString());
        assertEquals(DefaultDecision.DENY, s.rules().rule(ContentCategory.CARVER).defaultDecision());
        assertEquals(Set.of("minecraft", "create"), allow(s));
        assertFalse(s.rules().allows(ContentCategory.STRUCTURE, ResourceLocation.parse("minecraft:stronghold")));

        // The theme name is quoted so the TOML parser accepts the colon; the loader then refuses
        // it.
        refused("[themes.\"a:b\"]\n" + S, "may not contain ':'");
        refused(S + "extends = \"nope\"", "Unknown theme 'nope'");
        // The cycle message lists the path from the theme where the walk starts back to that same
        // theme.
        refused("[themes.a]\nextends = \"b\"\n[themes.b]\nextends = \"a\"\n" + S + "extends = \"a\"",
                "Theme inheritance cycle: a -> b -> a");
    }

    @Test
    void datapackSetsAreAddedAndMergedUnderTheConfigUnlessOverride() {
        TomlParser p = new TomlParser();
        // Datapack world sets arrive as already-parsed TOML tables keyed by set id. LinkedHashMap
        // keeps "dp" ahead of "s".
        Map<String, UnmodifiableConfig> dp = new LinkedHashMap<>();
        // "dp" has no counterpart in the config, so it is added as a new set.
        dp.put("dp", p.parse("overworld = \"mod:dp\""));
        // "s" also exists in the config, so its keys are merged with the config's 's'.
        dp.put("s", p.parse("nether = \"minecraft:the_nether\"\nallow_namespaces = [\"create\"]"));
        String toml = S + "allow_namespaces = [\"minecraft\"]\n";

        RouterConfig merged = RouterConfigLoader.load(toml, new SnapshotStore(dir), dp);
        assertEquals(2, merged.worldSets().size());
        // Index 1 is 's': its nether comes from the datapack, and the allow list is the union of
        // the datapack's "create" and the config's "minecraft".
        WorldSet s = merged.worldSets().get(1);
        assertTrue(s.nether().isPresent());
        assertEquals(Set.of("create", "minecraft"), allow(s));
        // Merging without override produces a warning suggesting override = true.
        assertTrue(merged.warnings().get(0).contains("override = true"));

        // With override the config's allow list replaces the datapack's, leaving only {minecraft}.
        // The datapack-only nether is still present, and no warning is given.
        RouterConfig replaced = RouterConfigLoader.load(toml + "override = true\n", new SnapshotStore(dir), dp);
        WorldSet r = replaced.worldSets().get(1);
        assertEquals(Set.of("minecraft"), allow(r));
        assertTrue(r.nether().isPresent());
        assertTrue(replaced.warnings().isEmpty());
        // An empty [world_sets] table, refused on its own above, loads once a datapack supplies a
        // set.
        assertEquals("dp", RouterConfigLoader.load("[world_sets]\n", new SnapshotStore(dir), Map.of("dp", dp.get("dp"))).worldSets().get(0).id());
    }

    @Test
    void snapshotsResolveFromConfigThenJarAndJoinTheAllowList() {
        // Config-directory snapshots are looked up under ellerix/snapshots below the SnapshotStore
        // root.
        Path snaps = dir.resolve("ellerix/snapshots");
        TestGame.write(snaps.resolve("mine.json"), "{\"pack_version\":\"1\",\"namespaces\":[\"create\"]}");
        // The snapshot's namespaces join the set's own allow_namespaces: "extra" plus "create"
        // from mine.json.
        WorldSet s = set(S + "allow_snapshot = \"mine\"\nallow_namespaces = [\"extra\"]", dir);
        assertEquals(Set.of("extra", "create"), allow(s));
        // source is the absolute, normalized path of the file that was read.
        assertEquals(snaps.resolve("mine.json").toAbsolutePath().normalize().toString(), s.snapshot().orElseThrow().source());

        // No vanilla-only.json exists under dir, so the bundled copy is used. Its source is
        // prefixed with "jar:".
        WorldSet jar = set(S + "allow_snapshot = \"vanilla-only\"", dir);
        assertEquals("jar:/defaultconfigs/ellerix/snapshots/vanilla-only.json", jar.snapshot().orElseThrow().source());
        assertEquals(Set.of("minecraft"), allow(jar));
        // A separate root is used so that writing vanilla-only.json does not affect the shared
        // dir. The file there takes precedence over the jar copy and yields {create}.
        Path other = dir.resolve("other");
        TestGame.write(other.resolve("ellerix/snapshots/vanilla-only.json"), "{\"pack_version\":\"1\",\"namespaces\":[\"create\"]}");
        assertEquals(Set.of("create"), allow(set(S + "allow_snapshot = \"vanilla-only\"", other)));

        // The names contain a slash, a backslash or leading dots. They are refused by name, before
        // any file lookup.
        for (String bad : new String[] {"\"a/b\"", "'a\\b'", "\"..x\""}) {
            refused(S + "allow_snapshot = " + bad, "invalid allow_snapshot name");
        }
        refused(S + "allow_snapshot = \"nope\"", "'nope', which was not found");
        // Truncated JSON, so parsing fails rather than the namespaces check.
        TestGame.write(snaps.resolve("bad.json"), "{\"pack_version\":");
        refused(S + "allow_snapshot = \"bad\"", "is not valid JSON");
        TestGame.write(snaps.resolve("nons.json"), "{\"pack_version\":\"1\"}");
        refused(S + "allow_snapshot = \"nons\"", "missing a required 'namespaces' array");
    }
}
