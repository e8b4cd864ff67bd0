package io.github.ellerix.rules;

/**
 * A place where a rule decision is enforced.
 *
 * <p>Which points are valid depends on the category.
 */
public enum EnforcementPoint {

    /**
     * ContentCategory decides which of these points a rule may list; LOOKUP is valid only for
     * structures.
     */
    GENERATION("generation"),
    LOOKUP("lookup"),
    NATURAL_SPAWN("natural_spawn"),
    ENTITY_JOIN("entity_join"),
    LOOT("loot"),
    TRADE("trade"),
    CRAFTING("crafting"),
    INVENTORY("inventory");

    private final String configKey;

    EnforcementPoint(final String configKey) {
        this.configKey = configKey;
    }

    public String configKey() {
        return configKey;
    }

    /** Resolves a config key such as {@code "inventory"}; {@code null} for an unknown key. */
    public static EnforcementPoint fromConfigKey(final String key) {
        // A null or unknown key yields null, and matching is exact and case-sensitive.
        if (key == null) {
            return null;
        }
        for (final EnforcementPoint point : values()) {
            if (point.configKey.equals(key)) {
                return point;
            }
        }
        return null;
    }
}
