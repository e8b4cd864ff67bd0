/*
 * Keeps portal return records in memory only, per player UUID. Each player's deque is newest first
 * and capped at maximumPerPlayer. record replaces any record for the same arrival dimension,
 * pushes the new one to the front and trims the oldest. find drops expired records, then returns
 * the newest one for the arrival dimension. invalidate removes records touching a portal position
 * and drops players left with none.
 */
package io.github.ellerix.dimension;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class BoundedPortalReturnHistory implements PortalReturnHistory {
    private final int maximumPerPlayer;
    private final Map<UUID, Deque<PortalReturnRecord>> records = new HashMap<>();

    public BoundedPortalReturnHistory(int maximumPerPlayer) {
        // The cap must be at least one; otherwise record would trim away the record it had just
        // added.
        if (maximumPerPlayer < 1) {
            throw new IllegalArgumentException("maximumPerPlayer must be positive");
        }
        this.maximumPerPlayer = maximumPerPlayer;
    }

    @Override
    public Optional<PortalReturnRecord> find(UUID playerId, ResourceKey<Level> arrivalDimension, long gameTime) {
        Deque<PortalReturnRecord> playerRecords = records.get(playerId);
        if (playerRecords == null) {
            return Optional.empty();
        }

        // Only records with expiresAt strictly below gameTime go: with expiresAt 100, a lookup at
        // 100 keeps it and one at 101 removes it. An emptied deque stays in the map.
        playerRecords.removeIf(record -> record.expiresAt() < gameTime);
        return playerRecords.stream()
                .filter(record -> record.toDimension().equals(arrivalDimension))
                .findFirst();
    }

    @Override
    public void record(UUID playerId, PortalReturnRecord record) {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(record, "record");

        Deque<PortalReturnRecord> playerRecords = records.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());
        // At most one record per arrival dimension, so with a cap of 8 a ninth distinct dimension
        // evicts the oldest record at the tail.
        playerRecords.removeIf(existing -> existing.toDimension().equals(record.toDimension()));
        playerRecords.addFirst(record);

        while (playerRecords.size() > maximumPerPlayer) {
            playerRecords.removeLast();
        }
    }

    @Override
    public void invalidate(ResourceKey<Level> dimension, BlockPos portalPos) {
        var iterator = records.values().iterator();
        while (iterator.hasNext()) {
            var playerRecords = iterator.next();
            // A record goes if portalPos matches either end in that dimension: its source portal
            // or its arrival position.
            playerRecords.removeIf(record ->
                    record.fromDimension().equals(dimension) && record.fromPortal().equals(portalPos)
                            || record.toDimension().equals(dimension) && record.toPortal().equals(portalPos)
            );
            if (playerRecords.isEmpty()) {
                iterator.remove();
            }
        }
    }
}
