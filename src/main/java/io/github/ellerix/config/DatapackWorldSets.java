package io.github.ellerix.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Reads world-set declarations, and any {@link ThemeTable theme tables}, that a datapack ships on its
 * own.
 *
 * <ul>
 *   <li>A datapack world set may {@code extends} a theme only from its <b>own namespace</b>, so that
 *       another pack's update can never change its rules.</li>
 *   <li>An unprefixed theme id names a theme in {@code world_sets.toml}; a datapack may not extend the
 *       server owner's themes, so such a reference is refused.</li>
 * </ul>
 */
public final class DatapackWorldSets {

    /** The directory, under {@code data/<namespace>/}, a contributing pack puts whole world sets in. */
    private static final String WORLD_SETS_DIRECTORY = "ellerix/world_sets";

    /** The directory, under {@code data/<namespace>/}, a contributing pack puts theme tables in. */
    private static final String THEMES_DIRECTORY = "ellerix/themes";

    private static final String EXTENDS_KEY = "extends";
    private static final String JSON_SUFFIX = ".json";

    private DatapackWorldSets() {
    }

    /**
     * Reads the datapack world sets.
     *
     * <p>Themes are read first, separately, so that a datapack world set can be flattened onto one
     * shipped by its own namespace.</p>
     *
     * <p>The returned tables are keyed by world-set <b>path within its namespace</b>, and every
     * {@code extends} has already been flattened.</p>
     *
     * @return world-set paths mapped to merged tables (never {@code null}); empty when no pack ships a
     *         world set
     */
    public static Map<String, UnmodifiableConfig> load(ResourceManager resources, List<String> warnings) {
        // Themes are read before world sets. They only serve as bases and are never returned
        // themselves.
        Map<String, UnmodifiableConfig> themes = read(resources, THEMES_DIRECTORY, warnings);
        Map<String, UnmodifiableConfig> worldSets = read(resources, WORLD_SETS_DIRECTORY, warnings);

        Map<String, UnmodifiableConfig> resolved = new LinkedHashMap<>();
        for (Map.Entry<String, UnmodifiableConfig> entry : worldSets.entrySet()) {
            String qualifiedId = entry.getKey();
            // The result key drops the namespace. For example, "mypack:cold/tundra" is stored as
            // "cold/tundra".
            resolved.put(pathOf(qualifiedId),
                    flatten(namespaceOf(qualifiedId), qualifiedId, entry.getValue(), themes, new LinkedHashSet<>()));
        }
        return resolved;
    }

    /**
     * Merges a declaration's {@code extends} chain into a single table, rooted at a theme the pack owns.
     *
     * @param namespace the owning pack's namespace, which every reference must match
     * @param where     the declaring id, for diagnostics
     * @param table     the declaration being flattened
     * @param themes    the datapack themes, keyed by namespaced id
     * @param chain     the themes already on the current resolution path, for cycle detection
     * @return the table itself when it has no {@code extends}, otherwise the merged table
     */
    private static UnmodifiableConfig flatten(String namespace, String where, UnmodifiableConfig table,
                                              Map<String, UnmodifiableConfig> themes, LinkedHashSet<String> chain) {
        Object rawExtends = table.get(EXTENDS_KEY);
        if (rawExtends == null) {
            return table;
        }
        if (!(rawExtends instanceof String themeId)) {
            throw new RouterConfigLoader.ConfigLoadException("Datapack world set '" + where
                    + "' has an invalid 'extends' value; expected a theme id string such as \""
                    + namespace + ":harsh\"");
        }
        // Ownership is checked before the lookup, so a foreign theme is refused even when it
        // exists.
        requireOwnedTheme(namespace, where, themeId);
        if (!chain.add(themeId)) {
            throw new RouterConfigLoader.ConfigLoadException("Datapack theme inheritance cycle: "
                    + String.join(" -> ", chain) + " -> " + themeId);
        }
        UnmodifiableConfig theme = themes.get(themeId);
        if (theme == null) {
            throw new RouterConfigLoader.ConfigLoadException("Datapack world set '" + where
                    + "' extends unknown theme '" + themeId + "'; ship it as data/" + namespaceOf(themeId)
                    + "/ellerix/themes/" + pathOf(themeId) + ".json or fix the typo");
        }
        // A theme may itself extend one of its own tables, so flatten that first.
        UnmodifiableConfig base = flatten(namespace, themeId, theme, themes, chain);
        // The flattened base is passed first and the declaration second.
        return ThemeTable.merge(base, table, "Datapack world set '" + where + "'");
    }

    /**
     * Refuses a theme reference that does not name one of the pack's own themes.
     *
     * <p>Two failure modes both surface here: an unprefixed id, which names a theme in
     * {@code world_sets.toml}, and a prefixed id under another namespace, which would let this pack
     * change rules it does not own.</p>
     */
    private static void requireOwnedTheme(String namespace, String where, String themeId) {
        if (themeId.indexOf(':') < 0) {
            // For example, extends = "harsh" is refused.
            throw new RouterConfigLoader.ConfigLoadException("Datapack world set '" + where
                    + "' extends '" + themeId + "', which has no namespace and therefore names a theme in "
                    + "world_sets.toml. A datapack may not extend the server owner's themes; "
                    + "declare it as data/" + namespace + "/ellerix"
                    + "/themes/" + themeId + ".json instead.");
        }
        String themeNamespace = namespaceOf(themeId);
        // For example, a world set in "mypack" that extends "other:harsh" is refused.
        if (!themeNamespace.equals(namespace)) {
            throw new RouterConfigLoader.ConfigLoadException("Datapack world set '" + where
                    + "' extends '" + themeId + "', which belongs to namespace '" + themeNamespace
                    + "' rather than its own '" + namespace + "'. A pack may only extend its own themes, "
                    + "so that another pack's update can never change this one's rules.");
        }
    }

    /**
     * Reads every file under {@code directory} across all data packs, last pack winning per id.
     *
     * @param directory {@code ellerix/world_sets} or {@code ellerix/themes}
     */
    private static Map<String, UnmodifiableConfig> read(ResourceManager resources, String directory,
                                                        List<String> warnings) {
        Map<String, UnmodifiableConfig> byId = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, List<Resource>> entry : resources
                .listResourceStacks(directory, path -> path.getPath().endsWith(JSON_SUFFIX))
                .entrySet()) {
            ResourceLocation file = entry.getKey();
            List<Resource> stack = entry.getValue();
            if (stack.isEmpty()) {
                continue;
            }
            // Only the last copy in the stack is read. If it fails, lower copies are not tried and
            // the id is absent altogether.
            Resource winning = stack.get(stack.size() - 1);
            try (Reader reader = winning.openAsReader()) {
                JsonElement root = JsonParser.parseReader(reader);
                if (!root.isJsonObject()) {
                    throw new IllegalArgumentException("is not a JSON object");
                }
                byId.put(idOf(file, directory), JsonToConfig.convert(root.getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                // Failures are collected in warnings rather than thrown, so one bad file does not
                // stop the load.
                warnings.add("ellerix: skipping unreadable datapack file " + file + ": " + e);
            }
        }
        return byId;
    }

    /**
     * For example, mypack:ellerix/themes/harsh.json with directory "ellerix/themes"
     * (14 characters) gives substring(15) = "harsh.json", and so "mypack:harsh".
     */
    private static String idOf(ResourceLocation file, String directory) {
        String path = file.getPath();
        String name = path.substring(directory.length() + 1);
        if (name.endsWith(JSON_SUFFIX)) {
            name = name.substring(0, name.length() - JSON_SUFFIX.length());
        }
        return file.getNamespace() + ":" + name;
    }

    private static String namespaceOf(String qualifiedId) {
        int colon = qualifiedId.indexOf(':');
        // Ids built by idOf always contain a colon. An unprefixed theme id is refused by
        // requireOwnedTheme before its namespace is used in a message.
        return colon < 0 ? "" : qualifiedId.substring(0, colon);
    }

    private static String pathOf(String qualifiedId) {
        int colon = qualifiedId.indexOf(':');
        return colon < 0 ? qualifiedId : qualifiedId.substring(colon + 1);
    }
}
