/*
 * Keeps a save-local list of dimension ids in the root NBT compound, stored under the
 * ElleRixDimensions compound as the Owned string list. Reads accept either a CompoundTag or a
 * Dynamic value. Writes only add ids, merging them with those already stored. filters decides
 * whether a dimension should be dropped.
 */
package io.github.ellerix.runtime;

import com.mojang.serialization.Dynamic;

import io.github.ellerix.dimension.DimensionKeys;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** Writes, reads, and filters the save-local dynamic-dimension ownership ledger. */
public final class SaveDimensionProvenance {
    public static final String TAG_KEY = "ElleRixDimensions";
    public static final String OWNED_KEY = "Owned";

    /**
     * These three ids count as owned in filters even when the save's own list lacks them.
     */
    private static final Set<ResourceLocation> LEGACY_IDS = Set.of(
            DimensionKeys.ALL_OVERWORLD.location(),
            DimensionKeys.ALL_NETHER.location(),
            DimensionKeys.ALL_END.location());

    private SaveDimensionProvenance() {
    }

    /**
     * Reading is lenient: a missing or wrong-typed tag gives an empty set, and unparsable strings
     * are skipped.
     */
    public static Set<ResourceLocation> read(CompoundTag root) {
        if (!root.contains(TAG_KEY, Tag.TAG_COMPOUND)) {
            return Set.of();
        }
        CompoundTag provenance = root.getCompound(TAG_KEY);
        if (!provenance.contains(OWNED_KEY, Tag.TAG_LIST)) {
            return Set.of();
        }
        ListTag owned = provenance.getList(OWNED_KEY, Tag.TAG_STRING);
        LinkedHashSet<ResourceLocation> ids = new LinkedHashSet<>();
        for (int index = 0; index < owned.size(); index++) {
            ResourceLocation id = ResourceLocation.tryParse(owned.getString(index));
            if (id != null) {
                ids.add(id);
            }
        }
        // Set.copyOf removes duplicates and returns an immutable set that does not keep the
        // insertion order.
        return Set.copyOf(ids);
    }

    /** Reads the owned list from a DataFixerUpper value, skipping entries that are not valid ids. */
    public static Set<ResourceLocation> read(Dynamic<?> root) {
        LinkedHashSet<ResourceLocation> ids = new LinkedHashSet<>();
        root.get(TAG_KEY).get(OWNED_KEY).asStreamOpt().result().ifPresent(owned -> owned.forEach(element ->
                element.asString().result().ifPresent(raw -> {
                    ResourceLocation id = ResourceLocation.tryParse(raw);
                    if (id != null) {
                        ids.add(id);
                    }
                })));
        return Set.copyOf(ids);
    }

    public static void write(CompoundTag root, Set<ResourceLocation> ids) {
        // Ids already stored are kept even if absent from ids. If both are empty, nothing is
        // written and the tag is not created.
        LinkedHashSet<ResourceLocation> merged = new LinkedHashSet<>(read(root));
        merged.addAll(ids);
        if (merged.isEmpty()) {
            return;
        }
        ListTag owned = new ListTag();
        // Sorting by string makes the stored list identical for the same set of ids.
        merged.stream().map(ResourceLocation::toString).sorted()
                .forEach(id -> owned.add(StringTag.valueOf(id)));
        // Reusing the existing compound preserves its other keys, such as the Seeds list written
        // by SaveDimensionSeeds.
        CompoundTag provenance = root.contains(TAG_KEY, Tag.TAG_COMPOUND)
                ? root.getCompound(TAG_KEY)
                : new CompoundTag();
        provenance.put(OWNED_KEY, owned);
        root.put(TAG_KEY, provenance);
    }

    /**
     * An id must be retired and also either saved as owned or one of the three fixed ids. For
     * example, a retired id that is neither gives false, and an id that is not retired always
     * gives false.
     */
    public static boolean filters(ResourceLocation id, Set<ResourceLocation> retired, Set<ResourceLocation> saveOwned) {
        return retired.contains(id) && (saveOwned.contains(id) || LEGACY_IDS.contains(id));
    }
}
