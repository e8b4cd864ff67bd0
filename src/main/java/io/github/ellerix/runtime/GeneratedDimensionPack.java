/*
 * Rebuilds a generated server-data pack on disk from a list of dimension declarations. `write`
 * first plans every output: a `pack.mcmeta` plus one level-stem JSON per declaration at
 * `data/<namespace>/dimension/<path>.json`. Planning checks each path and throws
 * `IllegalArgumentException` on a bad one. Only after the whole plan passes is the old tree
 * deleted and the planned files written, so a rejected declaration leaves the previous output
 * untouched.
 */
package io.github.ellerix.runtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.github.ellerix.config.DimensionDeclaration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Writes the builtin pack generated from the resolved dimension list.
 *
 * <p>The tree is deleted and rewritten on every call rather than diffed, so it cannot carry a stale
 * declaration.</p>
 */
public final class GeneratedDimensionPack {
    private static final int PACK_FORMAT = 48;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private GeneratedDimensionPack() {
    }

    /**
     * @param packRoot pack root to write into (deleted and rebuilt)
     * @param declarations the resolved dimensions
     * @throws IOException if the tree cannot be written
     */
    public static void write(Path packRoot, List<DimensionDeclaration> declarations) throws IOException {
        // The root is made absolute and normalized so every later `startsWith` containment check
        // compares paths of the same form.
        Path normalizedPackRoot = Objects.requireNonNull(packRoot, "packRoot").toAbsolutePath().normalize();
        // Reject unsafe or duplicate output paths before deleting any prior output.
        List<PlannedOutput> outputs = planOutputs(normalizedPackRoot,
                Objects.requireNonNull(declarations, "declarations"));
        // If deletion or writing fails partway, the `IOException` propagates and the tree may be
        // left partly written.
        deleteRecursively(normalizedPackRoot);
        Files.createDirectories(normalizedPackRoot);
        for (PlannedOutput output : outputs) {
            // Parents are created per file because a path such as `a/b` in an id puts the JSON at
            // `dimension/a/b.json`, one directory deeper.
            Files.createDirectories(output.file().getParent());
            writeJson(output.file(), output.json());
        }
    }

    /** Validate and normalize every output file before the generated pack's prior contents are removed. */
    private static List<PlannedOutput> planOutputs(
            Path packRoot, List<DimensionDeclaration> declarations) {
        List<PlannedOutput> outputs = new ArrayList<>();
        // This collects every planned file, so two declarations resolving to the same normalized
        // target are caught before anything is deleted.
        Set<Path> targets = new HashSet<>();

        Path packMetadata = packRoot.resolve("pack.mcmeta").normalize();
        requireContained(packRoot, packMetadata, "pack metadata");
        outputs.add(new PlannedOutput(packMetadata, packMcmeta()));
        targets.add(packMetadata);

        Path dataRoot = packRoot.resolve("data").normalize();
        requireContained(packRoot, dataRoot, "data directory");
        for (DimensionDeclaration declaration : declarations) {
            Objects.requireNonNull(declaration, "declaration");
            // Both id parts are split into segments before being used as directories, so no
            // segment can step outside or collapse its parent.
            requireSafeResourceSegments(declaration.id().getNamespace(), "namespace", declaration);
            requireSafeResourceSegments(declaration.id().getPath(), "path", declaration);
            Path dimensionRoot = dataRoot.resolve(declaration.id().getNamespace()).resolve("dimension")
                    .normalize();
            requireContained(dataRoot, dimensionRoot, "dimension namespace '" + declaration.id().getNamespace()
                    + "'");
            Path target = dimensionRoot.resolve(declaration.id().getPath() + ".json").normalize();
            requireContained(dimensionRoot, target, "dimension '" + declaration.id() + "'");
            // A `false` return from `Set.add` means an earlier output already claimed this file,
            // for example two declarations with the same id.
            if (!targets.add(target)) {
                throw new IllegalArgumentException("Duplicate generated dimension target '" + target + "'");
            }
            outputs.add(new PlannedOutput(target, declaration.toLevelStemJson()));
        }
        return List.copyOf(outputs);
    }

    private static void requireSafeResourceSegments(String value, String component,
            DimensionDeclaration declaration) {
        // The `-1` limit keeps trailing empty strings, so `a/` splits to `a` and an empty segment
        // and is rejected, just like `a//b`.
        for (String segment : value.split("/", -1)) {
            if (segment.isEmpty() || ".".equals(segment) || "..".equals(segment)) {
                throw new IllegalArgumentException("Unsafe " + component + " in generated dimension '"
                        + declaration.id() + "'");
            }
        }
    }

    private static void requireContained(Path root, Path candidate, String description) {
        // The candidate must lie strictly beneath the root; a candidate equal to the root fails
        // too.
        if (!candidate.equals(root) && candidate.startsWith(root)) {
            return;
        }
        throw new IllegalArgumentException("Unsafe generated " + description + " path '" + candidate
                + "' is not beneath '" + root + "'");
    }

    private static JsonObject packMcmeta() {
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", PACK_FORMAT);
        pack.addProperty("description", "Worldgen Router dimensions generated from dimensions.toml -- overwritten on every start");

        JsonObject root = new JsonObject();
        root.add("pack", pack);
        return root;
    }

    private static void writeJson(Path file, JsonObject json) throws IOException {
        // `Files.writeString` creates the file or truncates an existing one.
        Files.writeString(file, GSON.toJson(json), StandardCharsets.UTF_8);
    }

    private record PlannedOutput(Path file, JsonObject json) {
    }

    private static void deleteRecursively(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse ordering visits children before their parent directory, so each directory is
            // already empty when its turn to be deleted comes.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(path);
            }
        }
    }
}
