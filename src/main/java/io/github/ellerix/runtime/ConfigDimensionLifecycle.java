package io.github.ellerix.runtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.github.ellerix.RouterPaths;
import io.github.ellerix.config.DimensionConfig;
import io.github.ellerix.config.DimensionDeclaration;
import io.github.ellerix.validation.AtomicDiagnosticWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Tracks which config dimensions are active this session and which ones this installation declared
 * before but no longer does (retired). The history of every declared id lives in
 * {@link RouterPaths#dimensionHistory(Path)} as {@code {"dimensions": ["ns:path", ...]}}.
 */
public final class ConfigDimensionLifecycle {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DIMENSIONS_KEY = "dimensions";

    /** Starts inactive; each publish swaps the whole snapshot in one volatile write. */
    private static volatile Snapshot current = Snapshot.INACTIVE;

    private ConfigDimensionLifecycle() {
    }

    /** Mark the lifecycle inactive: no active and no retired dimensions are known this session. */
    public static void publishUnreadable() {
        current = Snapshot.INACTIVE;
    }

    /**
     * Read the history and work out the active and retired ids, without writing or publishing
     * anything. An unreadable config changes nothing: its activation publishes the inactive state.
     *
     * @throws IOException when the history exists but cannot be read or parsed; forgetting it would
     *         lose every retirement it records
     */
    public static Prepared prepare(Path gameDir, DimensionConfig config) throws IOException {
        Path historyFile = RouterPaths.dimensionHistory(gameDir);
        if (!config.readable()) {
            return new Prepared(historyFile, null, null, null);
        }
        Set<ResourceLocation> history = readHistory(historyFile);
        Set<ResourceLocation> active = new LinkedHashSet<>();
        for (DimensionDeclaration declaration : config.declarations()) {
            active.add(declaration.id());
        }
        Set<ResourceLocation> retired = new LinkedHashSet<>(history);
        retired.removeAll(active);
        Set<ResourceLocation> updated = new LinkedHashSet<>(history);
        updated.addAll(active);
        // Only written when a new id appears, so an unchanged installation never rewrites the file.
        Set<ResourceLocation> toWrite = updated.equals(history) ? null : updated;
        return new Prepared(historyFile, Set.copyOf(active), Set.copyOf(retired), toWrite);
    }

    /** Ids declared by an earlier session and not by this one; empty while inactive. */
    public static Set<ResourceLocation> retired() {
        return current.retired();
    }

    /** Config dimension ids active this session; empty while inactive. */
    static Set<ResourceLocation> activeDimensions() {
        return current.active();
    }

    static boolean isActive() {
        return current.activated();
    }

    private static Set<ResourceLocation> readHistory(Path file) throws IOException {
        if (!Files.exists(file)) {
            return Set.of();
        }
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            if (!root.isJsonObject() || !root.getAsJsonObject().has(DIMENSIONS_KEY)
                    || !root.getAsJsonObject().get(DIMENSIONS_KEY).isJsonArray()) {
                throw new IOException("expected an object with a \"" + DIMENSIONS_KEY + "\" array");
            }
            Set<ResourceLocation> ids = new LinkedHashSet<>();
            for (JsonElement element : root.getAsJsonObject().getAsJsonArray(DIMENSIONS_KEY)) {
                ResourceLocation id = element.isJsonPrimitive() ? ResourceLocation.tryParse(element.getAsString()) : null;
                if (id == null) {
                    throw new IOException("not a dimension id: " + element);
                }
                ids.add(id);
            }
            return ids;
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new IOException("ellerix: the dimension history " + file.toAbsolutePath().normalize()
                    + " is unreadable (" + e.getMessage() + "); fix it or restore it from a backup, because"
                    + " deleting it forgets which dimensions were retired", e);
        }
    }

    private static String toJson(Set<ResourceLocation> ids) {
        JsonArray array = new JsonArray();
        // Sorted so the file content does not depend on declaration order.
        ids.stream().map(ResourceLocation::toString).sorted().forEach(array::add);
        JsonObject root = new JsonObject();
        root.add(DIMENSIONS_KEY, array);
        return GSON.toJson(root) + "\n";
    }

    /** A prepared activation; a null active set marks the unreadable case. */
    public static final class Prepared {
        private final Path historyFile;
        private final Set<ResourceLocation> active;
        private final Set<ResourceLocation> retired;
        private final Set<ResourceLocation> historyToWrite;

        private Prepared(Path historyFile, Set<ResourceLocation> active, Set<ResourceLocation> retired,
                Set<ResourceLocation> historyToWrite) {
            this.historyFile = historyFile;
            this.active = active;
            this.retired = retired;
            this.historyToWrite = historyToWrite;
        }

        /**
         * Persist the history, then publish the active snapshot. A failed write publishes nothing,
         * so the lifecycle stays inactive.
         */
        public void activate() throws IOException {
            if (active == null) {
                publishUnreadable();
                return;
            }
            if (historyToWrite != null) {
                AtomicDiagnosticWriter.write(historyFile, toJson(historyToWrite));
            }
            current = new Snapshot(active, retired, true);
        }
    }

    private record Snapshot(Set<ResourceLocation> active, Set<ResourceLocation> retired, boolean activated) {
        private static final Snapshot INACTIVE = new Snapshot(Set.of(), Set.of(), false);
    }
}
