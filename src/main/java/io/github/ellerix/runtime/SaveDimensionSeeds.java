/*
 * Stores per-dimension long seeds as a Seeds list of compounds holding Id and Seed, inside the
 * same ElleRixDimensions compound that SaveDimensionProvenance uses. Reading is strict: every
 * structural problem throws an IllegalArgumentException with a prefixed message. Only an absent
 * tag or list counts as "no seeds", which is reported through SavedSeeds.present. Writing merges
 * the stored and supplied seeds and rewrites the list sorted by id.
 */
package io.github.ellerix.runtime;

import com.mojang.serialization.Dynamic;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** Reads and writes save-local dynamic-dimension seeds. */
public final class SaveDimensionSeeds {
    public static final String SEEDS_KEY = "Seeds";
    public static final String ID_KEY = "Id";
    public static final String SEED_KEY = "Seed";

    private SaveDimensionSeeds() {
    }

    /**
     * Missing provenance or Seeds gives present=false. An empty Seeds list gives present=true with
     * an empty map.
     */
    public static SavedSeeds read(CompoundTag root) {
        Tag rawProvenance = root.get(SaveDimensionProvenance.TAG_KEY);
        if (rawProvenance == null) {
            return new SavedSeeds(false, Map.of());
        }
        if (!(rawProvenance instanceof CompoundTag provenance)) {
            throw malformed(SaveDimensionProvenance.TAG_KEY + " must be a compound");
        }

        Tag rawSeeds = provenance.get(SEEDS_KEY);
        if (rawSeeds == null) {
            return new SavedSeeds(false, Map.of());
        }
        if (!(rawSeeds instanceof ListTag seeds)) {
            throw malformed(SEEDS_KEY + " must be a list");
        }
        // Rejects a list whose element type is not compound before the loop. An empty list is
        // exempt.
        if (!seeds.isEmpty() && seeds.getElementType() != Tag.TAG_COMPOUND) {
            throw malformed(SEEDS_KEY + " entries must be compounds");
        }

        LinkedHashMap<ResourceLocation, Long> values = new LinkedHashMap<>();
        for (int index = 0; index < seeds.size(); index++) {
            Tag rawEntry = seeds.get(index);
            if (!(rawEntry instanceof CompoundTag entry)) {
                throw malformed(SEEDS_KEY + " entry " + index + " must be a compound");
            }
            Tag rawId = entry.get(ID_KEY);
            if (!(rawId instanceof StringTag idTag)) {
                throw malformed(SEEDS_KEY + " entry " + index + " must contain a string " + ID_KEY);
            }
            Tag rawSeed = entry.get(SEED_KEY);
            if (!(rawSeed instanceof LongTag seedTag)) {
                throw malformed(SEEDS_KEY + " entry " + index + " must contain a long " + SEED_KEY);
            }
            ResourceLocation id = ResourceLocation.tryParse(idTag.getAsString());
            if (id == null) {
                throw malformed(SEEDS_KEY + " entry " + index + " has an invalid " + ID_KEY);
            }
            // put returns the earlier value, so a second entry with the same id is rejected
            // instead of silently overwriting the first.
            if (values.put(id, seedTag.getAsLong()) != null) {
                throw malformed(SEEDS_KEY + " contains duplicate " + ID_KEY + " " + id);
            }
        }
        return new SavedSeeds(true, Map.copyOf(values));
    }

    public static SavedSeeds read(Dynamic<?> root) {
        // Converts the whole Dynamic to NBT, then applies the same strict checks as the
        // CompoundTag overload.
        Tag value = root.convert(NbtOps.INSTANCE).getValue();
        if (!(value instanceof CompoundTag compound)) {
            throw malformed("level.dat root must be a compound");
        }
        return read(compound);
    }

    public static void write(CompoundTag root, Map<ResourceLocation, Long> current) {
        // Malformed stored seeds make write throw before the root is touched.
        LinkedHashMap<ResourceLocation, Long> merged = new LinkedHashMap<>(read(root).values());
        // On the same id, current wins: with stored a=1 and current a=2, 2 is written. Unlike
        // provenance, an empty result still writes an empty list.
        merged.putAll(current);
        ListTag seeds = new ListTag();
        merged.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(ResourceLocation::toString)))
                .forEach(entry -> {
                    CompoundTag saved = new CompoundTag();
                    saved.putString(ID_KEY, entry.getKey().toString());
                    saved.putLong(SEED_KEY, entry.getValue());
                    seeds.add(saved);
                });
        // Reusing the existing compound keeps the Owned list beside the seeds.
        CompoundTag provenance = root.contains(SaveDimensionProvenance.TAG_KEY, Tag.TAG_COMPOUND)
                ? root.getCompound(SaveDimensionProvenance.TAG_KEY)
                : new CompoundTag();
        provenance.put(SEEDS_KEY, seeds);
        root.put(SaveDimensionProvenance.TAG_KEY, provenance);
    }

    private static IllegalArgumentException malformed(String message) {
        return new IllegalArgumentException("Malformed " + SaveDimensionProvenance.TAG_KEY + " " + SEEDS_KEY + ": " + message);
    }

    public record SavedSeeds(boolean present, Map<ResourceLocation, Long> values) {
    }
}
