/*
 * Enforces item rules on what players hold. The periodic tick hook and the crafting gate call
 * sweepPlayerStorage, which resolves the dimension's world set and runs its inventory action over
 * the main inventory and the ender chest; the pickup hook applies the same action to a ground item
 * before it can be picked up. Quarantined stacks are stored in the overworld's QuarantineStore
 * under the player's UUID. WARN leaves items in place and logs once per player and item within a
 * server session, which the server start and stop hooks open and close.
 */
package io.github.ellerix.filter;

import com.mojang.logging.LogUtils;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;
import io.github.ellerix.rules.InventoryAction;

import java.util.AbstractList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

public final class InventorySweep {
    /**
     * Sweeps run only on ticks where tickCount is a multiple of this, roughly once a second per
     * player.
     */
    private static final int SWEEP_INTERVAL_TICKS = 20;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Volatile so every thread sees the current session; it is null between sessions, and then no
     * warnings are logged.
     */
    private static volatile WarningSession warningSession;

    private InventorySweep() {
    }

    /**
     * Runs one sweep pass over a container, honoring the resolved action.
     *
     * <p>{@link InventoryAction#OFF} does nothing and returns 0.
     */
    static int applyAction(Container container, Predicate<ItemStack> allowed, InventoryAction action,
                           Consumer<ItemStack> quarantineSink) {
        if (action == InventoryAction.OFF) {
            return 0;
        }
        // Wraps the container as a List so the generic overload does the work; set writes straight
        // through to the container and returns the old stack, and size follows the container.
        List<ItemStack> slots = new AbstractList<>() {
            @Override
            public ItemStack get(int slot) {
                return container.getItem(slot);
            }

            @Override
            public ItemStack set(int slot, ItemStack stack) {
                ItemStack previous = container.getItem(slot);
                container.setItem(slot, stack);
                return previous;
            }

            @Override
            public int size() {
                return container.getContainerSize();
            }
        };
        // Emptiness uses ItemStack.isEmpty, the sink receives copies, and cleared slots get
        // ItemStack.EMPTY.
        return applyAction(slots, ItemStack::isEmpty, allowed, action, quarantineSink,
                ItemStack::copy, ItemStack.EMPTY);
    }

    /**
     * The action mechanics behind {@link #applyAction(Container, Predicate,
     * InventoryAction, Consumer)}, generic in the slot type.
     */
    static <T> int applyAction(List<T> slots, Predicate<? super T> empty, Predicate<? super T> allowed,
                               InventoryAction action, Consumer<? super T> quarantineSink,
                               Function<? super T, ? extends T> copy, T cleared) {
        if (action == InventoryAction.OFF) {
            return 0;
        }
        int acted = 0;
        for (int slot = 0; slot < slots.size(); slot++) {
            T stack = slots.get(slot);
            // Empty slots are skipped before the allowed test, so the predicate, which may log
            // warnings, only sees real stacks.
            if (empty.test(stack) || allowed.test(stack)) {
                continue;
            }
            // Counted for every denied stack, including under WARN where nothing changes; e.g. two
            // denied stacks under WARN return 2.
            acted++;
            switch (action) {
                case QUARANTINE -> {
                    // The copy reaches the sink before the slot is cleared, so the stack is
                    // recorded before it leaves the container.
                    quarantineSink.accept(copy.apply(stack));
                    slots.set(slot, cleared);
                }
                case DELETE -> slots.set(slot, cleared);
                case OFF, WARN -> {
                    // Warning is intentionally non-mutating; OFF is returned before scanning.
                }
            }
        }
        return acted;
    }

    /**
     * Removes a pending pickup source according to {@code action}. Returns whether
     * vanilla pickup should be suppressed. {@code quarantineSink} receives a detached
     * copy of {@code source} only when the resolved action is QUARANTINE and the source
     * is non-empty.
     */
    static <T> boolean applyDeniedPickupAction(T source, InventoryAction action,
                                               Predicate<? super T> empty,
                                               Consumer<? super T> quarantineSink,
                                               Function<? super T, ? extends T> copy,
                                               Consumer<? super T> clearSource) {
        // OFF and WARN leave the source alone and allow pickup, as does an empty source; the false
        // result means pickup is not suppressed.
        if (action == InventoryAction.OFF || action == InventoryAction.WARN || empty.test(source)) {
            return false;
        }
        if (action == InventoryAction.QUARANTINE) {
            quarantineSink.accept(copy.apply(source));
        }
        // Both QUARANTINE and DELETE clear the source; under QUARANTINE the sink has already
        // received a copy, so clearing the original does not touch the stored one.
        clearSource.accept(source);
        return true;
    }

    /**
     * Sweeps the player's main inventory and ender chest per the resolved
     * {@link ContentCategory#ITEM}/{@link EnforcementPoint#INVENTORY} policy, running
     * {@code action} on every denied stack. Quarantined stacks are stored before the
     * source slot is cleared. OFF does nothing; WARN logs the first denied stack for
     * each player/item pair in the current server session.
     *
     * @return the number of denied stacks handled.
     */
    public static int sweepPlayerStorage(ServerPlayer player, ElleRixRuntime runtime) {
        // Non-server levels, unmanaged dimensions and worlds that do not enforce item rules at the
        // inventory point are left alone and return 0.
        if (!(player.level() instanceof ServerLevel level)) {
            return 0;
        }
        WorldSet worldSet = runtime.resolver().resolveOrNull(level.dimension());
        if (worldSet == null
                || !worldSet.rules().enforces(ContentCategory.ITEM, EnforcementPoint.INVENTORY)) {
            return 0;
        }
        InventoryAction action = worldSet.rules().inventoryAction();
        if (action == InventoryAction.OFF) {
            return 0;
        }
        // Only QUARANTINE stores anything; its sink looks up the store from the overworld on each
        // call. Other actions get a no-op sink, which they never call.
        Consumer<ItemStack> quarantineSink = action == InventoryAction.QUARANTINE
                ? stack -> QuarantineStore.get(level.getServer().overworld()).store(player.getUUID(), stack)
                : stack -> {
                };
        // Wraps the loot filter's inventory check so that under WARN each denied stack is logged
        // as it is found, subject to the once-per-session rule.
        Predicate<ItemStack> allowed = stack -> {
            boolean result = runtime.lootFilter().allowInventory(level, stack);
            if (!result && action == InventoryAction.WARN) {
                logWarningOnce(player, level, stack);
            }
            return result;
        };
        // Both containers share one action and one sink; the sum is the total handled, e.g. 3
        // denied in the inventory and 1 in the ender chest returns 4.
        int acted = applyAction(player.getInventory(), allowed, action, quarantineSink)
                + applyAction(player.getEnderChestInventory(), allowed, action, quarantineSink);
        // WARN already logs per item, so the summary line is written only when stacks were
        // actually quarantined or deleted.
        if (acted > 0 && action != InventoryAction.WARN) {
            LOGGER.info("ellerix: {} {} denied stack(s) for {} in {}",
                    action.configKey(), acted, player.getGameProfile().getName(), level.dimension().location());
        }
        return acted;
    }

    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        beginServerSession();
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        endServerSession();
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.tickCount % SWEEP_INTERVAL_TICKS != 0) {
            return;
        }
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) {
            return;
        }
        sweepPlayerStorage(player, runtime);
    }

    /**
     * Checks the ground item before vanilla pickup, behind the same world-set and OFF gates as the
     * sweep, so denied items never enter the inventory under QUARANTINE or DELETE.
     */
    public static void onItemPickupPre(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) {
            return;
        }
        WorldSet worldSet = runtime.resolver().resolveOrNull(level.dimension());
        if (worldSet == null
                || !worldSet.rules().enforces(ContentCategory.ITEM, EnforcementPoint.INVENTORY)) {
            return;
        }
        InventoryAction action = worldSet.rules().inventoryAction();
        if (action == InventoryAction.OFF) {
            return;
        }
        ItemStack source = event.getItemEntity().getItem();
        if (runtime.lootFilter().allowInventory(level, source)) {
            return;
        }
        // WARN logs the item and then lets the pickup go ahead unchanged.
        if (action == InventoryAction.WARN) {
            logWarningOnce(player, level, source);
            return;
        }
        // The clear step sets the item entity's own stack to count 0; under QUARANTINE a copy is
        // stored for the player first.
        boolean denyPickup = applyDeniedPickupAction(source, action,
                ItemStack::isEmpty,
                stack -> QuarantineStore.get(level.getServer().overworld())
                        .store(player.getUUID(), stack),
                ItemStack::copy,
                stack -> stack.setCount(0));
        // Once handled, the emptied item entity is removed from the world and pickup is forced off
        // so vanilla does not take it.
        if (denyPickup) {
            event.getItemEntity().discard();
            event.setCanPickup(TriState.FALSE);
        }
    }

    /**
     * A fresh session on each server start means warnings logged in an earlier run can appear
     * again.
     */
    static void beginServerSession() {
        warningSession = new WarningSession();
    }

    static void endServerSession() {
        warningSession = null;
    }

    /**
     * The first call for a player and item pair returns true and repeats return false; any call
     * outside a session returns false.
     */
    static boolean shouldLogWarning(UUID playerId, ResourceLocation itemId) {
        WarningSession current = warningSession;
        return current != null && current.firstObservation(playerId, itemId);
    }

    private static void logWarningOnce(ServerPlayer player, ServerLevel level, ItemStack stack) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (shouldLogWarning(player.getUUID(), itemId)) {
            LOGGER.warn("ellerix: {} x{} is denied for {} in {}; inventory_action = warn leaves it in place",
                    itemId, stack.getCount(), player.getGameProfile().getName(), level.dimension().location());
        }
    }

    /**
     * Record equality makes the same player and item id map to one entry in the session set.
     */
    private record WarningKey(UUID playerId, ResourceLocation itemId) {
    }

    /**
     * Holds the pairs already warned in one session; a concurrent key set keeps adds from
     * different threads consistent, and add itself reports whether the pair was new.
     */
    private static final class WarningSession {
        private final Set<WarningKey> observations = ConcurrentHashMap.newKeySet();

        boolean firstObservation(UUID playerId, ResourceLocation itemId) {
            return observations.add(new WarningKey(playerId, itemId));
        }
    }
}
