/*
 * Builds three constant level keys once, at class load. A single helper creates each of them in
 * the dimension registry from a fixed path, so every key shares the same namespace handling.
 */
package io.github.ellerix.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Level keys for the combined dimensions, in the ellerix namespace.
 */
public final class DimensionKeys {
    public static final ResourceKey<Level> ALL_OVERWORLD = dimension("all_overworld");
    public static final ResourceKey<Level> ALL_NETHER = dimension("all_nether");
    public static final ResourceKey<Level> ALL_END = dimension("all_end");

    private DimensionKeys() {
    }

    private static ResourceKey<Level> dimension(String path) {
        return ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("ellerix", path)
        );
    }
}
