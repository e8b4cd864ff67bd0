// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.PrimaryLevelData: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldOptions;

public class PrimaryLevelData implements ServerLevelData {
    private final WorldOptions worldOptions;

    public PrimaryLevelData(WorldOptions worldOptions) {
        this.worldOptions = worldOptions;
    }

    public WorldOptions worldGenOptions() {
        return worldOptions;
    }
}
