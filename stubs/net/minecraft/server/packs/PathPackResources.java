// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.PathPackResources: a small working replacement (no game logic).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;

public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    public Path getRoot() {
        return root;
    }

    @Override
    public String packId() {
        return location.id();
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    /**
     * Returns the opened stream itself, where the game's PathPackResources returns an IoSupplier
     * that opens the file only when it is called.
     */
    @Override
    @Nullable
    public InputStream getRootResource(String... path) throws IOException {
        Path file = root.resolve(String.join("/", path));
        return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        Path dir = root.resolve(type.getDirectory());
        if (!Files.isDirectory(dir)) {
            return namespaces;
        }
        // A listing failure is thrown here as UncheckedIOException, where the game logs the error
        // and still returns the set.
        try (Stream<Path> entries = Files.list(dir)) {
            entries.filter(Files::isDirectory).map(p -> p.getFileName().toString())
                    .filter(ns -> ResourceLocation.tryBuild(ns, "x") != null).forEach(namespaces::add);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return namespaces;
    }

    @Override
    public void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, Path> output) {
        Path nsRoot = root.resolve(type.getDirectory()).resolve(namespace);
        Path dir = nsRoot.resolve(path);
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            String relative = nsRoot.relativize(file).toString().replace('\\', '/');
            ResourceLocation id = ResourceLocation.tryBuild(namespace, relative);
            if (id != null) {
                output.accept(id, file);
            }
        }
    }

    public static class PathResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path content;

        public PathResourcesSupplier(Path content) {
            this.content = content;
        }

        @Override
        public PackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(location, content);
        }
    }
}
