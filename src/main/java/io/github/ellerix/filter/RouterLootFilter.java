/*
 * Decides whether an item may appear in a dimension at a given enforcement point, and removes
 * rejected stacks from generated loot lists and container slots. Each public overload turns a
 * ServerLevel and ItemStack into a dimension key and item registry id, then calls a
 * package-private overload that supplies its enforcement point to allow. The two static helpers
 * take an optional predicate instead of the runtime and change nothing when it is empty.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class RouterLootFilter {
    private final ElleRixRuntime runtime;

    public RouterLootFilter(ElleRixRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * Every item check in this class, crafting, inventory and trade included, ends here, returning
     * whatever FilterSupport.allow gives for the ITEM category.
     */
    public boolean allow(ResourceKey<Level> dimension, ResourceLocation itemId, EnforcementPoint point) {
        return FilterSupport.allow(this.runtime, dimension, itemId, ContentCategory.ITEM, point);
    }

    public boolean allowLoot(ServerLevel level, ItemStack stack) {
        return this.allowLoot(level.dimension(), itemId(stack));
    }

    /**
     * Takes the dimension key and id directly, so no ServerLevel or ItemStack is needed to run the
     * LOOT check.
     */
    boolean allowLoot(ResourceKey<Level> dimension, ResourceLocation itemId) {
        return this.allow(dimension, itemId, EnforcementPoint.LOOT);
    }

    public boolean allowCrafting(ServerLevel level, ItemStack stack) {
        return this.allowCrafting(level.dimension(), itemId(stack));
    }

    boolean allowCrafting(ResourceKey<Level> dimension, ResourceLocation itemId) {
        return this.allow(dimension, itemId, EnforcementPoint.CRAFTING);
    }

    public boolean allowInventory(ServerLevel level, ItemStack stack) {
        return this.allowInventory(level.dimension(), itemId(stack));
    }

    boolean allowInventory(ResourceKey<Level> dimension, ResourceLocation itemId) {
        return this.allow(dimension, itemId, EnforcementPoint.INVENTORY);
    }

    public boolean allowTrade(ServerLevel level, ItemStack stack) {
        return this.allowTrade(level.dimension(), itemId(stack));
    }

    boolean allowTrade(ResourceKey<Level> dimension, ResourceLocation itemId) {
        return this.allow(dimension, itemId, EnforcementPoint.TRADE);
    }

    public ObjectArrayList<ItemStack> filterGeneratedLoot(ServerLevel level, ObjectArrayList<ItemStack> stacks) {
        // Mutates and returns the same list; every stack, empty ones included, is checked at the
        // LOOT point.
        stacks.removeIf(stack -> !this.allowLoot(level, stack));
        return stacks;
    }

    public void filterContainer(ServerLevel level, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            // Empty slots are skipped before the check, so only occupied slots can be cleared; a
            // rejected slot is set to ItemStack.EMPTY and its stack is gone.
            if (!stack.isEmpty() && !this.allowLoot(level, stack)) {
                container.setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    static ObjectArrayList<ItemStack> filterGeneratedLoot(
        ObjectArrayList<ItemStack> stacks,
        Optional<Predicate<ItemStack>> allowed) {
        allowed.ifPresent(predicate -> stacks.removeIf(predicate.negate()));
        return stacks;
    }

    static void filterContainer(
        Container container,
        Optional<Predicate<ItemStack>> allowed) {
        if (allowed.isEmpty()) {
            return;
        }

        Predicate<ItemStack> predicate = allowed.get();
        // Unlike the instance method, every slot is tested, empty ones included, and each slot the
        // predicate rejects is emptied.
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (!predicate.test(container.getItem(slot))) {
                container.setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * The id comes from the stack's item alone via the built-in item registry, ignoring count and
     * other stack data.
     */
    private static ResourceLocation itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }
}
