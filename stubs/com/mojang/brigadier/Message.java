// Stand-in for brigadier's Message: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
