// Stand-in for DataFixerUpper's App (a boxed F<A>): a small working replacement for the mod's tests and example (no game logic).
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
