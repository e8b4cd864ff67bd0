/*
 * Stores the per-player portal return history in the overworld's data storage under a fixed file
 * id. Records are saved as one flat NBT list, one compound per record, tagged with the player
 * UUID. On load they are rebuilt into per-player deques, and malformed entries are skipped. find,
 * record and invalidate keep the same per-dimension and cap rules as the in-memory history. Each
 * calls setDirty when it changes something, so storage writes the data back.
 */
package io.github.ellerix.dimension;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists exact return records across restart.
 */
public final class PortalReturnSavedData extends SavedData implements PortalReturnHistory {
    private static final String FILE_ID = "ellerix_portal_returns";
    private static final String RECORDS = "records";
    /**
     * Also used as the cap of the temporary in-memory history, so both stores keep the same
     * per-player limit.
     */
    public static final int MAXIMUM_PER_PLAYER = 8;

    private final Map<UUID, Deque<PortalReturnRecord>> records = new HashMap<>();

    private PortalReturnSavedData() {
    }

    static PortalReturnSavedData createEmpty() {
        return new PortalReturnSavedData();
    }

    public static PortalReturnSavedData get(ServerLevel overworld) {
        if (overworld == null) {
            throw new IllegalStateException(
                    "PortalReturnSavedData requires a loaded overworld; bind it on ServerStarted, not AboutToStart");
        }
        // computeIfAbsent returns the instance already attached to this storage, loads one from
        // disk through load, or creates an empty one. Repeated calls share the same object.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PortalReturnSavedData::new, PortalReturnSavedData::load),
                FILE_ID
        );
    }

    static PortalReturnSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PortalReturnSavedData data = new PortalReturnSavedData();
        // A missing records key yields an empty list, so a fresh tag loads as no records.
        ListTag entries = tag.getList(RECORDS, Tag.TAG_COMPOUND);
        for (int index = 0; index < entries.size(); index++) {
            try {
                CompoundTag entry = entries.getCompound(index);
                UUID playerId = entry.getUUID("player");
                // ResourceLocation.parse throws on a malformed id and the record constructor
                // throws on nulls; either failure drops only this entry.
                PortalReturnRecord record = new PortalReturnRecord(
                        dimension(entry.getString("from_dimension")),
                        BlockPos.of(entry.getLong("from_portal")),
                        dimension(entry.getString("to_dimension")),
                        BlockPos.of(entry.getLong("to_portal")),
                        entry.getLong("expires_at")
                );
                // save writes each deque newest first, so appending in read order rebuilds the
                // same order.
                data.addLoaded(playerId, record);
            } catch (RuntimeException ignored) {
                // One invalid entry must not discard the remaining routes.
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        records.forEach((playerId, playerRecords) -> playerRecords.forEach(record -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", playerId);
            entry.putString("from_dimension", record.fromDimension().location().toString());
            // The position is packed into one long; BlockPos.of unpacks it on load.
            entry.putLong("from_portal", record.fromPortal().asLong());
            entry.putString("to_dimension", record.toDimension().location().toString());
            entry.putLong("to_portal", record.toPortal().asLong());
            entry.putLong("expires_at", record.expiresAt());
            entries.add(entry);
        }));
        tag.put(RECORDS, entries);
        return tag;
    }

    @Override
    public Optional<PortalReturnRecord> find(UUID playerId, ResourceKey<Level> arrivalDimension, long gameTime) {
        Deque<PortalReturnRecord> playerRecords = records.get(playerId);
        if (playerRecords == null) {
            return Optional.empty();
        }
        // A record is kept through its expiry tick. setDirty runs only when something expired, so
        // a plain lookup does not force a save.
        boolean removed = playerRecords.removeIf(record -> record.expiresAt() < gameTime);
        if (playerRecords.isEmpty()) {
            // The player's entry is dropped once all their records have expired; the stream below
            // then sees an empty deque and returns empty.
            records.remove(playerId);
        }
        if (removed) {
            setDirty();
        }
        return playerRecords.stream()
                .filter(record -> record.toDimension().equals(arrivalDimension))
                .findFirst();
    }

    @Override
    public void record(UUID playerId, PortalReturnRecord record) {
        Deque<PortalReturnRecord> playerRecords = records.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());
        // One record per arrival dimension and newest at the head; once the deque grows past 8,
        // the oldest records are trimmed.
        playerRecords.removeIf(existing -> existing.toDimension().equals(record.toDimension()));
        playerRecords.addFirst(record);
        while (playerRecords.size() > MAXIMUM_PER_PLAYER) {
            playerRecords.removeLast();
        }
        // Every call changes the stored records, so the data is always marked for saving.
        setDirty();
    }

    @Override
    public void invalidate(ResourceKey<Level> dimension, BlockPos portalPos) {
        boolean changed = false;
        var iterator = records.values().iterator();
        while (iterator.hasNext()) {
            var playerRecords = iterator.next();
            // With |=, changed stays true once any player has lost a record.
            changed |= playerRecords.removeIf(record ->
                    record.fromDimension().equals(dimension) && record.fromPortal().equals(portalPos)
                            || record.toDimension().equals(dimension) && record.toPortal().equals(portalPos)
            );
            if (playerRecords.isEmpty()) {
                iterator.remove();
            }
        }
        if (changed) {
            setDirty();
        }
    }

    /**
     * Unlike record, this neither removes a same-dimension entry nor reorders: it keeps the first
     * eight entries read for a player and ignores the rest.
     */
    private void addLoaded(UUID playerId, PortalReturnRecord record) {
        Deque<PortalReturnRecord> playerRecords = records.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());
        if (playerRecords.size() < MAXIMUM_PER_PLAYER) {
            playerRecords.addLast(record);
        }
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
    }
}
