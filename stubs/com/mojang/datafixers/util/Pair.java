// Stand-in for DataFixerUpper's Pair: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.datafixers.util;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import java.util.Objects;

/**
 * This stub has only construction, getters and value equality, unlike DataFixerUpper's Pair, which
 * also has mapping and swapping methods.
 */
public class Pair<F, S> implements App<Pair.Mu<S>, F> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Pair<?, ?> other && Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }

    public static final class Mu<S> implements K1 {
    }
}
