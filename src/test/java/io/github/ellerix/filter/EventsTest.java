/*
 * Drives the mod's event handlers on a server started once through TestGame. A datapack adds test
 * items, a test entity and extra dimensions, and two world sets are configured: "main" over the
 * vanilla dimensions and "alt" over test:alt and test:my_end. Tests either post NeoForge events
 * directly or tick players, then inspect the lists, inventories and stores those handlers change.
 * The server and the level fields are static and shared. configure rewrites the config and runs
 * "ellerix reload", and its effect lasts into whichever test runs next.
 */
package io.github.ellerix.filter;

import static org.junit.jupiter.api.Assertions.*;

import io.github.ellerix.*;
import io.github.ellerix.compat.EndPortalCompat;
import io.github.ellerix.dimension.*;
import io.github.ellerix.example.ExampleServer;

import java.nio.file.Path;
import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.world.Container;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class EventsTest {
    /**
     * These keys match the dimension stems writePack is given in load.
     */
    static final ResourceKey<Level> ALT = key("alt"), MY_END = key("my_end");
    @TempDir
    static Path game;
    static ExampleServer host;
    /**
     * Reassigned by start() on every server start, so they stay current after the restart in
     * quarantineAndReturnsSurviveARestart.
     */
    static ServerLevel overworld, nether, alt;

    @BeforeAll
    static void load() {
        // The pack is written before the server loads, so its dimensions and ids exist at startup.
        writePack(game, "alt", "my_end");
        // The initial config uses the "warn" inventory action and the "personal_respawn" end exit
        // for alt.
        host = TestGame.load(game, config("warn", "personal_respawn"));
        start();
    }

    /** Items test:bad and test:good, entity type test:ghoul, and level stems (an End when the name ends in "end"). */
    static void writePack(Path game, String... stems) {
        // Placed under world/datapacks so the world loads it as a datapack named "test".
        Path pack = game.resolve("world/datapacks/test");
        TestGame.write(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":48,\"description\":\"t\"}}");
        // Each id gets an empty JSON object at data/test/<registry>/<name>.json. The helpers below
        // then look up test:bad, test:good and test:ghoul from the built-in registries.
        for (String file : List.of("item/bad", "item/good", "entity_type/ghoul")) {
            TestGame.write(pack.resolve("data/test/" + file + ".json"), "{}");
        }
        for (String stem : stems) {
            // For example, "my_end" gets the the_end type, the end noise settings and a the_end
            // biome source. "alt" gets the overworld type, the overworld settings and a
            // multi_noise source.
            boolean end = stem.endsWith("end");
            // The third placeholder injects "multi_noise','preset':'minecraft:overworld", which
            // closes the type string and adds a preset key. Single quotes keep the template
            // readable and are turned into double quotes afterwards.
            TestGame.write(pack.resolve("data/test/dimension/" + stem + ".json"), ("{'type':'minecraft:%s','generator':{'type':"
                    + "'minecraft:noise','settings':'minecraft:%s','biome_source':{'type':'minecraft:%s'}}}").formatted(
                    end ? "the_end" : "overworld", end ? "end" : "overworld",
                    end ? "the_end" : "multi_noise','preset':'minecraft:overworld").replace('\'', '"'));
        }
    }

    /**
     * action fills main's item inventory_action and endExit fills alt's end_exit_policy. Main's
     * own end exit policy is always personal_respawn.
     */
    static String config(String action, String endExit) {
        return """
                [world_sets.main]
                overworld = "minecraft:overworld"
                nether = "minecraft:the_nether"
                end = "minecraft:the_end"
                default = "allow"
                portal.end_exit_policy = "personal_respawn"
                enforcement.hunger_mode = "no_saturation"
                rules.entity.deny_ids = ["test:ghoul"]
                rules.item.deny_ids = ["test:bad"]
                rules.item.inventory_action = "%s"
                [world_sets.alt]
                overworld = "test:alt"
                end = "test:my_end"
                default = "allow"
                portal.end_exit_policy = "%s"
                """.formatted(action, endExit);
    }

    static void start() {
        var server = host.start();
        overworld = server.overworld();
        nether = server.getLevel(Level.NETHER);
        alt = server.getLevel(ALT);
    }

    static void configure(String action, String endExit) {
        TestGame.write(game.resolve("config/ellerix/world_sets.toml"), config(action, endExit));
        // Stops the test unless the first reply line starts with "Reloaded".
        assertTrue(TestGame.console(host, "ellerix reload").get(0).startsWith("Reloaded"));
    }

    static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("test", path));
    }

    static ItemStack stack(String id, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count);
    }

    static List<String> ids(List<ItemStack> stacks) {
        return stacks.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList();
    }

    @SuppressWarnings("unchecked")
    static Mob mob(String id, ServerLevel level) {
        // An empty anonymous subclass, because Mob is abstract. The registry returns an unbounded
        // EntityType, hence the unchecked cast.
        return new Mob((EntityType<? extends Mob>) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id)), level) { };
    }

    /**
     * Builds one test:bad and one test:good drop, posts either living drops (from a pig) or block
     * drops, and reports what is left. The handlers remove denied entries from this list in place.
     */
    static List<String> drops(ServerLevel level, boolean living) {
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(level, 0, 64, 0, stack("test:bad", 1)),
                new ItemEntity(level, 0, 64, 0, stack("test:good", 1))));
        NeoForge.EVENT_BUS.post(living ? new LivingDropsEvent(mob("minecraft:pig", level), drops)
                : new BlockDropsEvent(level, new BlockPos(0, 64, 0), Blocks.AIR.defaultBlockState(), drops));
        return ids(drops.stream().map(ItemEntity::getItem).toList());
    }

    /**
     * Sums test:bad counts over the main inventory and the ender chest. It matches on
     * ItemStack.toString, whose "count id" form (for example "4 test:bad") ends in " test:bad".
     */
    static int denied(ServerPlayer player) {
        int count = 0;
        for (Container container : List.<Container>of(player.getInventory(), player.getEnderChestInventory())) {
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                count += container.getItem(slot).toString().endsWith(" test:bad") ? container.getItem(slot).getCount() : 0;
            }
        }
        return count;
    }

    /**
     * Ticks only the player, not its level, so the per-player tick count is exact.
     */
    static void tick(ServerPlayer player, int times) {
        for (int tick = 0; tick < times; tick++) {
            player.tick();
        }
    }

    @Test
    void deniedMobIsKeptOutOfItsLevel() {
        // Main denies test:ghoul, so adding it fails while a pig is accepted.
        assertFalse(overworld.addFreshEntity(mob("test:ghoul", overworld)));
        assertTrue(overworld.addFreshEntity(mob("minecraft:pig", overworld)));
        assertTrue(alt.addFreshEntity(mob("test:ghoul", alt)), "the alt set does not deny it");
        // The final true marks the entity as loaded from disk. The event is not cancelled even
        // though the ghoul is denied.
        var fromDisk = NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(mob("test:ghoul", overworld), overworld, true));
        assertFalse(fromDisk.isCanceled(), "entities loaded from disk are left alone");
    }

    @Test
    void deniedDropsAreRemoved() {
        // The overworld and the nether are both in main, so test:bad is removed from living and
        // block drops alike. Alt allows everything.
        assertEquals(List.of("test:good"), drops(overworld, true));
        assertEquals(List.of("test:good"), drops(nether, false));
        assertEquals(List.of("test:bad", "test:good"), drops(alt, false));
    }

    @Test
    void pickupAndSweepFollowTheInventoryAction() {
        for (String action : List.of("warn", "quarantine", "delete")) {
            configure(action, "personal_respawn");
            // A new player per action, named after it, so inventories and quarantine counts start
            // empty.
            ServerPlayer player = TestGame.join(overworld, action);
            QuarantineStore store = QuarantineStore.get(overworld);
            ItemEntity ground = new ItemEntity(overworld, 0, 64, 0, stack("test:bad", 3));
            overworld.addFreshEntity(ground);
            // Pickup of the 3-stack: "warn" keeps all 3, "quarantine" stores it as one entry, and
            // "delete" leaves none anywhere.
            ground.playerTouch(player);
            assertEquals(action.equals("warn") ? 3 : 0, denied(player), action);
            assertEquals(action.equals("quarantine") ? 1 : 0, store.count(player.getUUID()), action);

            player.getInventory().setItem(5, stack("test:bad", 2));
            player.getInventory().setItem(6, stack("test:good", 1));
            player.getEnderChestInventory().setItem(0, stack("test:bad", 1));
            int before = denied(player);
            // The player has not been ticked yet. Nothing changes for 19 ticks, and the sweep acts
            // on the 20th.
            tick(player, 19);
            assertEquals(before, denied(player), "no sweep before the 20th tick");
            player.tick();
            // Under "warn" all 6 stay (3 picked up, 2 in slot 5, 1 in the ender chest). Under
            // "quarantine" the 3 stacks become 3 store entries.
            assertEquals(action.equals("warn") ? 6 : 0, denied(player), action);
            assertEquals(action.equals("quarantine") ? 3 : 0, store.count(player.getUUID()), action);
            // The allowed item in slot 6 is untouched whatever the action.
            assertEquals(List.of("test:good"), ids(List.of(player.getInventory().getItem(6))));
        }
    }

    @Test
    void saturationIsRefusedAndStrippedOnlyInNoSaturationSets() {
        ServerPlayer hungry = TestGame.join(overworld, "hungry"), fed = TestGame.join(alt, "fed");
        // Main uses no_saturation, so addEffect returns false there. Alt keeps vanilla hunger and
        // accepts the effect.
        assertFalse(hungry.addEffect(new MobEffectInstance(MobEffects.SATURATION, 200)));
        assertTrue(fed.addEffect(new MobEffectInstance(MobEffects.SATURATION, 200)));
        tick(fed, 20);
        assertTrue(fed.hasEffect(MobEffects.SATURATION), "vanilla hunger keeps it");
        // After 20 ticks in alt, the 19 ticks here bring the count to 39. The effect is stripped
        // on the 40th tick, once the player stands in main's overworld.
        fed.setLevel(overworld);
        tick(fed, 19);
        assertTrue(fed.hasEffect(MobEffects.SATURATION));
        fed.tick();
        assertFalse(fed.hasEffect(MobEffects.SATURATION));
    }

    @Test
    void netherReturnIsRecordedAndFound() {
        ServerPlayer player = TestGame.join(nether, "traveller");
        BlockPos portal = new BlockPos(8, 70, 8);
        nether.setBlock(portal, Blocks.NETHER_PORTAL.defaultBlockState());
        // capture records the nether portal the player leaves from. The dimension change event
        // then completes the record with the player's arrival position as toPortal.
        PortalReturnTracker.capture(player, Level.NETHER, portal);
        player.setLevel(overworld);
        player.setPos(64, 70, 64);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.NETHER, Level.OVERWORLD));
        var record = ElleRixRuntime.activeOrNull().portalReturnHistory().find(player.getUUID(), Level.OVERWORLD, 0).orElseThrow();
        assertEquals(List.of(portal, new BlockPos(64, 70, 64)), List.of(record.fromPortal(), record.toPortal()));
        // The return portal is found while its block is still there, and the lookup gives empty
        // once the block is removed.
        assertEquals(Optional.of(portal), PortalRouting.exactReturnPortal(Optional.empty(), nether, player));
        nether.setBlock(portal, Blocks.AIR.defaultBlockState());
        assertEquals(Optional.empty(), PortalRouting.exactReturnPortal(Optional.empty(), nether, player), "portal gone");
        BlockPos home = new BlockPos(64, 70, 64);
        overworld.setBlock(home, Blocks.NETHER_PORTAL.defaultBlockState());
        // The same flow in reverse: leaving the overworld portal for the nether records that
        // portal for the return.
        PortalReturnTracker.capture(player, Level.OVERWORLD, home);
        player.setLevel(nether);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.OVERWORLD, Level.NETHER));
        assertEquals(Optional.of(home), PortalRouting.exactReturnPortal(Optional.empty(), overworld, player), "overworld to nether");
    }

    @Test
    void personalRespawnOnlyLeavesAManagedCustomEnd() {
        // Only MY_END qualifies, because it is alt's End and alt uses personal_respawn, and only
        // when the flag argument is true. The vanilla End and the non-End ALT do not qualify.
        assertTrue(EndPortalCompat.shouldUsePersonalRespawn(MY_END, true));
        assertFalse(EndPortalCompat.shouldUsePersonalRespawn(MY_END, false));
        assertFalse(EndPortalCompat.shouldUsePersonalRespawn(Level.END, true));
        assertFalse(EndPortalCompat.shouldUsePersonalRespawn(ALT, true), "not the set's End");
        // Switching alt to "vanilla" turns it off. The policy is put back so later tests see the
        // original config.
        configure("warn", "vanilla");
        assertFalse(EndPortalCompat.shouldUsePersonalRespawn(MY_END, true));
        configure("warn", "personal_respawn");
    }

    @Test
    void quarantineAndReturnsSurviveARestart() {
        configure("quarantine", "personal_respawn");
        ServerPlayer player = TestGame.join(overworld, "keeper");
        player.getInventory().setItem(0, stack("test:bad", 4));
        // 20 ticks reach the first sweep, which moves the 4 test:bad into quarantine.
        tick(player, 20);
        PortalReturnTracker.capture(player, Level.NETHER, new BlockPos(1, 2, 3));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.NETHER, Level.OVERWORLD));
        // Restarting the same host makes start() fetch new levels. Both the quarantined stack and
        // the return record are read back from the saved world.
        host.stop();
        start();
        assertEquals(List.of("4 test:bad"), QuarantineStore.get(overworld).takeAll(player.getUUID()).stream()
                .map(ItemStack::toString).toList());
        var record = ElleRixRuntime.activeOrNull().portalReturnHistory().find(player.getUUID(), Level.OVERWORLD, 0);
        assertEquals(new BlockPos(1, 2, 3), record.orElseThrow().fromPortal());
    }
}
