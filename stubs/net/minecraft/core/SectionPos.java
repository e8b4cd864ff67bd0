// Stand-in for Minecraft 1.21.1's SectionPos: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.core;

public class SectionPos extends Vec3i {
    SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }
}
