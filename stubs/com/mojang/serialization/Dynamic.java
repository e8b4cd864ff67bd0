// Stand-in for DataFixerUpper's Dynamic: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.serialization;

import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

public class Dynamic<T> extends DynamicLike<T> {
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        super(ops);
        this.value = value == null ? ops.empty() : value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, ops.get(value, key).map(child -> new Dynamic<>(ops, child)));
    }

    @Override
    public DataResult<Number> asNumber() {
        return ops.getNumberValue(value);
    }

    @Override
    public DataResult<String> asString() {
        return ops.getStringValue(value);
    }

    @Override
    public DataResult<Stream<Dynamic<T>>> asStreamOpt() {
        return ops.getStream(value).map(stream -> stream.map(element -> new Dynamic<>(ops, element)));
    }

    /** This value without {@code key}. */
    public Dynamic<T> remove(String key) {
        return new Dynamic<>(ops, ops.remove(value, key));
    }

    /** This value with the child under {@code key} replaced by {@code function}'s result; unchanged when there is none. */
    public Dynamic<T> update(String key, Function<Dynamic<?>, Dynamic<?>> function) {
        return new Dynamic<>(ops, ops.update(value, key,
                child -> function.apply(new Dynamic<>(ops, child)).convert(ops).getValue()));
    }

    @SuppressWarnings("unchecked")
    public <R> Dynamic<R> convert(DynamicOps<R> outOps) {
        if (Objects.equals(ops, outOps)) {
            return (Dynamic<R>) this;
        }
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Dynamic<?> other && ops.equals(other.ops) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ops, value);
    }

    @Override
    public String toString() {
        return "Dynamic[" + value + "]";
    }
}
