// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.PackResources: a small working replacement (no game logic).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface PackResources extends AutoCloseable {
    String packId();

    PackLocationInfo location();

    /** Opens a file at the pack root (e.g. "pack.mcmeta"); null when absent. */
    @Nullable
    InputStream getRootResource(String... path) throws IOException;

    Set<String> getNamespaces(PackType type);

    /** Reports every file under {@code <type>/<namespace>/<path>/} as (id "namespace:path/...", file). */
    void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, Path> output);

    @Override
    default void close() {
    }
}
