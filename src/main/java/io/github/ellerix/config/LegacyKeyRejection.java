package io.github.ellerix.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * The parser's refusals, each turned into a direction instead of a bare message, plus the two
 * warnings that are about a file rather than a key.
 */
public final class LegacyKeyRejection {

    /**
     * Appended to every refusal and file warning, so each message ends by pointing at the
     * migration guide.
     */
    private static final String DOC = "see docs/migration-v2.md";

    /**
     * Map.of has no fixed iteration order, so when several removed keys are present, which one
     * gets reported first is not fixed.
     */
    private static final Map<String, String> REMOVED_WORLD_SET_KEYS = Map.of(
            "policy", "use default = \"allow\" or default = \"deny\"",
            "allow_pack_snapshot", "renamed to allow_snapshot");

    // Each entry explains why the key is refused, not just that it is.
    private static final Map<String, String> REMOVED_PORTAL_KEYS = Map.of(
            "end_lifecycle", "removed. Per-world-set control over the ender dragon is a later release "
                    + "and its key is not named yet, so there is nothing to translate this to: delete the line",
            "credits_mode", "removed with nothing to replace it. This mod never reaches vanilla's credits "
                    + "path on minecraft:the_end, and a custom End has no credits to suppress, so the key "
                    + "never had anything to act on");
    private static final Map<String, String> MOVED_ENFORCEMENT_KEYS = Map.of(
            "spawn_mode", "moved to rules.entity apply_to "
                    + "(natural_and_spawner -> [\"natural_spawn\"], strict_all_new_mobs -> [\"natural_spawn\", \"entity_join\"])",
            "inventory_action", "moved to rules.item inventory_action");
    // Flat keys that a legacy [rules] table held directly.
    private static final List<String> LEGACY_RULES_KEYS = List.of(
            "max_pokemon_level", "spawn_level_offset", "hunger_policy", "entry_level_clamp", "show_clamp_badge");
    private static final String MEMBERS_KEY = "members";

    private LegacyKeyRejection() {
    }

    /**
     * Refuses a key the {@code table} does not define, instead of dropping it. The message names
     * the section the key belongs to when it is known elsewhere.
     */
    public static void rejectUnknownKeys(String where, UnmodifiableConfig table, Set<String> known) {
        // Throws on the first unknown key, so a second unknown key only shows up once the first is
        // fixed. An empty table passes.
        for (UnmodifiableConfig.Entry entry : table.entrySet()) {
            String key = entry.getKey();
            if (known.contains(key)) {
                continue;
            }
            // Sorted only on the failure path, so the listed valid keys read alphabetically
            // whatever order the set holds.
            List<String> sorted = new ArrayList<>(known);
            Collections.sort(sorted);
            // A null here means the key is unknown in every section; the placement hint is then
            // left out.
            String home = ConfigKeys.KEY_SCOPES.get(key);
            String placement = home == null ? "" : " '" + key + "' belongs " + home + " -- a line added at "
                    + "the end of the file goes into the last [section] above it, which is probably not where "
                    + "you meant it.";
            throw new RouterConfigLoader.ConfigLoadException(where + " declares unknown key '" + key + "'."
                    + placement + " Valid keys here are " + String.join(", ", sorted) + ". " + DOC);
        }
    }

    /**
     * Rejects a {@code #}-prefixed entry. Tag matching is not supported yet, so such an entry would
     * match nothing; it is refused loudly rather than silently ignored.
     */
    public static void rejectTagEntry(String where, String key, String value) {
        // Only a leading '#' marks a tag; a '#' elsewhere in the value passes through unchecked.
        if (!value.startsWith("#")) {
            return;
        }
        throw new RouterConfigLoader.ConfigLoadException(where + "." + key + " lists '" + value
                + "', which names a tag. Tag matching is not supported yet; until then a tag entry "
                + "would match nothing at all, so it is refused rather than silently ignored. Use "
                + "exact ids or namespaces for now.");
    }

    /**
     * {@code world_sets.<id>.members} is reserved but not implemented, so the key is refused rather
     * than accepted and ignored. Entry shape is still validated first so a typo reports as a typo.
     */
    public static void rejectMembers(String worldSetId, UnmodifiableConfig worldSetTable) {
        // An absent key returns quietly. A present key always ends in an exception: a shape error
        // if an entry is bad, otherwise the reserved-key refusal.
        Object raw = worldSetTable.get(MEMBERS_KEY);
        if (raw == null) {
            return;
        }
        if (!(raw instanceof List<?> list)) {
            throw new RouterConfigLoader.ConfigLoadException(
                    "World set '" + worldSetId + "' has an invalid 'members'; expected an array of dimension ids");
        }
        for (Object element : list) {
            // String.valueOf lets a non-string element still appear in the message.
            String value = String.valueOf(element);
            if (!(element instanceof String) || ResourceLocation.tryParse(value) == null) {
                throw new RouterConfigLoader.ConfigLoadException("World set '" + worldSetId
                        + "' has an invalid 'members' entry '" + value
                        + "'; expected a dimension id such as \"minecraft:overworld\"");
            }
        }
        // Reached only when every entry parses as an id, including an empty array.
        throw new RouterConfigLoader.ConfigLoadException("World set '" + worldSetId + "' declares 'members', "
                + "which is reserved but not implemented in this release. Remove it; a world set's "
                + "dimensions are its overworld, nether, and end keys.");
    }

    /**
     * Checks run in a fixed group order: top-level keys, then enforcement, portal and rules. The
     * first hit throws, so only one legacy key is reported per load.
     */
    public static void check(String worldSetId, UnmodifiableConfig worldSetTable) {
        if (worldSetTable == null) {
            return;
        }
        REMOVED_WORLD_SET_KEYS.forEach((key, guidance) -> {
            if (worldSetTable.get(key) != null) {
                throw removed("World set '" + worldSetId + "' uses removed key '" + key + "'", guidance);
            }
        });
        // A non-table value is left to the schema, which reports it as a config error.
        if (worldSetTable.get("enforcement") instanceof UnmodifiableConfig enforcement) {
            MOVED_ENFORCEMENT_KEYS.forEach((key, guidance) -> {
                if (enforcement.get(key) != null) {
                    throw removed("World set '" + worldSetId + "' uses removed key 'enforcement." + key + "'", guidance);
                }
            });
        }
        if (worldSetTable.get("portal") instanceof UnmodifiableConfig portal) {
            REMOVED_PORTAL_KEYS.forEach((key, guidance) -> {
                if (portal.get(key) != null) {
                    throw removed("World set '" + worldSetId + "' uses removed key 'portal." + key + "'", guidance);
                }
            });
        }
        if (worldSetTable.get("rules") instanceof UnmodifiableConfig rules) {
            // A List, so the rules keys are checked in the order they are declared.
            for (String key : LEGACY_RULES_KEYS) {
                if (rules.get(key) != null) {
                    // [rules] is now a table of categories; a flat key inside it is a legacy document.
                    throw removed("World set '" + worldSetId + "' declares legacy key 'rules." + key + "'",
                            "[rules] is now a table of content categories; Cobblemon difficulty "
                                    + "settings moved to [world_sets." + worldSetId + ".compat.cobblemon], "
                                    + "which this release accepts but does not yet read -- writing them "
                                    + "there parses, and has no effect");
                }
            }
        }
    }

    /**
     * Warnings for legacy files that are no longer read. They are returned as warnings rather than
     * thrown, so the TOML still loads either way.
     */
    public static List<String> fileLevelWarnings(Path configDir) {
        // Returns an empty list when neither file exists. Only regular files count, so a directory
        // with the same name raises no warning.
        List<String> warnings = new ArrayList<>();
        Path dir = configDir.resolve("ellerix");
        // This file sits in the ellerix subdirectory, while the mob blacklist below sits
        // directly in configDir.
        Path legacyDenylist = dir.resolve("act1-denied-content.json");
        if (Files.isRegularFile(legacyDenylist)) {
            // The absolute, normalized path names the exact file whatever the working directory
            // is.
            warnings.add(legacyDenylist.toAbsolutePath().normalize() + " is no longer read. Port its entries "
                    + "into rules.item deny_ids / deny_namespaces (and rules.entity deny_ids for spawn labels); "
                    + DOC);
        }
        Path legacyMobBlacklist = configDir.resolve("mobsbegone-blacklist.json");
        if (Files.isRegularFile(legacyMobBlacklist)) {
            warnings.add(legacyMobBlacklist.toAbsolutePath().normalize() + " is no longer read. Port its entity "
                    + "ids into rules.entity deny_ids; " + DOC);
        }
        return warnings;
    }

    /**
     * Returned rather than thrown, so callers write `throw removed(...)` inside forEach lambdas;
     * that only compiles because the exception is unchecked. Example: "World set 'a' uses removed
     * key 'policy'. use default = ...; see docs/migration-v2.md".
     */
    private static RouterConfigLoader.ConfigLoadException removed(String what, String guidance) {
        return new RouterConfigLoader.ConfigLoadException(what + ". " + guidance + "; " + DOC);
    }
}
