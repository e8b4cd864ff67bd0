package io.github.ellerix.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import io.github.ellerix.rules.CategoryRule;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.DefaultDecision;
import io.github.ellerix.rules.EnforcementPoint;
import io.github.ellerix.rules.InventoryAction;
import io.github.ellerix.rules.RuleSet;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Parses the per-world-set {@code [rules.<category>]} blocks of the {@code world_sets.toml} schema into a
 * {@link RuleSet}. The vocabulary it parses is {@link ContentCategory}, {@link EnforcementPoint},
 * {@link DefaultDecision}, {@link InventoryAction} and {@link CategoryRule}; the biome
 * {@code rules.biome.fallback} is parsed into a {@link ResourceLocation}.
 *
 * <p>A world set with <em>no</em> {@code [rules.*]} tables yields the inherited rule at every category.
 * A {@code rules} value that is not a table is rejected instead.
 *
 * <p><strong>Inheritance</strong>: a world set that declares no {@code [rules.<category>]} block for a
 * category inherits the world set's allow/deny lists; one that declares a block overrides only the fields
 * it sets. So a table that overrides just {@code default} still routes every valid point and keeps the
 * inherited lists. An unknown field inside a category -- such as a typo'd {@code inventry_action} -- is a
 * load error, because a silently ignored key would let a misspelled rule take no action at all.
 */
public final class RuleSchema {
    private static final String RULES_KEY = "rules";
    private static final String ENABLED_KEY = "enabled";
    private static final String DEFAULT_KEY = "default";
    private static final String ALLOW_NAMESPACES_KEY = "allow_namespaces";
    private static final String ALLOW_IDS_KEY = "allow_ids";
    private static final String DENY_NAMESPACES_KEY = "deny_namespaces";
    private static final String DENY_IDS_KEY = "deny_ids";
    private static final String APPLY_TO_KEY = "apply_to";
    private static final String INVENTORY_ACTION_KEY = "inventory_action";
    private static final String FALLBACK_KEY = "fallback";
    private static final String OVERRIDE_KEY = "override";

    /**
     * Keys that are valid only inside a category table. A world set declaring one at world-set level is
     * rejected: a silently ignored key would let a modpack lose routing rules with no signal.
     */
    private static final List<String> CATEGORY_SCOPED_KEYS =
            List.of(ENABLED_KEY, ALLOW_IDS_KEY, DENY_IDS_KEY, APPLY_TO_KEY, INVENTORY_ACTION_KEY, FALLBACK_KEY);

    private RuleSchema() {
    }

    /**
     * Parse one world set's {@code rules} table, inheriting any category it does not declare from the
     * world set's allow/deny lists and global default.
     *
     * <p>{@code allow_namespaces} / {@code deny_namespaces} under a category are <strong>additive</strong>
     * over the inherited lists (resolved with {@link RuleMerge#namespaces}) unless the category sets
     * {@code override = true}, so a world set that switches one category on keeps the inherited allow-list
     * on the others. {@code allow_ids} / {@code deny_ids} are always the category's own (never inherited).
     *
     * @param worldSetId          the world set being parsed, used in error and warning messages
     * @param worldSetTable       the world set's TOML table
     * @param inheritedDefault    the world set's {@code default} this table falls back to for a category
     *                            that does not set {@code default}
     * @param inheritedAllowNamespaces the world set's {@code allow_namespaces} each category extends
     * @param inheritedDenyNamespaces  the world set's {@code deny_namespaces} each category extends
     * @param warnings            receives a warning when a category extended a non-empty inherited list
     */
    public static RuleSet parseRules(
            String worldSetId, UnmodifiableConfig worldSetTable, DefaultDecision inheritedDefault,
            Set<String> inheritedAllowNamespaces, Set<String> inheritedDenyNamespaces, List<String> warnings) {
        // This runs before the rules table is read, so a misplaced key fails even for a world set
        // that declares no rules at all.
        rejectCategoryScopedKeysAtWorldSetLevel(worldSetId, worldSetTable);
        Map<ContentCategory, CategoryRule> configured = new EnumMap<>(ContentCategory.class);
        Object rawRulesTable = worldSetTable.get(RULES_KEY);
        if (rawRulesTable != null) {
            // An absent `rules` value is allowed and means every category is inherited. A `rules`
            // value that is present but is not a table fails here.
            if (!(rawRulesTable instanceof UnmodifiableConfig rulesTable)) {
                throw new RouterConfigLoader.ConfigLoadException("World set '" + worldSetId
                        + "' declares 'rules' as a value, not a table. Rules must be written as [world_sets."
                        + worldSetId + ".rules.<category>] blocks.");
            }
            // This is collected across all categories so the world set gets one warning at most,
            // not one per category.
            boolean anyCategoryExtendedANonEmptyList = false;
            for (UnmodifiableConfig.Entry entry : rulesTable.entrySet()) {
                // An unknown category is fatal. A category that is silently skipped would leave
                // that content unrouted with no signal.
                ContentCategory category = ContentCategory.fromConfigKey(entry.getKey());
                if (category == null) {
                    throw new RouterConfigLoader.ConfigLoadException("World set '" + worldSetId
                            + "' declares rules for unknown category '" + entry.getKey()
                            + "'. Valid categories are " + validCategoryKeys() + ".");
                }
                Object rawCategoryTable = entry.getValue();
                if (!(rawCategoryTable instanceof UnmodifiableConfig categoryTable)) {
                    throw new RouterConfigLoader.ConfigLoadException(
                            "World set '" + worldSetId + "' rules." + entry.getKey() + " must be a table");
                }
                CategoryParseResult result = parseCategory(worldSetId, category, categoryTable,
                        inheritedDefault, inheritedAllowNamespaces, inheritedDenyNamespaces);
                // Only declared categories are put here. The loop below fills the rest, so a
                // declared category is never overwritten by the inherited one.
                configured.put(category, result.rule());
                // Uses `|=` so that one extending category is enough to raise the warning.
                anyCategoryExtendedANonEmptyList |= result.extendedNonEmptyBase();
            }
            if (anyCategoryExtendedANonEmptyList) {
                warnings.add("world set '" + worldSetId + "': category rules extended the world set's"
                        + " allow/deny lists rather than replacing them. This changed in this release;"
                        + " add override = true to a category table to restore replacement.");
            }
        }
        // `computeIfAbsent` leaves declared categories alone. An undeclared category gets the
        // inherited lists, no own ids, and the per-category inventory default. An undeclared biome
        // gets no enforcement points, while a declared biome without `apply_to` gets all of its
        // valid points.
        for (ContentCategory category : ContentCategory.values()) {
            configured.computeIfAbsent(category, missing -> new CategoryRule(
                    missing, true, inheritedDefault, inheritedAllowNamespaces, Set.of(),
                    inheritedDenyNamespaces, Set.of(),
                    missing == ContentCategory.BIOME ? Set.of() : missing.validPoints(),
                    missing == ContentCategory.ITEM ? InventoryAction.WARN : InventoryAction.OFF, Optional.empty()));
        }
        // At this point every `ContentCategory` value has a rule.
        return RuleSet.of(configured);
    }

    /**
     * A parsed category plus whether its own {@code allow_namespaces} / {@code deny_namespaces}
     * <em>extended</em> a non-empty inherited base: that is the silent inherit-and-extend trap, so the
     * caller surfaces it as a warning. A category with {@code override = true} replaces rather than
     * extends, so it never sets this.
     */
    private record CategoryParseResult(CategoryRule rule, boolean extendedNonEmptyBase) {
    }

    private static CategoryParseResult parseCategory(
            String worldSetId,
            ContentCategory category,
            UnmodifiableConfig table,
            DefaultDecision inheritedDefault,
            Set<String> inheritedAllowNamespaces,
            Set<String> inheritedDenyNamespaces) {
        String where = "world set '" + worldSetId + "' rules." + category.configKey();
        // Unknown keys are rejected before any value is read, so a typo is reported as unknown
        // instead of being ignored.
        LegacyKeyRejection.rejectUnknownKeys(where, table, ConfigKeys.CATEGORY_KEYS);
        boolean enabled = readBoolean(where, table, ENABLED_KEY, true);
        // `default` is read only when present. A present value that is not a string, or is blank,
        // fails in `readString`.
        DefaultDecision defaultDecision = table.get(DEFAULT_KEY) == null
                ? inheritedDefault
                : requireDecision(where, readString(where, table, DEFAULT_KEY));
        // `override` is read before either list, because it decides whether the lists merge with
        // the inherited base or replace it.
        boolean override = readBoolean(where, table, OVERRIDE_KEY, false);
        // "Declared" means the key is present. An empty array still counts as declared and goes
        // through `RuleMerge`.
        boolean declaresOwnNamespaces = table.get(ALLOW_NAMESPACES_KEY) != null;
        Set<String> allowNamespaces = declaresOwnNamespaces
                ? RuleMerge.namespaces(inheritedAllowNamespaces,
                        readStringSet(where, table, ALLOW_NAMESPACES_KEY), override)
                : inheritedAllowNamespaces;
        boolean declaresOwnDenyNamespaces = table.get(DENY_NAMESPACES_KEY) != null;
        Set<String> denyNamespaces = declaresOwnDenyNamespaces
                ? RuleMerge.namespaces(inheritedDenyNamespaces,
                        readStringSet(where, table, DENY_NAMESPACES_KEY), override)
                : inheritedDenyNamespaces;
        // This is set only when a list was declared without `override` over a non-empty base. For
        // example, an inherited allow of `{minecraft}` plus a category `allow_namespaces =
        // ["create"]` sets it. An empty inherited base never does.
        boolean extendedNonEmptyBase =
                (declaresOwnNamespaces && !override && !inheritedAllowNamespaces.isEmpty())
                        || (declaresOwnDenyNamespaces && !override && !inheritedDenyNamespaces.isEmpty());
        // This default matches the one given to undeclared categories in `parseRules`.
        InventoryAction inventoryAction = category == ContentCategory.ITEM ? InventoryAction.WARN : InventoryAction.OFF;
        if (table.get(INVENTORY_ACTION_KEY) != null) {
            // A valid value is still rejected outside `rules.item`, so the key cannot quietly do
            // nothing in another category.
            if (category != ContentCategory.ITEM) {
                throw new RouterConfigLoader.ConfigLoadException(where
                        + " declares 'inventory_action', which is valid only under rules.item");
            }
            String raw = readString(where, table, INVENTORY_ACTION_KEY);
            inventoryAction = InventoryAction.fromConfigKey(raw);
            // `fromConfigKey` returns null for an unrecognised name.
            if (inventoryAction == null) {
                throw new RouterConfigLoader.ConfigLoadException(where + " has an unknown inventory_action '" + raw
                        + "'; expected off, warn, quarantine, or delete");
            }
        }
        // The id sets are read fresh from this table only. Inherited ids never reach a category
        // rule.
        CategoryRule rule = new CategoryRule(
                category,
                enabled,
                defaultDecision,
                allowNamespaces,
                readIdSet(where, table, ALLOW_IDS_KEY),
                denyNamespaces,
                readIdSet(where, table, DENY_IDS_KEY),
                readApplyTo(where, category, table),
                inventoryAction,
                readFallback(where, category, table));
        return new CategoryParseResult(rule, extendedNonEmptyBase);
    }

    /** A biome fallback is a biome id, valid only under rules.biome. */
    private static Optional<ResourceLocation> readFallback(String where, ContentCategory category, UnmodifiableConfig table) {
        // An absent fallback is accepted in every category.
        if (table.get(FALLBACK_KEY) == null) {
            return Optional.empty();
        }
        // A present fallback outside biome fails before its value is parsed.
        if (category != ContentCategory.BIOME) {
            throw new RouterConfigLoader.ConfigLoadException(
                    where + " declares 'fallback', which is valid only under rules.biome");
        }
        String raw = readString(where, table, FALLBACK_KEY);
        // `tryParse` returns null for a malformed id rather than throwing, so the check below is
        // the only guard.
        ResourceLocation id = ResourceLocation.tryParse(raw);
        if (id == null) {
            throw new RouterConfigLoader.ConfigLoadException(where + " has an invalid fallback '" + raw
                    + "'; expected a biome id such as \"minecraft:plains\"");
        }
        return Optional.of(id);
    }

    /** An absent apply_to means every point valid for the category. */
    private static Set<EnforcementPoint> readApplyTo(
            String where, ContentCategory category, UnmodifiableConfig table) {
        // An absent `apply_to` means all valid points. A present but empty array falls through and
        // yields an empty set, meaning no points.
        if (table.get(APPLY_TO_KEY) == null) {
            return category.validPoints();
        }
        // A `LinkedHashSet` keeps the declared order. Duplicates were already collapsed by
        // `readStringSet`.
        Set<EnforcementPoint> points = new LinkedHashSet<>();
        for (String raw : readStringSet(where, table, APPLY_TO_KEY)) {
            EnforcementPoint point = EnforcementPoint.fromConfigKey(raw);
            // An unknown point name and a known point that is invalid for this category get the
            // same error.
            if (point == null || !category.validPoints().contains(point)) {
                throw new RouterConfigLoader.ConfigLoadException(where + " lists enforcement point '" + raw
                        + "', which is not valid for category '" + category.configKey()
                        + "'. Valid points are " + validPointKeys(category) + ".");
            }
            points.add(point);
        }
        return points;
    }

    /**
     * Reject category-scoped keys declared directly on the world set table (including top-level keys an
     * {@code extends} theme folded in).
     */
    private static void rejectCategoryScopedKeysAtWorldSetLevel(String worldSetId, UnmodifiableConfig table) {
        for (String key : CATEGORY_SCOPED_KEYS) {
            // This checks for presence only. Any value, even `false` or an empty array, is
            // rejected.
            if (table.get(key) != null) {
                throw new RouterConfigLoader.ConfigLoadException("World set '" + worldSetId
                        + "' declares '" + key + "' at world-set level. That key is category-scoped: move it into"
                        + " a [world_sets." + worldSetId + ".rules.<category>] block. If this world set"
                        + " uses 'extends', check the theme too -- a theme's top-level keys are folded in"
                        + " here and are subject to the same rule.");
            }
        }
    }

    private static DefaultDecision requireDecision(String where, String raw) {
        DefaultDecision decision = DefaultDecision.fromConfigKey(raw);
        if (decision == null) {
            throw new RouterConfigLoader.ConfigLoadException(
                    where + " has an unknown default '" + raw + "'; expected \"allow\" or \"deny\"");
        }
        return decision;
    }

    private static Set<ResourceLocation> readIdSet(String where, UnmodifiableConfig table, String key) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (String raw : readStringSet(where, table, key)) {
            ResourceLocation id = ResourceLocation.tryParse(raw);
            if (id == null) {
                throw new RouterConfigLoader.ConfigLoadException(where + " has an invalid " + key
                        + " entry '" + raw + "'; expected an exact id such as \"create:cogwheel\"");
            }
            ids.add(id);
        }
        return ids;
    }

    private static Set<String> readStringSet(String where, UnmodifiableConfig table, String key) {
        Object raw = table.get(key);
        if (raw == null) {
            // An absent key reads as an empty set, so the callers treat "absent" and "empty array"
            // alike.
            return Set.of();
        }
        // TOML arrays arrive as a `List`. A scalar written where a list is expected fails here.
        if (!(raw instanceof List<?> list)) {
            throw new RouterConfigLoader.ConfigLoadException(where + "." + key + " must be an array of strings");
        }
        // Duplicate entries collapse, and the first occurrence fixes the order.
        Set<String> values = new LinkedHashSet<>();
        for (Object element : list) {
            if (!(element instanceof String value)) {
                throw new RouterConfigLoader.ConfigLoadException(where + "." + key
                        + " must contain only strings, found " + element);
            }
            // Every entry goes through the tag check before it is added.
            LegacyKeyRejection.rejectTagEntry(where, key, value);
            values.add(value);
        }
        return values;
    }

    private static String readString(String where, UnmodifiableConfig table, String key) {
        Object raw = table.get(key);
        // An absent key (null), a non-string value and a blank string all fail the same way.
        if (!(raw instanceof String value) || value.isBlank()) {
            throw new RouterConfigLoader.ConfigLoadException(where + "." + key + " must be a non-empty string");
        }
        return value;
    }

    private static boolean readBoolean(String where, UnmodifiableConfig table, String key, boolean fallback) {
        Object raw = table.get(key);
        if (raw == null) {
            return fallback;
        }
        // Only a real TOML boolean is accepted. A quoted `"true"` falls through to the error.
        if (raw instanceof Boolean value) {
            return value;
        }
        throw new RouterConfigLoader.ConfigLoadException(where + "." + key + " must be true or false");
    }

    private static String validCategoryKeys() {
        StringBuilder out = new StringBuilder();
        for (ContentCategory category : ContentCategory.values()) {
            // The separator goes only between entries, e.g. "a, b, c".
            out.append(out.isEmpty() ? "" : ", ").append(category.configKey());
        }
        return out.toString();
    }

    private static String validPointKeys(ContentCategory category) {
        StringBuilder out = new StringBuilder();
        for (EnforcementPoint point : category.validPoints()) {
            out.append(out.isEmpty() ? "" : ", ").append(point.configKey());
        }
        return out.toString();
    }
}
