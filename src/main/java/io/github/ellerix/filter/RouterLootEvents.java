/*
 * Removes drops that the active runtime's loot filter rejects, both for living entities' death
 * drops and for broken blocks. With no active runtime, drops are left as they are.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public final class RouterLootEvents {
    private RouterLootEvents() {
    }

    public static void onLivingDrops(LivingDropsEvent event) {
        ElleRixRuntime runtime = ElleRixRuntime.active().orElse(null);
        if (runtime == null) {
            return;
        }
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        // Filters the event's drop list in place, testing each dropped item's stack, so rejected
        // items are removed from what the event will drop.
        event.getDrops().removeIf(drop -> !runtime.lootFilter().allowLoot(level, drop.getItem()));
    }

    public static void onBlockDrops(BlockDropsEvent event) {
        ElleRixRuntime runtime = ElleRixRuntime.active().orElse(null);
        if (runtime == null) {
            return;
        }
        // The block drop event already gives a ServerLevel, so no level type check is needed here.
        ServerLevel level = event.getLevel();
        event.getDrops().removeIf(drop -> !runtime.lootFilter().allowLoot(level, drop.getItem()));
    }
}
