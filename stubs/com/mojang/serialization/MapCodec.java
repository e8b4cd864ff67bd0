// Stand-in for DataFixerUpper's MapCodec (a value holder; no real encoding/decoding): a small working replacement for the mod's tests and example (no game logic).
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
