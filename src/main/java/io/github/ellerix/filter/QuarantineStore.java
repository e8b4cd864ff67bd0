/*
 * Persists quarantined item stacks per player as world saved data, on top of a QuarantineLedger of
 * ItemStacks. Callers get the instance from the overworld's data storage, add stacks as the
 * inventory sweep and the pickup hook deny them, and remove them with takeAll. Each store or take
 * that changes the ledger marks the data dirty so it is written. On disk, each player's UUID
 * string maps to a list of item compounds.
 */
package io.github.ellerix.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data holding the inventory stacks the sweep quarantined, per player.
 */
public final class QuarantineStore extends SavedData {
    /**
     * Key under which the data storage keeps this data; data saved under another id would not be
     * found.
     */
    private static final String FILE_ID = "ellerix_quarantine";

    private final QuarantineLedger<ItemStack> ledger = new QuarantineLedger<>();

    private QuarantineStore() {
    }

    public static QuarantineStore get(ServerLevel overworld) {
        if (overworld == null) {
            throw new IllegalStateException("QuarantineStore requires a loaded overworld");
        }
        // Loads the saved data on first access or creates an empty store, and later calls get the
        // same instance.
        return overworld.getDataStorage()
                .computeIfAbsent(new Factory<>(QuarantineStore::new, QuarantineStore::load), FILE_ID);
    }

    public void store(UUID player, ItemStack stack) {
        // Marks dirty only when the ledger changed, so storing an empty stack causes no save.
        if (ledger.store(player, stack, ItemStack::isEmpty, ItemStack::copy)) {
            setDirty();
        }
    }

    /**
     * Removes and returns the player's quarantined stacks.
     */
    public List<ItemStack> takeAll(UUID player) {
        List<ItemStack> taken = ledger.takeAll(player);
        // Taking from a player with nothing quarantined returns an empty list and leaves the data
        // clean.
        if (!taken.isEmpty()) {
            setDirty();
        }
        return taken;
    }

    public int count(UUID player) {
        return ledger.count(player);
    }

    static QuarantineStore load(CompoundTag tag, HolderLookup.Provider registries) {
        QuarantineStore store = new QuarantineStore();
        for (String key : tag.getAllKeys()) {
            UUID player;
            try {
                // Keys that are not valid UUIDs are skipped instead of failing the whole load.
                player = UUID.fromString(key);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
            List<ItemStack> stacks = new ArrayList<>();
            for (int index = 0; index < list.size(); index++) {
                // Entries that do not parse or decode to an empty stack are dropped; the rest are
                // added uncopied because they are freshly decoded.
                ItemStack.parse(registries, list.getCompound(index))
                        .filter(stack -> !stack.isEmpty())
                        .ifPresent(stacks::add);
            }
            // A player whose list decodes to nothing gets no ledger entry, so count stays 0 and
            // nothing is written back for them.
            if (!stacks.isEmpty()) {
                stacks.forEach(stack -> store.ledger.addLoaded(player, stack));
            }
        }
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ledger.forEach((player, stacks) -> {
            ListTag list = new ListTag();
            for (ItemStack stack : stacks) {
                // Empty stacks are not written, and a player with no writable stacks gets no key,
                // matching what load accepts.
                if (!stack.isEmpty()) {
                    list.add(stack.save(registries));
                }
            }
            if (!list.isEmpty()) {
                tag.put(player.toString(), list);
            }
        });
        return tag;
    }
}
