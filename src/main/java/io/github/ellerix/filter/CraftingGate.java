/*
 * Handles crafting on the server side: when the active runtime's loot filter rejects a crafted
 * result, the result is emptied and the player's stored items are swept. Non-server players,
 * non-server levels and times with no active runtime leave crafting untouched.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class CraftingGate {
    private CraftingGate() {
    }

    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) {
            return;
        }
        if (runtime.lootFilter().allowCrafting(level, event.getCrafting())) {
            return;
        }
        // Setting the count to 0 empties the crafted stack; the sweep then only acts if the world
        // enforces item rules in inventories.
        event.getCrafting().setCount(0);
        InventorySweep.sweepPlayerStorage(player, runtime);
    }
}
