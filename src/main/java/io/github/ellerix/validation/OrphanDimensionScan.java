package io.github.ellerix.validation;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Finds on-disk dimension data that no loaded dimension accounts for, and turns it into
 * startup warnings.
 *
 * <p>It is a diagnostic: it logs warnings and returns, and it never fails startup.
 */
public final class OrphanDimensionScan {

    /**
     * Every warning, including a failed scan, goes to this logger and never escapes as an
     * exception.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Vanilla dimensions, which are never reported as orphaned. */
    private static final Set<ResourceLocation> VANILLA = Set.of(
            ResourceLocation.withDefaultNamespace("overworld"),
            ResourceLocation.withDefaultNamespace("the_nether"),
            ResourceLocation.withDefaultNamespace("the_end")
    );

    /**
     * Router dimensions with a known built-in template, so the warning can offer a
     * declaration that restores them.
     */
    private static final Map<ResourceLocation, String> LEGACY_TEMPLATES = Map.of(
            ResourceLocation.parse("ellerix:all_overworld"), "overworld",
            ResourceLocation.parse("ellerix:all_nether"), "nether",
            ResourceLocation.parse("ellerix:all_end"), "end"
    );

    private OrphanDimensionScan() {
    }

    /**
     * The on-disk dimensions that are neither loaded nor one of the vanilla dimensions,
     * each as a warning. Kept separate from the filesystem walk.
     */
    public static List<String> warnings(Set<ResourceLocation> loaded, Collection<ResourceLocation> onDisk) {
        List<String> warnings = new ArrayList<>();
        for (ResourceLocation id : onDisk) {
            // Duplicates in onDisk yield duplicate warnings; the list from listSaveDimensions
            // never repeats an id.
            if (!loaded.contains(id) && !VANILLA.contains(id)) {
                warnings.add(warningFor(id));
            }
        }
        // The result is immutable and keeps onDisk's order.
        return List.copyOf(warnings);
    }

    /**
     * The dimensions that have saved data under {@code saveRoot/dimensions/<namespace>/<path...>/},
     * inferred from region, entity and POI {@code .mca} files and {@code data/*.dat} files.
     * Returns an empty list if the directory is missing or cannot be read.
     */
    public static List<ResourceLocation> listSaveDimensions(Path saveRoot) {
        try {
            Path dimensions = saveRoot.resolve("dimensions");
            // A dimensions directory that is a symbolic link counts as absent, so the scan returns
            // an empty list.
            if (!Files.isDirectory(dimensions, LinkOption.NOFOLLOW_LINKS)) {
                return List.of();
            }
            // Sorted by string form and deduplicated, so a dimension marked by region, entity, POI
            // and data files is reported once, in a stable order.
            Set<ResourceLocation> found = new TreeSet<>(Comparator.comparing(ResourceLocation::toString));

            try (Stream<Path> namespaceEntries = Files.list(dimensions)) {
                for (Path namespaceRoot : namespaceEntries.toList()) {
                    // Loose files directly under dimensions/ are skipped; only directories name a
                    // namespace.
                    if (!Files.isDirectory(namespaceRoot, LinkOption.NOFOLLOW_LINKS)) {
                        continue;
                    }
                    // Files.walk does not follow symbolic links here, and its stream is closed
                    // before the next namespace is walked.
                    try (Stream<Path> entries = Files.walk(namespaceRoot)) {
                        entries.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                                .map(path -> dimensionForMarker(namespaceRoot, path))
                                .filter(Objects::nonNull)
                                .forEach(found::add);
                    }
                }
            }
            return List.copyOf(found);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("ellerix: could not inspect saved dimension data; orphan diagnostic skipped", e);
            return List.of();
        }
    }

    /**
     * Scans the save and logs one warning per orphaned dimension. Any runtime failure is
     * logged and swallowed so that startup continues.
     */
    public static void logWarnings(Set<ResourceLocation> loaded, Supplier<Path> saveRootSupplier) {
        try {
            // The save root is resolved inside the try, so a failing supplier is also logged
            // instead of aborting startup.
            warnings(loaded, listSaveDimensions(saveRootSupplier.get()))
                    .forEach(warning -> LOGGER.warn("ellerix: {}", warning));
        } catch (RuntimeException e) {
            LOGGER.warn("ellerix: could not run the orphaned-dimension diagnostic; server startup will continue", e);
        }
    }

    /**
     * Maps one file under a namespace's save root to the dimension it represents, or
     * {@code null} for other files. Only the file's parent directory is consulted:
     * {@code region/}, {@code entities/} and {@code poi/} with {@code .mca} files, and
     * {@code data/} with {@code .dat} files.
     */
    private static ResourceLocation dimensionForMarker(Path namespaceRoot, Path file) {
        Path relative = namespaceRoot.relativize(file);
        if (relative.getNameCount() < 3) {
            // Needs <dimension path>/<marker dir>/<file>: at least one path component
            // each for the dimension, the marker directory, and the file.
            return null;
        }
        // For example, relative "sky/deep/region/r.0.0.mca" has 4 names, so markerIndex is 2, the
        // marker is "region" and the dimension path is "sky/deep".
        int markerIndex = relative.getNameCount() - 2;
        String markerDirectory = relative.getName(markerIndex).toString();
        String fileName = relative.getFileName().toString();
        boolean regionData = ("region".equals(markerDirectory) || "entities".equals(markerDirectory)
                || "poi".equals(markerDirectory)) && fileName.endsWith(".mca");
        boolean savedData = "data".equals(markerDirectory) && fileName.endsWith(".dat");

        if (!regionData && !savedData) {
            return null;
        }
        // The parts are joined with '/' whatever the platform separator is, so the id is the same
        // on every OS.
        String dimensionPath = StreamSupport.stream(relative.subpath(0, markerIndex).spliterator(), false)
                .map(Path::toString)
                .collect(Collectors.joining("/"));
        // tryBuild returns null for a namespace or path that is not a legal resource location, and
        // the nonNull filter then drops that file.
        return ResourceLocation.tryBuild(namespaceRoot.getFileName().toString(), dimensionPath);
    }

    private static String warningFor(ResourceLocation id) {
        String preamble = "the save contains data for '" + id + "', which no loaded dimension accounts for."
                + " Its chunks are intact, but the dimension will not load.";
        // For example, "othermod:sky" gives the header [dimensions."sky"] plus namespace =
        // "othermod"; ellerix ids get no namespace line.
        String table = "\n  [dimensions." + tomlString(id.getPath()) + "]\n"
                + ("ellerix".equals(id.getNamespace()) ? "" : "  namespace = " + tomlString(id.getNamespace()) + "\n");
        String legacyTemplate = LEGACY_TEMPLATES.get(id);
        if (legacyTemplate != null) {
            // Only the end template gets the Nullscape note; the other templates get an empty one.
            String nullscapeNote = "end".equals(legacyTemplate)
                    ? " If this all_end formerly used Nullscape, the end template restores vanilla End terrain instead. Use generator_file with docs/examples/generators/nullscape_end.json to preserve Nullscape terrain."
                    : "";
            return preamble + nullscapeNote + " To restore it, add to dimensions.toml:" + table
                    + "  template = " + tomlString(legacyTemplate);
        }
        return preamble + " Its generator and dimension type cannot be inferred from saved data; restore the original datapack, or choose the correct template or generator_file (and dimension_type when required). A dimensions.toml declaration starts:" + table
                + "  # Add the correct template, or generator_file plus dimension_type, after checking\n"
                + "  # the original datapack or pack documentation.";
    }

    /** Quotes a value as a TOML basic string, escaping quotes, backslashes and control characters. */
    private static String tomlString(String value) {
        // The capacity covers the two quotes; escapes may still grow the builder.
        StringBuilder escaped = new StringBuilder(value.length() + 2).append('"');
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            switch (character) {
                case '"' -> escaped.append("\\\"");
                case '\\' -> escaped.append("\\\\");
                case '\b' -> escaped.append("\\b");
                case '\f' -> escaped.append("\\f");
                case '\n' -> escaped.append("\\n");
                case '\r' -> escaped.append("\\r");
                case '\t' -> escaped.append("\\t");
                default -> {
                    if (character < 0x20 || character == 0x7F) {
                        escaped.append(String.format("\\u%04X", (int) character));
                    } else {
                        escaped.append(character);
                    }
                }
            }
        }
        return escaped.append('"').toString();
    }
}
