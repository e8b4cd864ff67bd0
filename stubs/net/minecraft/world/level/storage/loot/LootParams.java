// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.LootParams: a small working replacement (no game logic).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

public class LootParams {
    private final ServerLevel level;

    public LootParams(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }
}
