// Stand-in for Minecraft 1.21.1's CommandSource: a small working replacement for the mod's tests and example (no game logic).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
