package io.github.ellerix.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * The result of parsing the {@code dimensions} table of {@code dimensions.toml}
 * beneath the given config directory. Every valid declared dimension is returned
 * in {@link #declarations}, and every skipped declaration is described in
 * {@link #problems}.
 *
 * <p>The {@link #readable} flag is deliberately distinct from merely containing
 * no declarations:
 * <ul>
 *   <li><b>Missing file</b> — {@link #readable} is {@code true} with no
 *       declarations.</li>
 *   <li><b>A fatal read or parse error</b> — {@link #readable} is
 *       {@code false}. Callers must treat an unreadable result as
 *       "change nothing".</li>
 *   <li><b>A well-formed file with per-dimension problems</b> (a bad template
 *       name, an unreadable {@code generator_file}, an out-of-range seed) —
 *       {@link #readable} is {@code true}, every non-problematic declaration is
 *       in {@link #declarations}, and the faulty ones are described in
 *       {@link #problems}.</li>
 * </ul>
 */
public record DimensionConfig(
        List<DimensionDeclaration> declarations,
        List<String> problems,
        boolean readable
) {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Config file name. */
    private static final String FILE_NAME = "dimensions.toml";

    /** Top-level TOML table declaring every dimension. */
    private static final String TABLE_KEY = "dimensions";

    /** Synthetic key proving a parsed entry came from its actual table header. */
    private static final String TABLE_HEADER_MARKER =
            "__ellerix_table_header_marker__";

    /** A decimal integer value, optionally followed by a comment. */
    private static final Pattern INTEGER_VALUE = Pattern.compile(
            "^\\s*([+-]?\\d+)\\s*(?:#.*)?$");

    /**
     * Both lists are copied so the record never shares them with callers, and List.copyOf also
     * rejects null elements. A repeated id throws, and inside loadOrEmpty that becomes an
     * unreadable result rather than a partial one.
     */
    public DimensionConfig {
        declarations = List.copyOf(declarations);
        problems = List.copyOf(problems);
        Set<ResourceLocation> ids = new HashSet<>();
        for (DimensionDeclaration declaration : declarations) {
            if (!ids.add(declaration.id())) {
                throw new IllegalArgumentException(
                        "Duplicate dimension declaration id '" + declaration.id() + "'"
                );
            }
        }
    }

    /** A parsed configuration that callers may reconcile. */
    public static DimensionConfig readable(
            List<DimensionDeclaration> declarations,
            List<String> problems
    ) {
        return new DimensionConfig(declarations, problems, true);
    }

    /** An unreadable configuration; callers must preserve the current state. */
    public static DimensionConfig unreadable(String problem) {
        return new DimensionConfig(List.of(), List.of(problem), false);
    }

    public static DimensionConfig empty() {
        return new DimensionConfig(List.of(), List.of(), true);
    }

    /**
     * Read and validate {@code dimensions.toml} beneath the {@code ellerix}
     * subdirectory of {@code configDir}, which is also the root for relative
     * {@code generator_file} values.
     */
    public static DimensionConfig loadOrEmpty(Path configDir) {
        // Declared outside the try so the warning can name the full path once it is known, and
        // falls back to the bare file name otherwise.
        Path file = null;
        try {
            Path root = configDir.resolve("ellerix")
                    .toAbsolutePath().normalize();
            file = root.resolve(FILE_NAME);
            // A missing file is not an error: it yields a readable, empty result, so callers
            // reconcile to no declarations.
            if (!Files.isRegularFile(file)) {
                return empty();
            }
            // The raw text is kept so the out-of-range scan below sees each integer literal
            // exactly as written, independently of how the TOML parser handles it.
            String contents = Files.readString(file, StandardCharsets.UTF_8);
            List<OutOfRangeSeedMetadata> outOfRange =
                    outOfRangeSeedMetadata(contents);
            try (Reader reader = new StringReader(contents)) {
                DimensionConfig parsed = parse(new TomlParser().parse(reader), root);
                if (!outOfRange.isEmpty()) {
                    // Entries are matched on the id path, which parseOne builds from the table
                    // name, so a dimension with an out-of-range seed is dropped whatever its
                    // namespace. A dimension that parse already skipped gets a second problem
                    // here.
                    List<DimensionDeclaration> declarations = parsed.declarations()
                            .stream()
                            .filter(declaration -> outOfRange.stream()
                                    .noneMatch(entry -> entry.dimension()
                                            .equals(declaration.id().getPath())))
                            .toList();
                    List<String> problems = new ArrayList<>(parsed.problems());
                    for (OutOfRangeSeedMetadata entry : outOfRange) {
                        problems.add("Dimension '" + entry.dimension() + "' was skipped: "
                                + "has out-of-range integer '" + entry.key()
                                + "' for dimension '" + entry.dimension() + "'");
                    }
                    parsed = readable(declarations, problems);
                }
                LOGGER.info("ellerix: declared {} dimension(s) in {}",
                        parsed.declarations().size(), file);
                return parsed;
            }
        } catch (IOException | RuntimeException e) {
            String source = file == null ? FILE_NAME : file.toString();
            LOGGER.warn("ellerix: could not read {}; leaving previously "
                    + "declared dimensions exactly as they are", source, e);
            return unreadable(FILE_NAME + " could not be read: " + problemMessage(e));
        }
    }

    /**
     * Parse the {@code dimensions} table into declarations, reading any
     * {@code generator_file} relative to {@code configRoot}.
     */
    static DimensionConfig parse(UnmodifiableConfig root, Path configRoot) {
        Object raw = root.get(TABLE_KEY);
        // A file with no dimensions table is treated like a missing file: readable and empty.
        if (raw == null) {
            return empty();
        }
        // A scalar under dimensions leaves nothing to salvage, so the whole file is unreadable,
        // while a single bad entry below only adds a problem.
        if (!(raw instanceof UnmodifiableConfig tables)) {
            return unreadable(FILE_NAME + " must declare dimensions as [" + TABLE_KEY
                    + ".<name>] tables");
        }
        List<DimensionDeclaration> declarations = new ArrayList<>();
        List<String> problems = new ArrayList<>();
        for (UnmodifiableConfig.Entry entry : tables.entrySet()) {
            String name = entry.getKey();
            Object rawTable = entry.getValue();
            if (!(rawTable instanceof UnmodifiableConfig table)) {
                problems.add("Dimension '" + name + "' must be a table (e.g. ["
                        + TABLE_KEY + "." + name + "])");
                continue;
            }
            // Each entry fails on its own, so one bad table never removes the others.
            try {
                declarations.add(parseOne(name, table, configRoot));
            } catch (RuntimeException e) {
                problems.add("Dimension '" + name + "' was skipped: "
                        + problemMessage(e));
            }
        }
        return readable(declarations, problems);
    }

    private static DimensionDeclaration parseOne(
            String name,
            UnmodifiableConfig table,
            Path configRoot
    ) {
        String namespace = string(table, "namespace", name);
        String resolvedNamespace = namespace == null ? "ellerix" : namespace;
        // '.' and '..' are refused as namespaces here, because isSafeOutputPath only checks the
        // table name.
        if (".".equals(resolvedNamespace) || "..".equals(resolvedNamespace)) {
            throw new IllegalArgumentException(
                    "has an unsafe namespace '" + resolvedNamespace + "'"
            );
        }
        // Checked before tryParse, so names such as '../x', 'a//b' or 'a/' are refused whatever
        // the resource location rules allow.
        if (!isSafeOutputPath(name)) {
            throw new IllegalArgumentException("has an unsafe resource path '" + name + "'");
        }
        ResourceLocation id = ResourceLocation.tryParse(resolvedNamespace + ":" + name);
        if (id == null) {
            throw new IllegalArgumentException("does not form a valid resource location");
        }
        // All optional fields are read before the exclusivity checks, so a wrongly typed seed or
        // template is reported first.
        String templateKey = string(table, "template", name);
        String generatorFile = string(table, "generator_file", name);
        Long seed = optionalLong(table, "seed", name);
        Long acceptSeedChangeFrom =
                optionalLong(table, "accept_seed_change_from", name);

        if (templateKey != null && generatorFile != null) {
            throw new IllegalArgumentException(
                    "sets both 'template' and 'generator_file'; it must set exactly one"
            );
        }
        if (templateKey == null && generatorFile == null) {
            throw new IllegalArgumentException(
                    "sets neither 'template' nor 'generator_file'; it must set exactly one"
            );
        }

        // dimension_type is validated even when a template is used, so an invalid value is never
        // silently replaced by the template default.
        ResourceLocation explicitType = null;
        String rawType = string(table, "dimension_type", name);
        if (rawType != null) {
            explicitType = ResourceLocation.tryParse(rawType);
            if (explicitType == null) {
                throw new IllegalArgumentException(
                        "has an invalid dimension_type '" + rawType + "'"
                );
            }
        }

        if (templateKey != null) {
            DimensionTemplate template = DimensionTemplate.fromConfigKey(templateKey);
            if (template == null) {
                throw new IllegalArgumentException(
                        "names unknown template '" + templateKey
                                + "'; expected overworld, nether, or end"
                );
            }
            return new DimensionDeclaration(id,
                    explicitType == null ? template.defaultDimensionType() : explicitType,
                    template.generator(), seed, acceptSeedChangeFrom);
        }

        if (explicitType == null) {
            throw new IllegalArgumentException(
                    "uses generator_file and must also set dimension_type; there is no template to take a default from"
            );
        }
        // The generator file is read last, so no file is touched for a declaration that already
        // failed another check.
        return new DimensionDeclaration(id, explicitType, readGenerator(name, generatorFile, configRoot),
                seed, acceptSeedChangeFrom);
    }

    /**
     * Rejects absolute paths and any empty, {@code .} or {@code ..} path segment.
     */
    private static boolean isSafeOutputPath(String path) {
        if (path.startsWith("/")) {
            return false;
        }
        // The -1 limit keeps trailing empty strings, so 'a/' and the empty name both fail on an
        // empty segment.
        for (String segment : path.split("/", -1)) {
            if (segment.isEmpty() || ".".equals(segment) || "..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Read one relative {@code generator_file}, requiring it to stay inside the
     * config directory (also after resolving links) and to be a JSON object.
     */
    private static JsonObject readGenerator(String name, String relative, Path configRoot) {
        Path normalizedRoot = configRoot.toAbsolutePath().normalize();
        Path file;
        try {
            // An absolute generator_file replaces the root when resolved, and normalize collapses
            // '..', so the startsWith check below catches both.
            file = normalizedRoot.resolve(relative).normalize();
        } catch (InvalidPathException e) {
            throw new IllegalArgumentException(
                    "has an invalid generator_file '" + relative + "': "
                            + problemMessage(e),
                    e
            );
        }
        // Path.startsWith compares whole name elements, so '/cfg/ellerix2/x' does not start
        // with '/cfg/ellerix'. This check is lexical only; links are handled below.
        if (!file.startsWith(normalizedRoot)) {
            throw new IllegalArgumentException("has a generator_file '" + relative
                    + "' that escapes the config directory");
        }
        if (!Files.isRegularFile(file)) {
            throw new IllegalArgumentException(
                    "names generator_file '" + relative + "', which does not exist"
            );
        }
        try {
            // Both sides are resolved to real paths, so a root that is itself reached through a
            // link still compares like for like.
            Path realRoot = normalizedRoot.toRealPath();
            Path realFile = file.toRealPath();
            if (!realFile.startsWith(realRoot)) {
                throw new IllegalArgumentException("has a generator_file '" + relative
                        + "' whose link target escapes the config directory");
            }
            // The resolved path is the one opened, so the file that was checked is the file that
            // is read.
            file = realFile;
        } catch (IOException e) {
            throw new IllegalArgumentException(
                    "could not resolve generator_file '" + relative + "': "
                            + problemMessage(e),
                    e
            );
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            // This exception is neither a JsonParseException nor an IOException, so it passes
            // through both catches with its own message.
            if (!parsed.isJsonObject()) {
                throw new IllegalArgumentException(
                        "has a generator_file '" + relative + "' that is not a JSON object"
                );
            }
            return parsed.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new IllegalArgumentException(
                    "could not parse generator_file '" + relative + "': "
                            + problemMessage(e),
                    e
            );
        } catch (IOException e) {
            throw new IllegalArgumentException(
                    "could not read generator_file '" + relative + "': "
                            + problemMessage(e),
                    e
            );
        }
    }

    /** A string {@code key}, or {@code null} if it is absent. */
    private static String string(UnmodifiableConfig table, String key, String name) {
        Object raw = table.get(key);
        if (raw == null) {
            return null;
        }
        if (!(raw instanceof String s)) {
            throw new IllegalArgumentException("has a non-string '" + key + "'");
        }
        return s;
    }

    /**
     * A whole-number value, or {@code null} if {@code key} is absent. A
     * {@link Long} or {@link Integer} is accepted; any other value is reported
     * as a problem.
     */
    private static Long optionalLong(UnmodifiableConfig table, String key, String dimension) {
        Object raw = table.get(key);
        if (raw == null) {
            return null;
        }
        if (raw instanceof Long value) {
            return value;
        }
        // An Integer is widened to long; any other number, such as a float, is rejected.
        if (raw instanceof Integer value) {
            return value.longValue();
        }
        throw new IllegalArgumentException("has non-integer '"
                + key + "' for dimension '" + dimension + "'");
    }

    /**
     * Scans the raw text for {@code seed} or {@code accept_seed_change_from}
     * integers that do not fit in a {@code long}, per dimension table.
     */
    private static List<OutOfRangeSeedMetadata> outOfRangeSeedMetadata(
            String contents
    ) {
        List<OutOfRangeSeedMetadata> invalid = new ArrayList<>();
        String dimension = null;
        for (String line : contents.split("\\R", -1)) {
            // Any header line resets the current dimension. A header that opens no dimension table
            // yields null, so keys under it are ignored until the next dimension header.
            if (line.stripLeading().startsWith("[")) {
                dimension = dimensionTableName(line);
                continue;
            }
            int separator = assignmentSeparator(line);
            // With no separator, metadataKey returns null, so the condition below only reaches
            // integer when it was built.
            String key = dimension == null ? null : metadataKey(line, separator);
            Matcher integer = separator < 0 ? null
                    : INTEGER_VALUE.matcher(line.substring(separator + 1));
            // Only plain decimal literals are checked. Example: 'seed = 9223372036854775808' is
            // one past Long.MAX_VALUE, so parseLong fails and the pair is recorded, while 'seed =
            // -9223372036854775808' parses and is kept.
            if (key != null && integer.matches()) {
                try {
                    Long.parseLong(integer.group(1));
                } catch (NumberFormatException e) {
                    invalid.add(new OutOfRangeSeedMetadata(dimension, key));
                }
            }
        }
        return invalid;
    }

    /** The dimension name a {@code [dimensions.<name>]} header opens, or {@code null}. */
    private static String dimensionTableName(String header) {
        // The header is parsed alone with a marker key so the TOML parser decodes quoted names.
        // The marker shows which table the header opened: for [dimensions.a.b] it lands in a.b,
        // the entry 'a' lacks it, and the result is null.
        try {
            UnmodifiableConfig parsed = new TomlParser().parse(new StringReader(
                    header + "\n" + TABLE_HEADER_MARKER + " = true\n"
            ));
            Object rawDimensions = parsed.get(TABLE_KEY);
            if (!(rawDimensions instanceof UnmodifiableConfig dimensions)) {
                return null;
            }
            for (UnmodifiableConfig.Entry entry : dimensions.entrySet()) {
                if (entry.getValue() instanceof UnmodifiableConfig table
                        && Boolean.TRUE.equals(table.get(TABLE_HEADER_MARKER))) {
                    return entry.getKey();
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    private static String metadataKey(String line, int separator) {
        if (separator < 0) {
            return null;
        }
        try {
            // Only the key part is parsed, with a dummy value, so a quoted "seed" is decoded. A
            // dotted key such as a.seed yields the key 'a' and is ignored.
            UnmodifiableConfig parsed = new TomlParser().parse(new StringReader(
                    line.substring(0, separator) + " = 0"
            ));
            if (parsed.entrySet().size() != 1) {
                return null;
            }
            String key = parsed.entrySet().iterator().next().getKey();
            return "seed".equals(key) || "accept_seed_change_from".equals(key)
                    ? key : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Locate a TOML key/value separator outside quoted strings, so that a string
     * key containing {@code =} is not split at the wrong place.
     */
    private static int assignmentSeparator(String line) {
        // Basic strings honour backslash escapes, while literal strings end at the next single
        // quote. Example: for "a=b" = 1 the first = is inside quotes, so the result is 6.
        char quote = 0;
        boolean escaped = false;
        for (int index = 0; index < line.length(); index++) {
            char character = line.charAt(index);
            if (quote == '"') {
                if (escaped) {
                    escaped = false;
                } else if (character == '\\') {
                    escaped = true;
                } else if (character == quote) {
                    quote = 0;
                }
                continue;
            }
            if (quote == '\'') {
                if (character == quote) {
                    quote = 0;
                }
                continue;
            }
            if (character == '"' || character == '\'') {
                quote = character;
            } else if (character == '=') {
                return index;
            }
        }
        return -1;
    }

    private record OutOfRangeSeedMetadata(String dimension, String key) {
    }

    /**
     * A human-readable reason for a reported problem: the exception's message, or
     * its class simple name when the message is {@code null} or blank.
     */
    private static String problemMessage(Throwable problem) {
        String message = problem.getMessage();
        return (message == null || message.isBlank()) ? problem.getClass().getSimpleName() : message;
    }
}
