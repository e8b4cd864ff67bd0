package io.github.ellerix.rules;

import java.util.Set;

/**
 * A class of content a world set can rule on.
 *
 * <p>Every category carries its fixed {@linkplain #validPoints() valid enforcement
 * points}. A rule that asks for a point a category cannot honour is rejected
 * rather than silently ignored.
 */
public enum ContentCategory {

    /**
     * RuleSet indexes its array by ordinal, so each constant gets a slot automatically. The point
     * sets are immutable and shared by every rule of that category.
     */
    STRUCTURE("structure", Set.of(EnforcementPoint.GENERATION, EnforcementPoint.LOOKUP)),
    FEATURE("feature", Set.of(EnforcementPoint.GENERATION)),
    CARVER("carver", Set.of(EnforcementPoint.GENERATION)),
    ENTITY("entity", Set.of(EnforcementPoint.NATURAL_SPAWN, EnforcementPoint.ENTITY_JOIN)),
    BIOME("biome", Set.of(EnforcementPoint.GENERATION)),
    ITEM("item", Set.of(
            EnforcementPoint.LOOT, EnforcementPoint.TRADE,
            EnforcementPoint.CRAFTING, EnforcementPoint.INVENTORY));

    private final String configKey;
    private final Set<EnforcementPoint> validPoints;

    ContentCategory(final String configKey, final Set<EnforcementPoint> validPoints) {
        this.configKey = configKey;
        this.validPoints = validPoints;
    }

    public String configKey() {
        return configKey;
    }

    public Set<EnforcementPoint> validPoints() {
        return validPoints;
    }

    /** Resolves a config key such as {@code "structure"}; {@code null} for an unknown key. */
    public static ContentCategory fromConfigKey(final String key) {
        // Matching is exact and case-sensitive, unlike HungerMode, so "Structure" yields null.
        if (key == null) {
            return null;
        }
        for (final ContentCategory category : values()) {
            if (category.configKey.equals(key)) {
                return category;
            }
        }
        return null;
    }
}
