package io.github.ellerix.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import io.github.ellerix.RouterPaths;
import io.github.ellerix.profile.BaseDimension;
import io.github.ellerix.profile.EnforcementPolicy;
import io.github.ellerix.profile.PortalPolicy;
import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.rules.DefaultDecision;
import io.github.ellerix.rules.RuleSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

/**
 * Loads "world sets" from a single {@code world_sets.toml} in the router's
 * config directory. Each world set names its overworld dimension and optional
 * nether and end dimensions, a rule set, a portal policy, an enforcement policy,
 * and (optionally) compat module tables.
 *
 * <p>If {@code world_sets.toml} is absent it is seeded from a bundled starter
 * profile (see {@link ConfigBootstrap}).
 */
public final class RouterConfigLoader {

    /**
     * Absolute classpath path: the leading slash makes the lookup independent of this class's
     * package.
     */
    private static final String BUNDLED_DEFAULT_RESOURCE =
        "/defaultconfigs/ellerix/world_sets.toml";
    private static final String WORLD_SETS_KEY = "world_sets";
    private static final String EXTENDS_KEY = "extends";
    private static final String DEFAULT_KEY = "default";
    private static final String ALLOW_NAMESPACES_KEY = "allow_namespaces";
    private static final String ALLOW_SNAPSHOT_KEY = "allow_snapshot";
    private static final String ENFORCEMENT_KEY = "enforcement";
    private static final String HUNGER_MODE_KEY = "hunger_mode";
    private static final String PORTAL_KEY = "portal";
    private static final String ROUTE_NETHER_KEY = "route_nether";
    private static final String EXACT_RETURN_KEY = "exact_return";
    private static final String END_EXIT_POLICY_KEY = "end_exit_policy";
    private static final String COMPAT_KEY = "compat";
    private static final String OVERRIDE_KEY = "override";

    private RouterConfigLoader() {}

    /**
     * Reads {@code world_sets.toml} from the given config directory and parses it,
     * adding the namespaces of every {@code allow_snapshot} source to the allow list.
     * When no {@code world_sets.toml} exists yet, it is seeded from the bundled starter
     * before loading. This convenience has no datapack world sets; use
     * {@link #loadFromConfigDirOrDefault(Path, Map)} when datapacks contribute world sets.
     */
    public static RouterConfig loadFromConfigDirOrDefault(Path configDir) {
        return loadFromConfigDirOrDefault(configDir, Map.of());
    }

    /**
     * Same as {@link #loadFromConfigDirOrDefault(Path)}, but merges the file's world sets
     * over the supplied datapack world-set tables.
     *
     * @param configDir the config directory to read (and seed on first launch).
     * @param datapackWorldSets the {@code world_sets.toml}-shaped tables contributed
     *     by datapacks, keyed by world set name.
     */
    public static RouterConfig loadFromConfigDirOrDefault(
        Path configDir, Map<String, UnmodifiableConfig> datapackWorldSets
    ) {
        // Seeding runs first, so the regular-file check below only fails when there was no file
        // and the starter could not be written.
        ConfigBootstrap.ensureConfigFiles(configDir);

        Path file = RouterPaths.worldSetsFile(configDir);
        if (!Files.isRegularFile(file)) {
            throw new ConfigLoadException(
                "No world_sets.toml at " + file.toAbsolutePath().normalize()
                    + " and the bundled starter could not be written."
                    + " Check the config directory's permissions.");
        }

        // File-level warnings are collected before the world sets are parsed.
        List<String> warnings = LegacyKeyRejection.fileLevelWarnings(configDir);
        // The file is parsed before fromToml, so syntax errors get the table-header hint and a BOM
        // is stripped. The in-memory load path does neither.
        return fromToml(parseOrExplain(file), new SnapshotStore(configDir), warnings, datapackWorldSets);
    }

    /**
     * The config as the start and a reload build it: the file's world sets merged over those the
     * datapacks in {@code resources} declare, then the datapacks' biome rule overlays. The
     * datapack warnings come first in the returned warnings.
     */
    public static RouterConfig loadFromConfigDirAndDatapacks(Path configDir, ResourceManager resources) {
        List<String> warnings = new ArrayList<>();
        RouterConfig config = loadFromConfigDirOrDefault(configDir, DatapackWorldSets.load(resources, warnings));
        warnings.addAll(config.warnings());
        // The combined warnings carry into the rebuilt config, so the overlay merge does not drop them.
        return new RouterConfig(DatapackRuleOverlay.merge(config.worldSets(), resources), warnings);
    }

    /** Parses the profile, adding a hint for a common authoring mistake to the parser's error. */
    private static UnmodifiableConfig parseOrExplain(Path file) {
        String text;
        try {
            text = Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException ioException) {
            throw new UncheckedIOException("Failed to read worldgen router config at " + file, ioException);
        }
        // Strip a leading UTF-8 byte-order mark before parsing.
        if (!text.isEmpty() && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        try {
            return new TomlParser().parse(text);
        } catch (RuntimeException parseError) {
            throw new ConfigLoadException(
                "Could not parse " + file.toAbsolutePath().normalize() + ": " + parseError.getMessage()
                    + tomlHint(text), parseError);
        }
    }

    /**
     * Rejects legacy and unknown keys in a world set and in its portal, enforcement
     * and rule category tables.
     */
    private static void checkKeys(String id, UnmodifiableConfig table) {
        LegacyKeyRejection.check(id, table);
        LegacyKeyRejection.rejectMembers(id, table);
        LegacyKeyRejection.rejectUnknownKeys("World set '" + id + "'", table, ConfigKeys.WORLD_SET_KEYS);
        if (table.get(PORTAL_KEY) instanceof UnmodifiableConfig portalTable) {
            LegacyKeyRejection.rejectUnknownKeys(
                "World set '" + id + "' portal", portalTable, ConfigKeys.PORTAL_KEYS);
        }
        if (table.get(ENFORCEMENT_KEY) instanceof UnmodifiableConfig enforcementTable) {
            LegacyKeyRejection.rejectUnknownKeys(
                "World set '" + id + "' enforcement", enforcementTable, ConfigKeys.ENFORCEMENT_KEYS);
        }
        if (table.get("rules") instanceof UnmodifiableConfig rulesTable) {
            for (UnmodifiableConfig.Entry category : rulesTable.entrySet()) {
                if (category.getValue() instanceof UnmodifiableConfig categoryTable) {
                    LegacyKeyRejection.rejectUnknownKeys(
                        "World set '" + id + "' rules." + category.getKey(), categoryTable,
                        ConfigKeys.CATEGORY_KEYS);
                }
            }
        }
    }

    private static String tomlHint(String text) {
        // "\\R" matches \n, \r\n and \r. The -1 limit keeps trailing empty lines, so the 1-based
        // line numbers in the hint match the file.
        String[] lines = text.split("\\R", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("[")) {
                int close = line.startsWith("[[") ? line.indexOf("]]") + 1 : line.indexOf(']');
                String rest = line.substring(close + 1).trim();
                // Text other than a comment after the closing bracket(s) means a key shares the
                // header's line. For example, "[portal] route_nether = true" is reported as
                // "[portal]" and "route_nether = true" on separate lines.
                if (close > 0 && !rest.isEmpty() && !rest.startsWith("#")) {
                    return "\nLine " + (i + 1) + " puts a table header and a key on one line:\n  " + line
                        + "\nTOML needs them on separate lines:\n  " + line.substring(0, close + 1)
                        + "\n  " + rest;
                }
            }
        }
        // An empty hint leaves the parser's message unchanged.
        return "";
    }

    /**
     * Structural validation: bootstraps the config, parses the file, resolves every
     * theme and checks each world set's keys, without resolving snapshots.
     */
    public static void preflight(Path configDir) {
        ConfigBootstrap.ensureConfigFiles(configDir);

        Path file = RouterPaths.worldSetsFile(configDir);
        // Unlike loading, preflight returns quietly when no file exists. It also ignores a missing
        // or non-table [world_sets], merges no datapack world sets and resolves no snapshots.
        if (!Files.isRegularFile(file)) {
            return;
        }
        UnmodifiableConfig root = parseOrExplain(file);
        if (root.get(WORLD_SETS_KEY) instanceof UnmodifiableConfig worldSetsTable) {
            ThemeTable themes = ThemeTable.of(root);
            for (UnmodifiableConfig.Entry entry : worldSetsTable.entrySet()) {
                if (entry.getValue() instanceof UnmodifiableConfig table) {
                    // Keys are checked after the theme is merged in, so keys a theme supplies are
                    // validated too.
                    checkKeys(entry.getKey(), applyTheme(entry.getKey(), table, themes));
                }
            }
        }
    }

    /**
     * Parses the given TOML text with no datapack world sets.
     */
    public static RouterConfig load(String tomlText, SnapshotStore snapshots) {
        return load(tomlText, snapshots, Map.of());
    }

    /**
     * Parses the given TOML text, resolving {@code allow_snapshot} sources against the
     * supplied {@link SnapshotStore} and merging the text's world sets over the supplied
     * datapack world-set tables.
     *
     * @param tomlText the raw {@code world_sets.toml} text.
     * @param snapshots the store used to resolve {@code allow_snapshot} sources.
     * @param datapackWorldSets the {@code world_sets.toml}-shaped tables contributed
     *     by datapacks, keyed by world set name.
     */
    public static RouterConfig load(
        String tomlText, SnapshotStore snapshots, Map<String, UnmodifiableConfig> datapackWorldSets
    ) {
        // Parse errors here propagate as TomlParser throws them; they are not wrapped in
        // ConfigLoadException.
        return fromToml(new TomlParser().parse(tomlText), snapshots, List.of(), datapackWorldSets);
    }

    /**
     * Parses the bundled default starter config, resolving snapshots against an empty path
     * and with no datapack world sets.
     */
    public static RouterConfig loadBundledDefault() {
        try (InputStream in = RouterConfigLoader.class.getResourceAsStream(BUNDLED_DEFAULT_RESOURCE)) {
            // getResourceAsStream returns null for a missing resource, and try-with-resources
            // accepts a null resource, so this check runs before any close.
            if (in == null) {
                throw new ConfigLoadException(
                    "Bundled starter profile not found on the classpath: " + BUNDLED_DEFAULT_RESOURCE);
            }
            return fromToml(
                new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)),
                new SnapshotStore(Path.of("")), List.of(), Map.of());
        } catch (IOException ioException) {
            throw new UncheckedIOException("Failed to read bundled starter profile", ioException);
        }
    }

    private static RouterConfig fromToml(
        UnmodifiableConfig root, SnapshotStore snapshots, List<String> fileLevelWarnings,
        Map<String, UnmodifiableConfig> datapackWorldSets
    ) {
        Object rawWorldSets = root.get(WORLD_SETS_KEY);
        // A missing table and a table of the wrong type get separate messages.
        if (rawWorldSets == null) {
            throw new ConfigLoadException("world_sets.toml is missing the required [world_sets] table");
        }
        if (!(rawWorldSets instanceof UnmodifiableConfig worldSetsTable)) {
            throw new ConfigLoadException("world_sets.toml's 'world_sets' must be a table of world sets");
        }
        ThemeTable themes = ThemeTable.of(root);
        List<String> warnings = new ArrayList<>(fileLevelWarnings);
        // Datapack world sets go in first. A file entry with the same id replaces the value but
        // keeps the datapack entry's position in insertion order. File-only ids are appended in
        // file order. Datapack-only sets pass through unmerged.
        Map<String, UnmodifiableConfig> tables = new LinkedHashMap<>(datapackWorldSets);
        for (UnmodifiableConfig.Entry entry : worldSetsTable.entrySet()) {
            String id = entry.getKey();
            Object rawTable = entry.getValue();
            if (!(rawTable instanceof UnmodifiableConfig table)) {
                throw new ConfigLoadException(
                    "World set '" + id + "' must be a table (e.g. [world_sets." + id + "])");
            }
            // The theme is applied before merging, so the file's table (theme plus its own fields)
            // is what overlays the datapack table.
            UnmodifiableConfig configTable = applyTheme(id, table, themes);
            UnmodifiableConfig datapackTable = datapackWorldSets.get(id);
            if (datapackTable == null) {
                // With no datapack table of the same id, the table goes through withoutOverride
                // before parsing.
                tables.put(id, ThemeTable.withoutOverride(configTable));
                continue;
            }
            // Only a Boolean true counts as override; the string "true" does not suppress this
            // warning.
            if (!Boolean.TRUE.equals(configTable.get(OVERRIDE_KEY))
                && ThemeTable.declaresAnyRuleList(datapackTable)) {
                warnings.add("world set '" + id + "': a datapack contributed allow/deny entries that"
                    + " world_sets.toml extended rather than replaced. Add "
                    + OVERRIDE_KEY + " = true under [world_sets." + id + "] to use only the lists written here.");
            }
            tables.put(id, ThemeTable.mergeOverDatapack(
                datapackTable, configTable, "World set '" + id + "'"));
        }
        List<WorldSet> worldSets = new ArrayList<>();
        for (Map.Entry<String, UnmodifiableConfig> entry : tables.entrySet()) {
            worldSets.add(parseWorldSet(entry.getKey(), entry.getValue(), snapshots, warnings));
        }
        // This runs after the merge, so an empty [world_sets] table still loads when datapacks
        // contribute world sets.
        if (worldSets.isEmpty()) {
            throw new ConfigLoadException("world_sets.toml declares no world sets under [world_sets]");
        }
        try {
            // An IllegalArgumentException from RouterConfig is reported to the user as conflicting
            // world sets.
            return new RouterConfig(worldSets, warnings);
        } catch (IllegalArgumentException exception) {
            throw new ConfigLoadException(
                "world_sets.toml declares conflicting world sets: " + exception.getMessage(), exception);
        }
    }

    /**
     * Resolves a world set's {@code extends} theme reference (if any) by merging the
     * world set's own fields over the base theme.
     */
    private static UnmodifiableConfig applyTheme(String id, UnmodifiableConfig table, ThemeTable themes) {
        Object rawExtends = table.get(EXTENDS_KEY);
        if (rawExtends == null) {
            return table;
        }
        // 'extends' must name a single theme as a string. The world set's own fields take
        // precedence over the theme's.
        if (rawExtends instanceof String themeId) {
            UnmodifiableConfig theme = themes.resolve(themeId);
            return ThemeTable.merge(theme, table, "World set '" + id + "'");
        }
        throw new ConfigLoadException("World set '" + id + "' has an invalid 'extends' value");
    }

    private static WorldSet parseWorldSet(
        String id, UnmodifiableConfig table, SnapshotStore snapshots, List<String> warnings
    ) {
        // Keys are checked on the merged table, so keys from a theme or a datapack table are
        // rejected the same way as keys written in the file.
        checkKeys(id, table);
        Map<BaseDimension, ResourceKey<Level>> dimensions = requireDimensions(id, table);

        DefaultDecision defaultDecision = readDefault(id, table);
        Optional<ResolvedSnapshot> snapshot = readSnapshot(id, table, snapshots);

        // Inline allow namespaces and the snapshot's namespaces form one allow list.
        Set<String> allowNamespaces = new LinkedHashSet<>(readNamespaces(id, table));
        snapshot.ifPresent(resolved -> allowNamespaces.addAll(resolved.snapshot().namespaces()));
        Set<String> denyNamespaces = readNamespaceList(id, table, "deny_namespaces");

        RuleSet rules = RuleSchema.parseRules(id, table, defaultDecision, allowNamespaces, denyNamespaces, warnings);

        return new WorldSet(
            id,
            dimensions.get(BaseDimension.OVERWORLD),
            Optional.ofNullable(dimensions.get(BaseDimension.NETHER)),
            Optional.ofNullable(dimensions.get(BaseDimension.END)),
            rules,
            snapshot,
            readPortalPolicy(id, table, PortalPolicy.genericDefaults()),
            readEnforcementPolicy(id, table),
            readCompatTables(id, table));
    }

    /** Reads an optional {@code [compat]} block: each module id maps to that module's table. */
    private static Map<String, UnmodifiableConfig> readCompatTables(String id, UnmodifiableConfig table) {
        Object rawCompat = table.get(COMPAT_KEY);
        if (rawCompat == null) {
            return Map.of();
        }
        if (!(rawCompat instanceof UnmodifiableConfig compat)) {
            throw new ConfigLoadException("World set '" + id + "' has an invalid [compat] table");
        }
        Map<String, UnmodifiableConfig> compatTables = new LinkedHashMap<>();
        for (UnmodifiableConfig.Entry entry : compat.entrySet()) {
            String moduleId = entry.getKey();
            Object rawModuleTable = entry.getValue();
            if (!(rawModuleTable instanceof UnmodifiableConfig moduleTable)) {
                throw new ConfigLoadException(
                    "World set '" + id + "' has an invalid [compat." + moduleId + "] table");
            }
            compatTables.put(moduleId, moduleTable);
        }
        return compatTables;
    }

    private static DefaultDecision readDefault(String id, UnmodifiableConfig table) {
        Object raw = table.get(DEFAULT_KEY);
        if (raw == null) {
            // An absent 'default' means DENY: anything not explicitly allowed is denied.
            return DefaultDecision.DENY;
        }
        if (raw instanceof String value) {
            DefaultDecision decision = DefaultDecision.fromConfigKey(value);
            // fromConfigKey signals an unknown value with null rather than an exception.
            if (decision == null) {
                throw new ConfigLoadException(
                    "World set '" + id + "' has an unknown default '" + value + "'; expected \"allow\" or \"deny\"");
            }
            return decision;
        }
        throw new ConfigLoadException("World set '" + id + "' has an invalid 'default' value");
    }

    private static Optional<ResolvedSnapshot> readSnapshot(
        String id, UnmodifiableConfig table, SnapshotStore snapshots
    ) {
        Object raw = table.get(ALLOW_SNAPSHOT_KEY);
        if (raw == null) {
            return Optional.empty();
        }
        // A blank name is rejected as invalid rather than treated as absent.
        if (raw instanceof String name && !name.isBlank()) {
            return Optional.of(snapshots.resolve(id, name));
        }
        throw new ConfigLoadException("World set '" + id + "' has an invalid 'allow_snapshot' value");
    }

    /**
     * Reads an optional {@code [enforcement]} table. An absent block (or absent
     * {@code hunger_mode}) yields the generic defaults; an unknown mode value is a
     * ConfigLoadException.
     */
    private static EnforcementPolicy readEnforcementPolicy(String id, UnmodifiableConfig table) {
        Object rawEnforcement = table.get(ENFORCEMENT_KEY);
        if (rawEnforcement == null) {
            return EnforcementPolicy.genericDefaults();
        }
        if (!(rawEnforcement instanceof UnmodifiableConfig enforcement)) {
            throw new ConfigLoadException("World set '" + id + "' has an invalid [enforcement] table");
        }
        Object raw = enforcement.get(HUNGER_MODE_KEY);
        // An [enforcement] table without hunger_mode gets the same generic defaults as no table at
        // all.
        if (raw == null) {
            return EnforcementPolicy.genericDefaults();
        }
        if (raw instanceof String value) {
            EnforcementPolicy.HungerMode mode = EnforcementPolicy.HungerMode.fromConfigKey(value);
            if (mode == null) {
                throw new ConfigLoadException(
                    "World set '" + id + "' has an unknown enforcement.hunger_mode '" + value
                        + "'; expected vanilla, no_saturation, or custom");
            }
            return new EnforcementPolicy(mode);
        }
        throw new ConfigLoadException("World set '" + id + "' has an invalid enforcement.hunger_mode value");
    }

    /**
     * Reads an optional {@code [portal]} table, overlaying any keys it sets onto
     * {@code defaults}. Missing keys inherit from {@code defaults}; an invalid
     * {@code end_exit_policy} or non-boolean flag is a {@link ConfigLoadException}.
     */
    private static PortalPolicy readPortalPolicy(String id, UnmodifiableConfig table, PortalPolicy defaults) {
        Object rawPortal = table.get(PORTAL_KEY);
        if (rawPortal == null) {
            return defaults;
        }
        if (!(rawPortal instanceof UnmodifiableConfig portal)) {
            throw new ConfigLoadException("World set '" + id + "' has an invalid [portal] table");
        }
        return new PortalPolicy(
            readBoolean(id, portal, ROUTE_NETHER_KEY, defaults.routeNether()),
            readBoolean(id, portal, EXACT_RETURN_KEY, defaults.exactReturn()),
            readEnum(
                id, portal, END_EXIT_POLICY_KEY, PortalPolicy.EndExitPolicy.class,
                defaults.endExitPolicy()));
    }

    private static <E extends Enum<E>> E readEnum(
        String id, UnmodifiableConfig table, String key, Class<E> type, E defaultValue
    ) {
        Object raw = table.get(key);
        if (raw == null) {
            return defaultValue;
        }
        if (raw instanceof String value) {
            try {
                // Matching ignores case: "foo_bar" becomes FOO_BAR. Locale.ROOT keeps upper-casing
                // independent of the system locale, e.g. the Turkish dotted i.
                return Enum.valueOf(type, value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                throw new ConfigLoadException(
                    "World set '" + id + "' has an unknown " + key + " value '" + value + "'", exception);
            }
        }
        throw new ConfigLoadException("World set '" + id + "' has an invalid " + key + " value");
    }

    private static boolean readBoolean(String id, UnmodifiableConfig table, String key, boolean defaultValue) {
        Object raw = table.get(key);
        if (raw == null) {
            return defaultValue;
        }
        // Only TOML booleans are accepted; "true" as a string is an invalid value.
        if (raw instanceof Boolean value) {
            return value;
        }
        throw new ConfigLoadException("World set '" + id + "' has an invalid " + key + " value");
    }

    private static Map<BaseDimension, ResourceKey<Level>> requireDimensions(String id, UnmodifiableConfig table) {
        Map<BaseDimension, ResourceKey<Level>> dimensions = new EnumMap<>(BaseDimension.class);
        // Overworld is required. Nether and end are optional and are read only when their key is
        // present.
        dimensions.put(BaseDimension.OVERWORLD, requireDimension(id, table, "overworld"));
        for (BaseDimension baseDimension : List.of(BaseDimension.NETHER, BaseDimension.END)) {
            // The key is the enum name lower-cased: NETHER becomes "nether", END becomes "end".
            String key = baseDimension.name().toLowerCase(Locale.ROOT);
            // A present but blank or non-string value still goes to requireDimension and fails as
            // missing.
            if (table.get(key) != null) {
                dimensions.put(baseDimension, requireDimension(id, table, key));
            }
        }
        return dimensions;
    }

    private static ResourceKey<Level> requireDimension(String id, UnmodifiableConfig table, String key) {
        String raw = requireString(id, table, key);
        // tryParse returns null instead of throwing for an id that is not a valid resource
        // location.
        ResourceLocation location = ResourceLocation.tryParse(raw);
        if (location == null) {
            throw new ConfigLoadException("World set '" + id + "' has an invalid '" + key + "' dimension id: '" + raw + "'");
        }
        return ResourceKey.create(Registries.DIMENSION, location);
    }

    private static Set<String> readNamespaces(String id, UnmodifiableConfig table) {
        return readNamespaceList(id, table, ALLOW_NAMESPACES_KEY);
    }

    private static Set<String> readNamespaceList(String id, UnmodifiableConfig table, String key) {
        // An absent key yields an empty set; a scalar where an array belongs is refused.
        Object declared = table.getOrElse(key, List.of());
        if (!(declared instanceof List<?> raw)) {
            throw new ConfigLoadException("World set '" + id + "' has an invalid '" + key + "' value; expected an array of namespaces");
        }
        Set<String> namespaces = new LinkedHashSet<>();
        for (Object value : raw) {
            // Non-string entries are stringified, e.g. 5 becomes "5". Duplicates collapse, keeping
            // first-seen order.
            String namespace = String.valueOf(value);
            // Each entry is checked before it is added, so one rejected entry fails the whole
            // list.
            LegacyKeyRejection.rejectTagEntry("World set '" + id + "'", key, namespace);
            namespaces.add(namespace);
        }
        return namespaces;
    }

    private static String requireString(String id, UnmodifiableConfig table, String key) {
        Object value = table.get(key);
        // A blank string counts as missing, the same as an absent key or a non-string value.
        if (value instanceof String str && !str.isBlank()) {
            return str;
        }
        throw new ConfigLoadException("World set '" + id + "' is missing a required '" + key + "' value");
    }

    /**
     * Thrown when {@code world_sets.toml} cannot be turned into a usable config —
     * a missing file, malformed TOML, a missing {@code [world_sets]}
     * table, a missing required value, an invalid enum/dimension, or conflicting
     * world sets. IO failures stay {@link UncheckedIOException}.
     */
    public static final class ConfigLoadException extends RuntimeException {
        public ConfigLoadException(String message) {
            super(message);
        }

        public ConfigLoadException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
