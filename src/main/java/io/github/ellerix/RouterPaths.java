package io.github.ellerix;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Where this mod reads from and writes to.
 *
 * <p>{@code world_sets.toml} is the rule the pack author writes and lives under the
 * config directory; {@code generated}, {@code generated-resource-index.json} and
 * {@code validation-report.json} are what the mod writes and live under the game
 * directory. These names appear in pack-author-facing messages.
 */
public final class RouterPaths {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String WORLD_SETS_FILE = "world_sets.toml";
    /**
     * Read only by the migration below; nothing else opens a file by this name.
     */
    private static final String LEGACY_WORLD_SETS_FILE = "profiles.toml";

    private static final String DIMENSION_HISTORY = "dimension-history.json";
    private static final String GENERATED_PACK = "generated";
    private static final String RESOURCE_INDEX = "generated-resource-index.json";
    private static final String VALIDATION_REPORT = "validation-report.json";

    private RouterPaths() {}

    /** Rules the pack author edits. */
    public static Path config(final Path configDir) {
        return configDir.resolve(ElleRix.MOD_ID);
    }

    /**
     * Example: a config directory "config" gives "config/ellerix/world_sets.toml".
     */
    public static Path worldSetsFile(final Path configDir) {
        return config(configDir).resolve(WORLD_SETS_FILE);
    }

    /** Things this mod wrote. */
    public static Path data(final Path gameDir) {
        // Same mod id as config(), but under the game directory, so written state stays apart from
        // the author's rules.
        return gameDir.resolve(ElleRix.MOD_ID);
    }

    /** The overlay datapack this mod wrote. */
    public static Path generatedPack(final Path gameDir) {
        return data(gameDir).resolve(GENERATED_PACK);
    }

    /**
     * Every dimension this installation has assigned an id to.
     *
     * <p>An installation's state, not the pack author's configuration.
     */
    public static Path dimensionHistory(final Path gameDir) {
        return data(gameDir).resolve(DIMENSION_HISTORY);
    }

    /** Report of problems found while validating the rules. */
    public static Path validationReport(final Path gameDir) {
        return data(gameDir).resolve(VALIDATION_REPORT);
    }

    /** Index of the resources the generated pack covers. */
    public static Path resourceIndex(final Path gameDir) {
        return data(gameDir).resolve(RESOURCE_INDEX);
    }

    /**
     * Move an older installation's files to where this one reads them.
     *
     * <p>Failures are logged, never thrown.
     */
    public static void migrateFromConfigDir(final Path configDir, final Path gameDir) {
        try {
            final Path legacyRoot = config(configDir);
            // Without the mod's config directory there is no older installation to migrate.
            if (!Files.isDirectory(legacyRoot)) {
                return;
            }

            final var legacyRules = legacyRoot.resolve(LEGACY_WORLD_SETS_FILE);
            final var rules = legacyRoot.resolve(WORLD_SETS_FILE);
            // Renames only when the new name is free, so an existing world_sets.toml is never
            // overwritten; if both exist, the legacy file stays as it is.
            if (Files.isRegularFile(legacyRules) && !Files.exists(rules)) {
                Files.move(legacyRules, rules, StandardCopyOption.ATOMIC_MOVE);
                LOGGER.info("ellerix: renamed {} to {}; the schema calls them world sets everywhere else, and the filename was the last place the old word survived",
                        LEGACY_WORLD_SETS_FILE, WORLD_SETS_FILE);
            }

            // The dimension history moves from the config tree to the data tree.
            final var target = dimensionHistory(gameDir);
            final var legacyHistory = legacyRoot.resolve(DIMENSION_HISTORY);
            // Same rule: a history already in the data tree wins and the legacy copy is left
            // alone.
            if (Files.isRegularFile(legacyHistory) && !Files.exists(target)) {
                // Files.move does not create parent directories, and the data directory may not
                // exist yet.
                Files.createDirectories(target.getParent());
                // This crosses from the config tree to the game tree; if they sit on different
                // file stores the atomic move throws, and the catch below leaves the history where
                // it was.
                Files.move(legacyHistory, target, StandardCopyOption.ATOMIC_MOVE);
                LOGGER.info("ellerix: moved {} out of the config directory to {}; it is installation state rather than something to edit, and a modpack should not ship it",
                        DIMENSION_HISTORY, target.toAbsolutePath().normalize());
            }

            // Old generated files are only reported, not deleted.
            final var leftovers = new ArrayList<String>();
            for (final String name : List.of(GENERATED_PACK, RESOURCE_INDEX, VALIDATION_REPORT)) {
                // Existence alone counts: the generated pack is a directory, the other two are
                // files.
                if (Files.exists(legacyRoot.resolve(name))) {
                    leftovers.add(name);
                }
            }
            if (!leftovers.isEmpty()) {
                LOGGER.info("ellerix: {} in {} are no longer read -- this mod now writes them to {}. They are safe to delete.",
                        String.join(", ", leftovers), legacyRoot.toAbsolutePath().normalize(),
                        data(gameDir).toAbsolutePath().normalize());
            }
        } catch (final Exception | LinkageError e) {
            // Nothing was moved, so the files are still in their old place.
            LOGGER.warn("ellerix: could not migrate an older installation's files. Nothing is lost, they are all still where they were, but this session may not find them: rules are read from {} and retirement history from {}",
                    WORLD_SETS_FILE, DIMENSION_HISTORY, e);
        }
    }
}
