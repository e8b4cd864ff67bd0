/*
 * Loads the datapack gate list from the mod's TOML file, or falls back to the built-in list.
 * loadOrDefaults reads the file and passes the parsed root to parse, which turns each [[gate]]
 * table into a DatapackGate through parseGate and its two helpers. The validation at every step
 * throws, and loadOrDefaults catches any such failure, so one bad gate makes the whole file fall
 * back to defaults rather than keeping the good gates.
 */
package io.github.ellerix.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * The datapack gates declared by {@code ellerix/datapack_gates.toml} (see
 * {@link DatapackGate}).
 *
 * <p>The file is read with {@link TomlParser} directly.</p>
 *
 * @param gates every gate, in file order
 */
public record DatapackGateConfig(List<DatapackGate> gates) {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The single file this class reads, under the mod's configuration directory. */
    private static final String FILE_NAME = "datapack_gates.toml";

    /** The TOML array-of-tables key every gate is declared under. */
    private static final String GATE_KEY = "gate";

    public DatapackGateConfig {
        // List.copyOf keeps later changes to the caller's list from reaching the record, and it
        // throws on null elements.
        gates = List.copyOf(gates);
        // The set is used only to find duplicates: add returns false on a repeat, so ids a, b, a
        // fail on the third gate.
        Set<String> seen = new LinkedHashSet<>();
        for (DatapackGate gate : gates) {
            if (!seen.add(gate.id())) {
                throw new IllegalArgumentException("Duplicate datapack gate id '" + gate.id() + "'");
            }
        }
    }

    /**
     * The built-in gates used when the file is absent or cannot be read.
     */
    public static DatapackGateConfig defaults() {
        return new DatapackGateConfig(List.of(
                new DatapackGate("vanilla_end",
                        "vanilla_end_overlay",
                        "Worldgen Router vanilla End restore",
                        true,
                        List.of("nullscape"),
                        DatapackGate.Force.UNSET)));
    }

    /**
     * Reads the gates from {@code configDir/ellerix/datapack_gates.toml}, or returns the
     * built-in defaults when the file is absent.
     *
     * <p>A file that cannot be read or parsed is logged and the built-in defaults are used instead.</p>
     *
     * @param configDir the platform's configuration directory
     */
    public static DatapackGateConfig loadOrDefaults(Path configDir) {
        Path file = configDir.resolve("ellerix").resolve(FILE_NAME);
        // A directory or other non-regular path at this location also counts as absent.
        if (!Files.isRegularFile(file)) {
            return defaults();
        }
        // RuntimeException is caught alongside IOException so that parse errors and the
        // constructor's duplicate-id check also end in the defaults.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            DatapackGateConfig parsed = parse(new TomlParser().parse(reader));
            LOGGER.info("ellerix: loaded {} datapack gate(s) from {}",
                    parsed.gates().size(), file.toAbsolutePath().normalize());
            return parsed;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("ellerix: could not read {}; using the built-in datapack gates", file, e);
            return defaults();
        }
    }

    /** Parses a whole datapack-gates TOML document from an already parsed root. */
    static DatapackGateConfig parse(UnmodifiableConfig root) {
        Object raw = root.get(GATE_KEY);
        // A readable file with no gate key gives an empty list, not the defaults, so such a file
        // turns off the built-in gate.
        if (raw == null) {
            return new DatapackGateConfig(List.of());
        }
        // A single [gate] table is not parsed as a List, so only the [[gate]] array form is
        // accepted.
        if (!(raw instanceof List<?> entries)) {
            throw new IllegalArgumentException("datapack_gates.toml must declare gates as [[gate]] tables");
        }
        List<DatapackGate> gates = new ArrayList<>();
        for (Object entry : entries) {
            if (!(entry instanceof UnmodifiableConfig table)) {
                throw new IllegalArgumentException("datapack_gates.toml has a [[gate]] entry that is not a table");
            }
            gates.add(parseGate(table));
        }
        return new DatapackGateConfig(gates);
    }

    private static DatapackGate parseGate(UnmodifiableConfig table) {
        String id = requireString(table, "id");
        String pack = requireString(table, "pack");

        // An absent force key keeps UNSET, and a present one must be a string that fromConfigKey
        // recognises, since it returns null for unknown keys.
        Object rawForce = table.get("force");
        DatapackGate.Force force = DatapackGate.Force.UNSET;
        if (rawForce != null) {
            if (!(rawForce instanceof String value)) {
                throw new IllegalArgumentException("Gate '" + id + "' has an invalid 'force' value");
            }
            force = DatapackGate.Force.fromConfigKey(value);
            if (force == null) {
                throw new IllegalArgumentException("Gate '" + id + "' has an unknown force '"
                        + value + "'; expected on or off");
            }
        }

        Object rawEnabled = table.get("enabled");
        // Only the type is checked here; at construction an absent enabled key counts as true.
        if (rawEnabled != null && !(rawEnabled instanceof Boolean)) {
            throw new IllegalArgumentException("Gate '" + id + "' has an invalid 'enabled' value");
        }

        Object rawDescription = table.get("description");
        // A missing or non-string description falls back quietly, so id vanilla_end becomes
        // "Worldgen Router vanilla_end".
        String description = rawDescription instanceof String text
                ? text : "Worldgen Router " + id;

        return new DatapackGate(id, pack, description,
                rawEnabled == null || (Boolean) rawEnabled,
                readStringList(table, "require_mods", id),
                force);
    }

    private static String requireString(UnmodifiableConfig table, String key) {
        Object value = table.get(key);
        // A blank value such as "  " is rejected the same way as a missing key.
        if (value instanceof String text && !text.isBlank()) {
            return text;
        }
        throw new IllegalArgumentException("A [[gate]] entry is missing a required '" + key + "' value");
    }

    private static List<String> readStringList(UnmodifiableConfig table, String key, String gateId) {
        Object raw = table.get(key);
        // An absent key means no required mods; present entries keep file order, and duplicates
        // and blank strings are not filtered.
        if (raw == null) {
            return List.of();
        }
        if (!(raw instanceof List<?> list)) {
            throw new IllegalArgumentException(
                    "Gate '" + gateId + "' " + key + " must be an array of strings");
        }
        List<String> values = new ArrayList<>();
        for (Object element : list) {
            if (!(element instanceof String value)) {
                throw new IllegalArgumentException(
                        "Gate '" + gateId + "' " + key + " must contain only strings, found " + element);
            }
            values.add(value);
        }
        return values;
    }
}
