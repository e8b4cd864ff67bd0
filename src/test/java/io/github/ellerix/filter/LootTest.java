/*
 * Checks item filtering at loot, container, trade and crafting points across three world sets on
 * one started server. "main" denies test:bad at its default points. "alt" denies it only at
 * crafting and inventory through apply_to. "strict" denies every item outside the test namespace.
 * The datapack writer, id reader and stack helper come from EventsTest, and filters are reached
 * through the active ElleRixRuntime.
 */
package io.github.ellerix.filter;

import static io.github.ellerix.filter.EventsTest.ids;
import static org.junit.jupiter.api.Assertions.*;

import io.github.ellerix.*;
import io.github.ellerix.loot.RouterLootModifier;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class LootTest {
    /**
     * Stands in for an absent second cost in MerchantOffer.
     */
    static final ItemStack NONE = ItemStack.EMPTY;
    @TempDir
    static Path game;
    static MinecraftServer server;

    @BeforeAll
    static void load() {
        // "strict" does not end in "end", so it is generated as an overworld-like dimension.
        EventsTest.writePack(game, "alt", "strict");
        server = TestGame.load(game, """
                [world_sets.main]
                overworld = "minecraft:overworld"
                default = "allow"
                rules.item.deny_ids = ["test:bad"]
                [world_sets.alt]
                overworld = "test:alt"
                default = "allow"
                rules.item.deny_ids = ["test:bad"]
                rules.item.apply_to = ["crafting", "inventory"]
                [world_sets.strict]
                overworld = "test:strict"
                default = "allow"
                rules.item.default = "deny"
                rules.item.allow_namespaces = ["test"]
                """).start();
    }

    static ItemStack stack(String id) {
        return EventsTest.stack(id, 1);
    }

    static ObjectArrayList<ItemStack> loot() {
        // A fresh mutable list each call, test:bad first, so in-place filtering never leaks
        // between assertions.
        return ObjectArrayList.of(stack("test:bad"), stack("test:good"));
    }

    static List<String> modified(ServerLevel level) {
        // Passes an empty condition array to the modifier, and returns the ids of the list it
        // hands back.
        return ids(new RouterLootModifier(new LootItemCondition[0]).apply(loot(), new LootContext(level)));
    }

    static List<String> chest(ServerLevel level) {
        // Slot 1 stays empty, so output shows empty slots as minecraft:air. A denied item at slot
        // 0 becomes air in place.
        SimpleContainer chest = new SimpleContainer(3);
        chest.setItem(0, stack("test:bad"));
        chest.setItem(2, stack("test:good"));
        ElleRixRuntime.activeOrNull().lootFilter().filterContainer(level, chest);
        return ids(List.of(chest.getItem(0), chest.getItem(1), chest.getItem(2)));
    }

    static List<Boolean> trades(ServerLevel level, MerchantOffer... offers) {
        return List.of(offers).stream().map(offer -> ElleRixRuntime.activeOrNull().tradeFilter().allow(level, offer)).toList();
    }

    @Test
    void deniedLootIsRemoved() {
        ServerLevel overworld = server.overworld();
        assertEquals(List.of("test:good"), modified(overworld));
        assertEquals(List.of("minecraft:air", "minecraft:air", "test:good"), chest(overworld));
        var generated = loot();
        // The generated list is filtered in place, and the same instance is returned.
        assertSame(generated, ElleRixRuntime.activeOrNull().lootFilter().filterGeneratedLoot(overworld, generated));
        assertEquals(List.of("test:good"), ids(generated));
    }

    @Test
    void offersWithADeniedCostOrResultAreRefused() {
        // A denied item in any of the three slots refuses the offer: first cost, second cost, or
        // result.
        assertEquals(List.of(true, false, false, false), trades(server.overworld(),
                new MerchantOffer(stack("test:good"), NONE, stack("test:good")),
                new MerchantOffer(stack("test:bad"), NONE, stack("test:good")),
                new MerchantOffer(stack("test:good"), stack("test:bad"), stack("test:good")),
                new MerchantOffer(stack("test:good"), NONE, stack("test:bad"))));
        // Strict denies minecraft items by default, yet this offer passes. The empty second cost
        // is therefore not treated as an item.
        assertEquals(List.of(true), trades(server.getLevel(EventsTest.key("strict")),
                new MerchantOffer(stack("test:good"), NONE, stack("test:good"))), "an absent second cost is not a denied item");
    }

    @Test
    void itemRulesApplyOnlyAtTheirApplyToPoints() {
        ServerLevel alt = server.getLevel(EventsTest.ALT);
        // Alt's apply_to lists only crafting and inventory, so loot, chest and trade filtering all
        // keep test:bad.
        assertEquals(List.of("test:bad", "test:good"), modified(alt));
        assertEquals(List.of("test:bad", "minecraft:air", "test:good"), chest(alt));
        assertEquals(List.of(true), trades(alt, new MerchantOffer(stack("test:bad"), NONE, stack("test:bad"))));
        ItemStack denied = stack("test:bad"), allowed = stack("test:good");
        for (ItemStack crafted : List.of(denied, allowed)) {
            // Crafting is enforced in alt: the denied result stack is emptied in place while the
            // allowed one keeps its item.
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(TestGame.join(alt, "crafter"), crafted, new SimpleContainer(9)));
        }
        assertTrue(denied.isEmpty(), "crafting is still enforced");
        assertFalse(allowed.isEmpty());
    }
}
