// Stand-in for DataFixerUpper's OptionalDynamic: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.serialization;

import java.util.Optional;
import java.util.stream.Stream;

public final class OptionalDynamic<T> extends DynamicLike<T> {
    private final DataResult<Dynamic<T>> delegate;

    public OptionalDynamic(DynamicOps<T> ops, DataResult<Dynamic<T>> delegate) {
        super(ops);
        this.delegate = delegate;
    }

    public DataResult<Dynamic<T>> get() {
        return delegate;
    }

    public Optional<Dynamic<T>> result() {
        return delegate.result();
    }

    @Override
    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, delegate.flatMap(dynamic -> dynamic.get(key).get()));
    }

    @Override
    public DataResult<Number> asNumber() {
        return delegate.flatMap(Dynamic::asNumber);
    }

    @Override
    public DataResult<String> asString() {
        return delegate.flatMap(Dynamic::asString);
    }

    @Override
    public DataResult<Stream<Dynamic<T>>> asStreamOpt() {
        return delegate.flatMap(Dynamic::asStreamOpt);
    }
}
