package io.github.ellerix.rules;

/** What a category allows for ids that match neither the allow nor the deny lists. */
public enum DefaultDecision {

    /**
     * Only DENY makes a worldgen category count as curating in RuleSet.curatesWorldgen().
     */
    ALLOW("allow"),
    DENY("deny");

    private final String configKey;

    DefaultDecision(final String configKey) {
        this.configKey = configKey;
    }

    public String configKey() {
        return configKey;
    }

    /**
     * Matching is exact and case-sensitive, and a null or unknown key yields null.
     */
    public static DefaultDecision fromConfigKey(final String key) {
        if (key == null) {
            return null;
        }
        for (final DefaultDecision decision : values()) {
            if (decision.configKey.equals(key)) {
                return decision;
            }
        }
        return null;
    }
}
