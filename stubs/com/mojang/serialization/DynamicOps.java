// Stand-in for DataFixerUpper's DynamicOps: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.serialization;

import java.util.Map;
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
}
