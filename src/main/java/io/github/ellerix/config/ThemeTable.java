package io.github.ellerix.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * The reusable theme layer beneath {@code world_sets.toml}. A theme is a named bundle of per-category
 * rules plus top-level keys, declared under {@code [themes.<id>]}, that a world set can pull in by
 * {@code extends = "<id>"}. Factoring a standard rule set into one theme and adding only the deltas per
 * dimension keeps a large dimension graph maintainable.
 *
 * <p>A theme's body has the same shape as a world set's; only {@code extends} itself is interpreted by the
 * theme layer:
 * <ul>
 *   <li><strong>Single parent</strong> -- {@code extends} is a string, not a list. No diamond inheritance.</li>
 *   <li>{@code [rules.<cat>]} tables merge field by field over the parent's.</li>
 *   <li>The namespace and id <strong>lists union-and-deduplicate</strong> along the chain (child entries
 *       add to the parent's).</li>
 * </ul>
 *
 * <p>A theme is raw TOML fragments (a Night Config {@link UnmodifiableConfig} per theme body) that
 * {@code world_sets.toml}'s {@code extends} resolves into the effective config.
 *
 * @param byId theme id -> its declared body, in {@code world_sets.toml} order
 */
public record ThemeTable(Map<String, UnmodifiableConfig> byId) {
    private static final String THEMES_KEY = "themes";
    private static final String EXTENDS_KEY = "extends";
    private static final String RULES_KEY = "rules";
    private static final String OVERRIDE_KEY = "override";

    /** The namespace list keys that union along the chain. */
    private static final Set<String> NAMESPACE_LIST_KEYS = ConfigKeys.NAMESPACE_LISTS;

    private static final Set<String> ID_LIST_KEYS = ConfigKeys.ID_LISTS;

    /** All the list-valued keys a theme layer inherits (namespaces + ids). */
    private static final Set<String> LIST_KEYS = ConfigKeys.ALL_LISTS;

    /**
     * Reads the {@code [themes.<id>]} tables out of the parsed {@code world_sets.toml}.
     *
     * @param root the whole parsed config
     * @return the theme table, empty if no {@code [themes]} section is declared
     * @throws RouterConfigLoader.ConfigLoadException if {@code themes} is present but isn't a table of tables,
     *         or a theme id contains {@code :} (a theme id is bare; {@code :} is reserved for
     *         namespaced, datapack-provided themes)
     */
    public static ThemeTable of(UnmodifiableConfig root) {
        Object raw = root.get(THEMES_KEY);
        if (raw == null) {
            // With no `[themes]` section, any later `resolve` fails as an unknown theme.
            return new ThemeTable(Map.of());
        }
        if (!(raw instanceof UnmodifiableConfig themesTable)) {
            throw new RouterConfigLoader.ConfigLoadException(
                    "world_sets.toml's '" + THEMES_KEY + "' must be a table of themes");
        }
        // A `LinkedHashMap` keeps the themes in declaration order.
        Map<String, UnmodifiableConfig> byId = new LinkedHashMap<>();
        for (UnmodifiableConfig.Entry entry : themesTable.entrySet()) {
            String id = entry.getKey();
            // A bare theme id must not contain `:`. Namespaced ids are kept for datapack themes.
            if (id.indexOf(':') >= 0) {
                throw new RouterConfigLoader.ConfigLoadException("Theme id '" + id
                        + "' may not contain ':' -- namespaced theme ids are reserved for datapack-provided themes");
            }
            Object rawTable = entry.getValue();
            if (!(rawTable instanceof UnmodifiableConfig table)) {
                throw new RouterConfigLoader.ConfigLoadException(
                        "Theme '" + id + "' must be a table (e.g. [" + THEMES_KEY + "." + id + "])");
            }
            byId.put(id, table);
        }
        return new ThemeTable(byId);
    }

    /**
     * Resolves a theme id to its effective body, walking {@code extends} up the chain and merging each child
     * over its resolved parent.
     *
     * @param themeId the theme to resolve
     * @return the resolved theme body
     * @throws RouterConfigLoader.ConfigLoadException if the theme is unknown (typo), its {@code extends} points
     *         at a missing theme, or the chain cycles
     */
    public UnmodifiableConfig resolve(String themeId) {
        // Each top-level resolve starts with an empty chain, so sibling resolutions do not see
        // each other's ids.
        return resolve(themeId, new LinkedHashSet<>());
    }

    /** @param chain the themes already on the current resolution path, for cycle detection */
    private UnmodifiableConfig resolve(String themeId, LinkedHashSet<String> chain) {
        // The id is added before lookup, so self-reference and loops are caught. For example, a
        // extends b extends a reports "a -> b -> a".
        if (!chain.add(themeId)) {
            throw new RouterConfigLoader.ConfigLoadException(
                    "Theme inheritance cycle: " + String.join(" -> ", chain) + " -> " + themeId);
        }
        UnmodifiableConfig table = byId.get(themeId);
        // This also reports a parent named by `extends` that does not exist.
        if (table == null) {
            throw new RouterConfigLoader.ConfigLoadException(
                    "Unknown theme '" + themeId + "'; declare it under [" + THEMES_KEY + "." + themeId
                            + "] or fix the typo");
        }
        Object rawExtends = table.get(EXTENDS_KEY);
        if (rawExtends == null) {
            // A root theme is returned as declared, with no merge.
            return table;
        }
        if (!(rawExtends instanceof String parentId)) {
            throw new RouterConfigLoader.ConfigLoadException(
                    "Theme '" + themeId + "' has an invalid '" + EXTENDS_KEY + "' value; expected a theme id string");
        }
        // The parent chain is resolved first, so merging runs from the root down and each child is
        // applied over the fully merged ancestors.
        UnmodifiableConfig parent = resolve(parentId, chain);
        return merge(parent, table, "Theme '" + themeId + "'");
    }

    /**
     * Merges an addition over a base: scalars replace, {@code [rules.<cat>]} tables merge field by field
     * (a category's {@code override = true} makes its lists replace), and the namespace/id lists
     * <em>union-and-deduplicate</em> (base-first, addition's new entries appended). {@code base} may be an
     * empty table when an id is declared on only one side. The {@code extends} key is ignored (callers have
     * already resolved the parent chain).
     */
    static UnmodifiableConfig merge(UnmodifiableConfig base, UnmodifiableConfig addition, String where) {
        return merge(base, addition, where, false);
    }

    /**
     * The cross-layer seam: merges config over datapack. Identical to the union-by-default merge, EXCEPT
     * that {@code override = true} reads off the config side and REPLACES the whole namespace/id lists for
     * that world set. Any {@code override} key is stripped before return, so the sentinel never reaches
     * the parsed world set.
     */
    static UnmodifiableConfig mergeOverDatapack(UnmodifiableConfig datapack, UnmodifiableConfig config, String where) {
        // Only a literal boolean `true` counts. A quoted `"true"` leaves the lists unioned.
        boolean override = Boolean.TRUE.equals(config.get(OVERRIDE_KEY));
        UnmodifiableConfig merged = merge(datapack, config, where, override);
        // Stripping happens after the merge because `override` may have come from either side.
        return withoutOverride(merged);
    }

    /** A copy without the {@code override} key, or the table itself if it has none. */
    static UnmodifiableConfig withoutOverride(UnmodifiableConfig table) {
        // A table without `override` is returned as is, not copied.
        if (table.get(OVERRIDE_KEY) == null) {
            return table;
        }
        Config stripped = Config.inMemory();
        for (UnmodifiableConfig.Entry entry : table.entrySet()) {
            if (!entry.getKey().equals(OVERRIDE_KEY)) {
                stripped.set(entry.getKey(), entry.getValue());
            }
        }
        return stripped;
    }

    /** Whether the table declares any non-empty list-valued rule key. */
    static boolean declaresAnyRuleList(UnmodifiableConfig table) {
        for (String key : LIST_KEYS) {
            // Empty lists and non-list values do not count as declaring a rule list.
            if (table.get(key) instanceof List<?> list && !list.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static UnmodifiableConfig merge(
            UnmodifiableConfig base, UnmodifiableConfig addition, String where, boolean listOverride) {
        // The base keys are copied first, so a key present only in the base survives unchanged.
        Config result = Config.inMemory();
        for (UnmodifiableConfig.Entry entry : base.entrySet()) {
            result.set(entry.getKey(), entry.getValue());
        }
        for (UnmodifiableConfig.Entry entry : addition.entrySet()) {
            String key = entry.getKey();
            // The addition's `extends` is never copied into the result.
            if (key.equals(EXTENDS_KEY)) {
                continue; // resolved by the caller
            }
            Object additionValue = entry.getValue();
            // Only a table-valued `rules` merges per category. Any other `rules` value replaces
            // the base value wholesale.
            if (key.equals(RULES_KEY) && additionValue instanceof UnmodifiableConfig additionRules) {
                Object baseRulesRaw = base.get(RULES_KEY);
                // A missing or non-table base `rules` is merged as an empty table.
                UnmodifiableConfig baseRules = baseRulesRaw instanceof UnmodifiableConfig br ? br : Config.inMemory();
                result.set(RULES_KEY, mergeCategories(baseRules, additionRules, where));
                continue;
            }
            // A list key merges only when the addition's value is a list. A scalar there replaces
            // the base value.
            if (NAMESPACE_LIST_KEYS.contains(key) && additionValue instanceof List<?> additionList) {
                List<?> baseList = base.get(key) instanceof List<?> bl ? bl : List.of();
                // The base comes first. Per the merge contract, base `["minecraft"]` plus
                // `["create", "minecraft"]` unions to `["minecraft", "create"]` unless
                // `listOverride` is set.
                Set<String> merged = RuleMerge.namespaces(toStrings(baseList), toStrings(additionList), listOverride);
                result.set(key, List.copyOf(merged));
                continue;
            }
            if (ID_LIST_KEYS.contains(key) && additionValue instanceof List<?> additionList) {
                List<?> baseList = base.get(key) instanceof List<?> bl ? bl : List.of();
                // Both sides are parsed, so an invalid base id fails with this addition's location
                // in the message.
                Set<ResourceLocation> merged = RuleMerge.ids(
                        toIds(where, key, baseList), toIds(where, key, additionList), listOverride);
                // Ids are written back as strings, so the merged table has the same shape as raw
                // TOML for the later parse.
                result.set(key, idsToStrings(merged));
                continue;
            }
            result.set(key, additionValue); // everything else replaces wholesale
        }
        return result;
    }

    private static UnmodifiableConfig mergeCategories(
            UnmodifiableConfig baseRules, UnmodifiableConfig additionRules, String where) {
        Config result = Config.inMemory();
        for (UnmodifiableConfig.Entry entry : baseRules.entrySet()) {
            result.set(entry.getKey(), entry.getValue());
        }
        for (UnmodifiableConfig.Entry entry : additionRules.entrySet()) {
            String category = entry.getKey();
            Object additionValue = entry.getValue();
            if (additionValue instanceof UnmodifiableConfig additionCategory) {
                Object baseValue = baseRules.get(category);
                UnmodifiableConfig baseCategory = baseValue instanceof UnmodifiableConfig bc ? bc : Config.inMemory();
                // Category tables merge field by field; override = true in the addition makes its lists replace.
                boolean override = Boolean.TRUE.equals(additionCategory.get(OVERRIDE_KEY));
                result.set(category, merge(baseCategory, additionCategory, where + " rules." + category, override));
            } else {
                // A non-table category value replaces the base value outright.
                result.set(category, additionValue);
            }
        }
        return result;
    }

    private static Set<String> toStrings(List<?> raw) {
        Set<String> values = new LinkedHashSet<>();
        for (Object value : raw) {
            // Non-string entries are stringified, e.g. 5 becomes "5".
            values.add(String.valueOf(value));
        }
        return values;
    }

    private static Set<ResourceLocation> toIds(String where, String key, List<?> raw) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (Object value : raw) {
            String text = String.valueOf(value);
            ResourceLocation id = ResourceLocation.tryParse(text);
            if (id == null) {
                throw new RouterConfigLoader.ConfigLoadException(where + " has an invalid " + key
                        + " entry '" + text + "'; expected an exact id such as \"create:cogwheel\"");
            }
            ids.add(id);
        }
        return ids;
    }

    private static List<String> idsToStrings(Set<ResourceLocation> ids) {
        List<String> values = new ArrayList<>(ids.size());
        for (ResourceLocation id : ids) {
            values.add(id.toString());
        }
        return List.copyOf(values);
    }
}
