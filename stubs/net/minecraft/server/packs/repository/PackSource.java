// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.repository.PackSource: a small working replacement (no game logic).
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource DEFAULT = create(true);
    PackSource BUILT_IN = create(true);
    PackSource FEATURE = create(false);
    PackSource WORLD = create(true);
    PackSource SERVER = create(true);

    boolean shouldAddAutomatically();

    static PackSource create(boolean addAutomatically) {
        return () -> addAutomatically;
    }
}
