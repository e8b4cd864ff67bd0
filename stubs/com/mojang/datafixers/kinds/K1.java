// Stand-in for DataFixerUpper's K1 (type-constructor marker): a small working replacement for the mod's tests and example (no game logic).
package com.mojang.datafixers.kinds;

public interface K1 {
}
