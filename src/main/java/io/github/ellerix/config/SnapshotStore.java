/*
 * Turns an allow_snapshot name into a parsed PackSnapshot, paired with a source label that every
 * parse error quotes. resolve checks the name, reads the JSON file under snapshotsDir if it
 * exists, and otherwise reads the same file name from the jar's bundled prefix. If neither exists,
 * it throws ConfigLoadException. Bad content also raises ConfigLoadException, while failed reads
 * raise UncheckedIOException.
 */
package io.github.ellerix.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Resolves a world set's {@code allow_snapshot = "<name>"} reference to a {@link PackSnapshot}:
 * the operator-approved set of namespaces and the pack version they were approved for.
 *
 * <p>Snapshots are files, not {@code world_sets.toml} tables, so the category-scoped-key rejection
 * does not reach their keys -- {@link #parse} is therefore strict about {@code namespaces} and
 * {@code pack_version}.
 *
 * <p><strong>Lookup order is externally overridable, then bundled.</strong> A file at
 * {@code <config>/ellerix/snapshots/<name>.json} wins over the copy shipped in the jar
 * under {@code /defaultconfigs/ellerix/snapshots/<name>.json}; the bundled copy makes the
 * shipped references resolvable out-of-the-box.
 */
public final class SnapshotStore {
    /**
     * The leading slash makes Class.getResourceAsStream look from the classpath root instead of
     * from this class's package.
     */
    private static final String BUNDLED_PREFIX = "/defaultconfigs/ellerix/snapshots/";

    private final Path snapshotsDir;

    public SnapshotStore(Path configDir) {
        // Snapshots live under `<configDir>/ellerix/snapshots`.
        this.snapshotsDir = Objects.requireNonNull(configDir, "configDir").resolve("ellerix").resolve("snapshots");
    }

    /** The operator-override directory, searched before the bundled snapshots. */
    public Path snapshotsDir() {
        return snapshotsDir;
    }

    /**
     * Example: for name "pack-a" with no file on disk, the result comes from
     * "/defaultconfigs/ellerix/snapshots/pack-a.json" and its source is "jar:" plus that path.
     */
    public ResolvedSnapshot resolve(String worldSetId, String name) {
        // Checking the name before building any path keeps values like "a/b" or "../x" from
        // resolving outside snapshotsDir.
        requireSafeName(worldSetId, name);
        Path onDisk = snapshotsDir.resolve(name + ".json");
        // A directory or a missing file both fail this test, so both fall through to the bundled
        // copy.
        if (Files.isRegularFile(onDisk)) {
            String source = onDisk.toAbsolutePath().normalize().toString();
            try (Reader reader = Files.newBufferedReader(onDisk, StandardCharsets.UTF_8)) {
                return new ResolvedSnapshot(parse(name, reader, source), source);
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to read pack snapshot " + onDisk, e);
            }
        }
        String resource = BUNDLED_PREFIX + name + ".json";
        // A missing resource gives a null stream; try-with-resources skips closing null, and the
        // method goes on to the not-found error.
        try (InputStream in = SnapshotStore.class.getResourceAsStream(resource)) {
            if (in != null) {
                String source = "jar:" + resource;
                return new ResolvedSnapshot(
                        parse(name, new InputStreamReader(in, StandardCharsets.UTF_8), source), source);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read bundled pack snapshot " + resource, e);
        }
        // Reached only when neither source exists, so the message names the exact on-disk file to
        // create.
        throw new RouterConfigLoader.ConfigLoadException("World set '" + worldSetId
                + "' references pack snapshot '" + name + "', which was not found. Searched "
                + snapshotsDir.toAbsolutePath().normalize() + " and the snapshots bundled in the jar."
                + " Create " + onDisk.toAbsolutePath().normalize()
                + " or correct allow_snapshot.");
    }

    private void requireSafeName(String worldSetId, String name) {
        // Any name containing "..", even "pack..v2", is rejected along with forward and back
        // slashes.
        if (name == null || name.isBlank() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            throw new RouterConfigLoader.ConfigLoadException("World set '" + worldSetId
                    + "' has an invalid allow_snapshot name '" + name
                    + "'; use a plain file name without a path, e.g. allow_snapshot = \"my-pack-1.0\"");
        }
    }

    private static PackSnapshot parse(String name, Reader reader, String source) {
        JsonObject json;
        try {
            JsonElement root = JsonParser.parseReader(reader);
            // A valid JSON root that is not an object, such as an array, is rejected here. The
            // catch below handles only syntax errors, so this exception passes through it.
            if (!root.isJsonObject()) {
                throw new RouterConfigLoader.ConfigLoadException(source + " is not a JSON object");
            }
            json = root.getAsJsonObject();
        } catch (JsonSyntaxException e) {
            throw new RouterConfigLoader.ConfigLoadException(source + " is not valid JSON: " + e.getMessage(), e);
        }
        // pack_version and namespaces are required, while manifest_sha256 falls back to an empty
        // string.
        return new PackSnapshot(
                name,
                requireString(json, "pack_version", source),
                optionalString(json, "manifest_sha256"),
                readNamespaces(json, source));
    }

    private static String requireString(JsonObject json, String key, String source) {
        JsonElement value = json.get(key);
        // JSON null is not a primitive and is rejected. A number is accepted as its text, so 1.2
        // reads as "1.2".
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isBlank()) {
            throw new RouterConfigLoader.ConfigLoadException(source + " is missing a required '" + key + "' value");
        }
        return value.getAsString();
    }

    /** Absent, JSON null, or non-primitive all read as "not recorded". */
    private static String optionalString(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // Unlike requireString, a blank string is returned as it is.
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static Set<String> readNamespaces(JsonObject json, String source) {
        JsonElement raw = json.get("namespaces");
        if (raw == null || !raw.isJsonArray()) {
            throw new RouterConfigLoader.ConfigLoadException(source + " is missing a required 'namespaces' array");
        }
        // A LinkedHashSet keeps file order and drops repeats: ["a","b","a"] gives {a, b}. An empty
        // array gives an empty set, which is accepted.
        Set<String> namespaces = new LinkedHashSet<>();
        for (JsonElement element : raw.getAsJsonArray()) {
            // Only the primitive check applies, so numbers and booleans enter as their text form.
            if (!element.isJsonPrimitive()) {
                throw new RouterConfigLoader.ConfigLoadException(source + " has a non-string entry in 'namespaces'");
            }
            namespaces.add(element.getAsString());
        }
        return namespaces;
    }
}
