// Stand-in for Minecraft 1.21.1's NbtOps: a small working DynamicOps over the stand-in NBT tags (no game logic).
package net.minecraft.nbt;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    /** The empty value (vanilla's end tag). */
    private static final Tag END = new Tag() {
        @Override
        public byte getId() {
            return TAG_END;
        }

        @Override
        public Tag copy() {
            return this;
        }

        @Override
        public String toString() {
            return "END";
        }
    };

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return END;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag numeric ? DataResult.success(numeric.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        // Wrapped elements of a mixed list, compounds holding one "" key, come back still wrapped,
        // while vanilla unwraps them to the inner value.
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream());
        }
        if (input instanceof IntArrayTag array) {
            return DataResult.success(IntStream.of(array.getAsIntArray()).mapToObj(IntTag::valueOf));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Tag> get(Tag input, String key) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        Tag value = compound.get(key);
        return value != null ? DataResult.success(value) : DataResult.error(() -> "No key " + key + " in " + input);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) {
            return (U) input;
        }
        if (input instanceof NumericTag numeric) {
            return outOps.createNumeric(numeric.getAsNumber());
        }
        if (input instanceof StringTag string) {
            return outOps.createString(string.getAsString());
        }
        if (input instanceof CompoundTag compound) {
            Map<U, U> map = new LinkedHashMap<>();
            compound.getAllKeys().forEach(key -> map.put(outOps.createString(key), convertTo(outOps, compound.get(key))));
            return outOps.createMap(map);
        }
        if (input instanceof ListTag || input instanceof IntArrayTag) {
            return outOps.createList(getStream(input).result().orElseThrow().map(element -> convertTo(outOps, element)));
        }
        return outOps.empty();
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createNumeric(Number value) {
        // Vanilla turns every Number into a DoubleTag here; this stub keeps bytes, ints (shorts
        // become ints) and longs, and stores any other exact whole number as a long, so a
        // BigInteger 5 gives LongTag 5 and a BigDecimal 2.5 gives DoubleTag 2.5.
        if (value instanceof Byte b) {
            return ByteTag.valueOf(b);
        }
        if (value instanceof Integer || value instanceof Short) {
            return IntTag.valueOf(value.intValue());
        }
        if (value instanceof Long l) {
            return LongTag.valueOf(l);
        }
        if (!(value instanceof Double) && !(value instanceof Float)) {
            try {
                return LongTag.valueOf(new BigDecimal(value.toString()).longValueExact());
            } catch (ArithmeticException | NumberFormatException e) {
                // not an exact long: stored as a double below
            }
        }
        return DoubleTag.valueOf(value.doubleValue());
    }

    /** Mixed element types are wrapped in compounds under the key "", as vanilla does for heterogeneous lists. */
    @Override
    public Tag createList(Stream<Tag> values) {
        // Always builds a ListTag, while vanilla makes a byte, int or long array tag when every
        // element is of that one type; a compound that already holds only the key "" is not
        // wrapped again here, as vanilla does.
        List<Tag> elements = values.collect(Collectors.toList());
        boolean mixed = elements.stream().map(Tag::getId).distinct().count() > 1;
        ListTag list = new ListTag();
        for (Tag element : elements) {
            if (mixed && !(element instanceof CompoundTag)) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", element);
                element = wrapper;
            }
            list.add(element);
        }
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach((key, value) -> compound.put(key.getAsString(), value));
        return compound;
    }

    /** A new compound holding the map's entries (not copied) and the new one. */
    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && map != END) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map);
        }
        if (!(key instanceof StringTag name)) {
            return DataResult.error(() -> "key is not a string: " + key);
        }
        CompoundTag merged = new CompoundTag();
        if (map instanceof CompoundTag compound) {
            compound.getAllKeys().forEach(existing -> merged.put(existing, compound.get(existing)));
        }
        merged.put(name.getAsString(), value);
        return DataResult.success(merged);
    }

    /** A new compound without the key; the input itself when it is not a compound or lacks the key. */
    @Override
    public Tag remove(Tag input, String key) {
        if (!(input instanceof CompoundTag compound) || !compound.contains(key)) {
            return input;
        }
        CompoundTag removed = new CompoundTag();
        compound.getAllKeys().stream().filter(existing -> !existing.equals(key))
                .forEach(existing -> removed.put(existing, compound.get(existing)));
        return removed;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
