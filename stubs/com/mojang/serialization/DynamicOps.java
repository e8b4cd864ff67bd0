// Stand-in for DataFixerUpper's DynamicOps: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The value under {@code key}; an error result when the input is not a map or has no such key. */
    DataResult<T> get(T input, String key);

    <U> U convertTo(DynamicOps<U> outOps, T input);

    T createString(String value);

    T createNumeric(Number value);

    T createList(Stream<T> values);

    T createMap(Map<T, T> map);

    /** {@code map} with {@code key} set to {@code value}; an error result when {@code map} is not a map (or empty). */
    DataResult<T> mergeToMap(T map, T key, T value);

    /** {@code input} without {@code key}; {@code input} itself when it is not a map or has no such key. */
    T remove(T input, String key);

    default T set(T input, String key, T value) {
        return mergeToMap(input, createString(key), value).result().orElse(input);
    }

    /** {@code input} with the value under {@code key} replaced by {@code function}'s; unchanged when there is none. */
    default T update(T input, String key, Function<T, T> function) {
        return get(input, key).map(value -> set(input, key, function.apply(value))).result().orElse(input);
    }
}
