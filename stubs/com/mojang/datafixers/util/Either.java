// Stand-in for DataFixerUpper's Either: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.datafixers.util;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * In this stub one final class holds both sides behind a flag and has few methods, unlike
 * DataFixerUpper, whose Either is abstract with Left and Right subclasses.
 */
public final class Either<L, R> implements App<Either.Mu<R>, L> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(Objects.requireNonNull(value), null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, Objects.requireNonNull(value), false);
    }

    public Optional<L> left() {
        return isLeft ? Optional.of(left) : Optional.empty();
    }

    public Optional<R> right() {
        return isLeft ? Optional.empty() : Optional.of(right);
    }

    public <C> C map(Function<? super L, ? extends C> leftMapper, Function<? super R, ? extends C> rightMapper) {
        return isLeft ? leftMapper.apply(left) : rightMapper.apply(right);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Either<?, ?> other && isLeft == other.isLeft
                && Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isLeft, left, right);
    }

    @Override
    public String toString() {
        return isLeft ? "Left[" + left + "]" : "Right[" + right + "]";
    }

    public static final class Mu<R> implements K1 {
    }
}
