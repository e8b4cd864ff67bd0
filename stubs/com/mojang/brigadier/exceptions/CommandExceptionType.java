// Stand-in for brigadier's CommandExceptionType: a small working replacement for the mod's tests and example (no game logic).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
