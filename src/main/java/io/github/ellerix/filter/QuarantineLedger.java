package io.github.ellerix.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Generic quarantine bookkeeping — per-player stacks of {@code T}.
 *
 * <p>Kept free of {@link net.minecraft.world.item.ItemStack}; the ItemStack
 * (de)serialization lives one level up in {@link QuarantineStore}.
 */
final class QuarantineLedger<T> {
    /**
     * Lists keep stacks in the order they were stored. A player with nothing stored has no entry.
     */
    private final Map<UUID, List<T>> byPlayer = new HashMap<>();

    /**
     * Stores a defensive copy of {@code value}. An {@code empty} value is not
     * quarantinable.
     *
     * @return whether the ledger changed.
     */
    boolean store(UUID player, T value, Predicate<? super T> empty, Function<? super T, ? extends T> copy) {
        if (empty.test(value)) {
            return false;
        }
        // The copy is stored so later changes to the caller's stack do not alter the ledger.
        byPlayer.computeIfAbsent(player, ignored -> new ArrayList<>()).add(copy.apply(value));
        return true;
    }

    /**
     * Removes the player's pending values from the ledger and returns them as an
     * unmodifiable list.
     */
    List<T> takeAll(UUID player) {
        List<T> taken = byPlayer.remove(player);
        // Unknown players yield an empty list, never null. The returned list is unmodifiable.
        return taken == null ? List.of() : List.copyOf(taken);
    }

    int count(UUID player) {
        return byPlayer.getOrDefault(player, List.of()).size();
    }

    /** Adds an already-decoded stack during load without revalidating or copying it. */
    void addLoaded(UUID player, T value) {
        // The caller must filter out empty values. load drops empty parsed stacks before calling
        // this.
        byPlayer.computeIfAbsent(player, ignored -> new ArrayList<>()).add(value);
    }

    void forEach(BiConsumer<UUID, List<T>> action) {
        byPlayer.forEach(action);
    }
}
