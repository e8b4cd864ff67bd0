// Stand-in for DataFixerUpper's Applicative: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.datafixers.kinds;

import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    <A> App<F, A> point(A value);

    <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> value);

    interface Mu extends K1 {
    }
}
