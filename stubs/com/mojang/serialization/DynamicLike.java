// Stand-in for DataFixerUpper's DynamicLike: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.serialization;

import java.util.stream.Stream;

public abstract class DynamicLike<T> {
    protected final DynamicOps<T> ops;

    protected DynamicLike(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public abstract OptionalDynamic<T> get(String key);

    public abstract DataResult<Number> asNumber();

    public abstract DataResult<String> asString();

    public abstract DataResult<Stream<Dynamic<T>>> asStreamOpt();
}
