package io.github.ellerix.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The spellings of every key the TOML may contain, and which keys belong at which depth.
 */
public final class ConfigKeys {

    private ConfigKeys() {}

    // ── file shape ────────────────────────────────────────────────────────────

    public static final String WORLD_SETS = "world_sets";
    public static final String THEMES = "themes";
    public static final String DIMENSIONS = "dimensions";

    // ── world-set fields ──────────────────────────────────────────────────────

    /** Names the world set a world set extends. */
    public static final String EXTENDS = "extends";
    /** The default action applied to namespaces no rule mentions. */
    public static final String DEFAULT = "default";

    /**
     * The table that holds the per-category rule blocks ({@code [world_sets.<id>.rules.<category>]}).
     *
     * <p>It is listed in {@link #WORLD_SET_KEYS} alongside the other world-set keys.
     */
    public static final String RULES = "rules";

    /**
     * override is valid both directly on a world set and inside a category block.
     */
    public static final String OVERRIDE = "override";
    public static final String ALLOW_NAMESPACES = "allow_namespaces";
    public static final String DENY_NAMESPACES = "deny_namespaces";
    public static final String ALLOW_IDS = "allow_ids";
    public static final String DENY_IDS = "deny_ids";

    /**
     * The list keys, grouped by what they list.
     */
    public static final Set<String> NAMESPACE_LISTS = Set.of(ALLOW_NAMESPACES, DENY_NAMESPACES);
    /**
     * Set.of throws on duplicate elements, so a duplicated key here fails class initialisation.
     */
    public static final Set<String> ID_LISTS = Set.of(ALLOW_IDS, DENY_IDS);
    /**
     * The union of the two sets above, maintained by hand.
     */
    public static final Set<String> ALL_LISTS = Set.of(ALLOW_NAMESPACES, DENY_NAMESPACES, ALLOW_IDS, DENY_IDS);

    // ── compat and exactness ──────────────────────────────────────────────────

    public static final String ALLOW_SNAPSHOT = "allow_snapshot";
    public static final String COMPAT = "compat";
    public static final String ENFORCEMENT = "enforcement";
    public static final String PORTAL = "portal";
    public static final String MEMBERS = "members";

    public static final String ENABLED = "enabled";
    public static final String APPLY_TO = "apply_to";
    public static final String INVENTORY_ACTION = "inventory_action";
    public static final String FALLBACK = "fallback";

    public static final String HUNGER_MODE = "hunger_mode";

    public static final String ROUTE_NETHER = "route_nether";
    public static final String EXACT_RETURN = "exact_return";
    public static final String END_EXIT_POLICY = "end_exit_policy";

    /**
     * Every key a world set may carry directly.
     */
    public static final Set<String> WORLD_SET_KEYS = Set.of(
            "overworld", "nether", "end",
            DEFAULT, ALLOW_NAMESPACES, DENY_NAMESPACES, ALLOW_SNAPSHOT, EXTENDS, OVERRIDE,
            COMPAT, ENFORCEMENT, PORTAL, RULES);

    /** The keys a {@code [world_sets.<id>.rules.<category>]} block may carry. */
    public static final Set<String> CATEGORY_KEYS = Set.of(
            ENABLED, DEFAULT, OVERRIDE, APPLY_TO, INVENTORY_ACTION, FALLBACK,
            ALLOW_NAMESPACES, DENY_NAMESPACES, ALLOW_IDS, DENY_IDS);

    public static final Set<String> PORTAL_KEYS = Set.of(ROUTE_NETHER, EXACT_RETURN, END_EXIT_POLICY);
    public static final Set<String> ENFORCEMENT_KEYS = Set.of(HUNGER_MODE);

    /**
     * The scope each table key belongs under.
     *
     * <p>A key that may appear at several depths keeps the first scope found: world-set keys first, then
     * portal, enforcement and category keys.
     */
    public static final Map<String, String> KEY_SCOPES = buildScopes();

    /**
     * Static fields initialise in text order, so KEY_SCOPES must stay declared after the key sets
     * it reads; moved above them, it would see null.
     */
    private static Map<String, String> buildScopes() {
        Map<String, String> scopes = new LinkedHashMap<>();
        for (String key : WORLD_SET_KEYS) {
            // World-set keys use put and win. default, override, allow_namespaces and
            // deny_namespaces therefore map to "directly under [world_sets.<id>]" even though
            // category blocks accept them too.
            scopes.put(key, "directly under [world_sets.<id>]");
        }
        for (String key : PORTAL_KEYS) {
            scopes.putIfAbsent(key, "under [world_sets.<id>.portal]");
        }
        for (String key : ENFORCEMENT_KEYS) {
            scopes.putIfAbsent(key, "under [world_sets.<id>.enforcement]");
        }
        for (String key : CATEGORY_KEYS) {
            scopes.putIfAbsent(key, "under [world_sets.<id>.rules.<category>]");
        }
        // Reserved key: not in any list above, so its scope is added explicitly.
        scopes.put(MEMBERS, "directly under [world_sets.<id>], where it is reserved and refused");
        // The copy is unmodifiable, and its iteration order is not the insertion order.
        return Map.copyOf(scopes);
    }

    // ── dimension keys ────────────────────────────────────────────────────────

    /**
     * The namespace a dimension is declared under.
     */
    public static final String NAMESPACE = "namespace";
    public static final String TEMPLATE = "template";
    public static final String GENERATOR_FILE = "generator_file";
    public static final String DIMENSION_TYPE = "dimension_type";
    public static final String SEED = "seed";
    public static final String ACCEPT_SEED_CHANGE_FROM = "accept_seed_change_from";
}
