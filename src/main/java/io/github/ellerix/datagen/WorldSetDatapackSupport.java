/*
 * Shared helpers for the datagen providers. They load the bundled router config, map a world set
 * to an ellerix-namespaced id, and turn its member dimension keys into id strings in the order the
 * world set returns them.
 */
package io.github.ellerix.datagen;

import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.config.RouterConfigLoader;
import io.github.ellerix.profile.WorldSet;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class WorldSetDatapackSupport {
    private WorldSetDatapackSupport() {
    }

    public static RouterConfig loadConfig() {
        return RouterConfigLoader.loadBundledDefault();
    }

    public static ResourceLocation id(WorldSet worldSet) {
        return ResourceLocation.fromNamespaceAndPath("ellerix", worldSet.id());
    }

    public static List<String> memberDimensions(WorldSet worldSet) {
        return worldSet.dimensions().stream()
                .map(key -> key.location().toString())
                .toList();
    }
}
