/*
 * Exercises the ellerix commands against one running server. Its single world set, main, claims
 * the Overworld and the Nether, and it denies the item test:relic with quarantine as the inventory
 * action. A datapack supplies the items test:relic and test:gem and the dimension test:extra,
 * which no set claims, so the commands can return denied, allowed, unmanaged and not-found
 * answers. Before each test, world_sets.toml is rewritten and reloaded. Each test then checks the
 * command output line by line for report and status, explain, session toggles, reload, the sweep
 * with quarantine restore, and the permission gate.
 */
package io.github.ellerix.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.ellerix.TestGame;
import io.github.ellerix.example.ExampleServer;
import io.github.ellerix.filter.QuarantineStore;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    /**
     * The End is left unclaimed and test:relic is the only denied id, which the status line shows
     * as deny_ids=1.
     */
    private static final String SETS = """
            [world_sets.main]
            overworld = "minecraft:overworld"
            nether = "minecraft:the_nether"
            default = "allow"
            [world_sets.main.rules.item]
            deny_ids = ["test:relic"]
            inventory_action = "quarantine"
            """;

    @TempDir
    static Path game;
    static ExampleServer host;
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        // The datapack must exist before load so that its dimension and items are registered when
        // the server starts.
        Path pack = game.resolve("world/datapacks/test");
        TestGame.write(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":48,\"description\":\"t\"}}");
        // test:extra uses overworld noise with a fixed plains biome, and because no set claims it,
        // the explain test gets its UNMANAGED answer there.
        TestGame.write(pack.resolve("data/test/dimension/extra.json"), "{\"type\":\"minecraft:overworld\",\"generator\":"
                + "{\"type\":\"minecraft:noise\",\"settings\":\"minecraft:overworld\",\"biome_source\":"
                + "{\"type\":\"minecraft:fixed\",\"biome\":\"minecraft:plains\"}}}");
        TestGame.write(pack.resolve("data/minecraft/worldgen/biome/plains.json"), "{}");
        // relic is denied and gem is allowed, giving one item on each side of the rule.
        TestGame.write(pack.resolve("data/test/item/relic.json"), "{}");
        TestGame.write(pack.resolve("data/test/item/gem.json"), "{}");
        // The server starts once for the class, and every test shares it and the players joined to
        // it.
        host = TestGame.load(game, SETS);
        server = host.start();
    }

    @BeforeEach
    void resetConfig() {
        // Tests run in no fixed order and one of them edits this file, so each test first restores
        // SETS and reloads, and the reload must report its single set.
        TestGame.write(game.resolve("config/ellerix/world_sets.toml"), SETS);
        assertTrue(console("ellerix reload").get(0).startsWith("Reloaded 1 world set(s)"));
    }

    private static List<String> console(String line) {
        return TestGame.console(host, line);
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    /**
     * Sums the stack sizes of the item over every slot, with empty or other stacks adding zero;
     * for example, relic stacks of 3 and 1 give 4.
     */
    private static int count(Container container, Item item) {
        int total = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            total += container.getItem(slot).is(item) ? container.getItem(slot).getCount() : 0;
        }
        return total;
    }

    @Test
    void reportAndStatusDescribeTheActiveSets() {
        List<String> report = console("ellerix report");
        assertEquals("[ellerix] Profile validation: VALID", report.get(0));
        // The End value is left open because SETS names no End dimension.
        assertTrue(report.stream().anyMatch(l -> l.startsWith("  set 'main' deny-by-default=[none]")
                && l.contains(" overworld=minecraft:overworld nether=minecraft:the_nether end=")), report::toString);
        assertTrue(report.stream().anyMatch(l -> l.matches("  compat '.+': (absent|ok|INVALID)")), report::toString);

        List<String> status = console("ellerix status");
        // Status leads with the set's claimed dimensions, without the End, then shows a snapshot
        // line, and further down has per-category lines such as the two checked below.
        assertEquals("set 'main' overworld=minecraft:overworld nether=minecraft:the_nether", status.get(0));
        assertEquals("  snapshot (none configured)", status.get(1));
        assertTrue(status.contains("  item enabled default=allow allow_ns=0 allow_ids=0 deny_ns=0 deny_ids=1"
                + " enforced_at=loot,trade,crafting,inventory"), status::toString);
        assertTrue(status.contains("  structure enabled default=allow allow_ns=0 allow_ids=0 deny_ns=0 deny_ids=0"
                + " enforced_at=generation,lookup"), status::toString);
    }

    @Test
    void explainAnswersPerDimensionAndSender() {
        ServerPlayer player = TestGame.join(server.overworld(), "Explorer");
        // A player at permission 2 needs no 'in' clause, because their current dimension, the
        // Overworld, selects set main, where deny_ids matches first.
        assertEquals(List.of("result    DENIED", "matched   rules.item.deny_ids",
                "priority  1 of 5 - checked first, nothing overrides it"),
                TestGame.asPlayer(host, player, 2, "ellerix explain item test:relic"));
        assertEquals(List.of("result    ALLOWED", "matched   default", "priority  5 of 5 - checked after deny_ids, "
                + "allow_ids, deny_namespaces, allow_namespaces did not match"),
                console("ellerix explain item test:gem in minecraft:the_nether"));
        // The console has no position, so without 'in' it gets guidance instead of a result.
        assertEquals(List.of("The console has no current dimension; add 'in <dimension>'."),
                console("ellerix explain item test:relic"));
        // An id that is not registered is NOT_FOUND even in a managed dimension.
        assertEquals(List.of("result    NOT_FOUND"), console("ellerix explain item test:missing in minecraft:overworld"));
        ServerPlayer away = TestGame.join(server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse("test:extra"))), "Traveller");
        // test:extra belongs to no set, so even the denied relic is UNMANAGED there.
        assertEquals(List.of("result    UNMANAGED"), TestGame.asPlayer(host, away, 2, "ellerix explain item test:relic"));
        assertEquals(List.of("Unknown category 'items'."), console("ellerix explain items test:relic in test:extra"));
        assertEquals(List.of("Unknown dimension 'test:nowhere'"), console("ellerix explain item test:relic in test:nowhere"));
    }

    @Test
    void toggleDisablesACategoryForTheSession() {
        // The toggle holds for the running session only, and world_sets.toml keeps its SETS text.
        assertEquals(List.of("Category 'item' disabled for world set 'main' (session only; not written to world_sets.toml)."),
                console("ellerix toggle main item false"));
        // With the category disabled, the relic is allowed and no priority applies.
        assertEquals(List.of("result    ALLOWED", "matched   disabled", "priority  n/a (category disabled)"),
                console("ellerix explain item test:relic in minecraft:overworld"));
        assertTrue(console("ellerix status").stream().anyMatch(l -> l.startsWith("  item DISABLED ")));
        // Toggling to the state that is already set is reported, not treated as an error.
        assertEquals(List.of("Category 'item' is already disabled for world set 'main' (session only; not written to world_sets.toml)."),
                console("ellerix toggle main item false"));
        assertEquals(List.of("No world set named 'other'."), console("ellerix toggle other item true"));
        assertEquals(List.of("Unknown category 'gems'."), console("ellerix toggle main gems true"));
    }

    @Test
    void reloadAppliesTheEditedFileAndKeepsTheOldRuntimeOnABrokenOne() {
        // Moving the deny from relic to gem makes the two explain answers swap after the reload.
        TestGame.write(game.resolve("config/ellerix/world_sets.toml"), SETS.replace("test:relic", "test:gem"));
        List<String> reloaded = console("ellerix reload");
        assertTrue(reloaded.get(0).startsWith("Reloaded 1 world set(s) from "), reloaded::toString);
        assertEquals("result    DENIED", console("ellerix explain item test:gem in minecraft:overworld").get(0));
        assertEquals("result    ALLOWED", console("ellerix explain item test:relic in minecraft:overworld").get(0));

        // The unclosed table header makes the TOML unparsable, so the reload must answer with one
        // failure line and keep the gem denial from the previous load.
        TestGame.write(game.resolve("config/ellerix/world_sets.toml"), "[world_sets.main\noverworld = 1\n");
        List<String> broken = console("ellerix reload");
        assertEquals(1, broken.size());
        assertTrue(broken.get(0).startsWith("Reload failed, keeping the previous configuration: "), broken::toString);
        assertEquals("result    DENIED", console("ellerix explain item test:gem in minecraft:overworld").get(0));
    }

    @Test
    void sweepQuarantinesDeniedStacksAndRestoreGivesThemBack() {
        ServerPlayer player = TestGame.join(server.overworld(), "Hoarder");
        Item relic = item("test:relic");
        Item gem = item("test:gem");
        // Setup: relic 3 and gem 5 in the main inventory, and relic 1 in ender chest slot 4.
        player.getInventory().add(new ItemStack(relic, 3));
        player.getInventory().add(new ItemStack(gem, 5));
        player.getEnderChestInventory().setItem(4, new ItemStack(relic, 1));

        // Two stacks are swept, the inventory relic and the ender chest relic, while the allowed
        // gem stack stays.
        assertEquals(List.of("Swept 2 denied stack(s)."), console("ellerix sweep Hoarder"));
        assertEquals(0, count(player.getInventory(), relic) + count(player.getEnderChestInventory(), relic));
        assertEquals(5, count(player.getInventory(), gem));
        // The quarantine is counted per player in the Overworld's store and holds the two swept
        // stacks.
        assertEquals(2, QuarantineStore.get(server.overworld()).count(player.getUUID()));

        // Restore empties the store, and the relics end up as dropped item entities in the
        // Overworld totalling 3 + 1 = 4.
        assertEquals(List.of("Restored 2 quarantined stack(s) to Hoarder"), console("ellerix quarantine restore Hoarder"));
        assertEquals(0, QuarantineStore.get(server.overworld()).count(player.getUUID()));
        List<ItemEntity> dropped = StreamSupport.stream(server.overworld().getAllEntities().spliterator(), false)
                .filter(e -> e instanceof ItemEntity drop && drop.getItem().is(relic)).map(e -> (ItemEntity) e).toList();
        assertEquals(4, dropped.stream().mapToInt(e -> e.getItem().getCount()).sum());
    }

    @Test
    void theCommandNeedsPermissionLevelTwo() {
        ServerPlayer player = TestGame.join(server.overworld(), "Guest");
        // Below level 2 the command is not available, so the dispatcher answers as it would for an
        // unknown command.
        List<String> denied = TestGame.asPlayer(host, player, 1, "ellerix status");
        assertTrue(denied.size() == 1 && denied.get(0).startsWith("Unknown command"), denied::toString);
        assertEquals("set 'main' overworld=minecraft:overworld nether=minecraft:the_nether",
                TestGame.asPlayer(host, player, 2, "ellerix status").get(0));
    }
}
