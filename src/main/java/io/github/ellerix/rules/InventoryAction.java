package io.github.ellerix.rules;

/** What to do with a denied item already found in a player's inventory. */
public enum InventoryAction {

    /**
     * allowAll uses OFF, so every category without a configured rule reports OFF, including the
     * item category.
     */
    OFF("off"),

    /** Inform the player that a rule is in effect. */
    WARN("warn"),

    /** Take the item out of the inventory into quarantine. */
    QUARANTINE("quarantine"),

    /** Destroy the item. */
    DELETE("delete");

    private final String configKey;

    InventoryAction(final String configKey) {
        this.configKey = configKey;
    }

    public String configKey() {
        return configKey;
    }

    /** Resolves a config key such as {@code "quarantine"}; {@code null} for an unknown key. */
    public static InventoryAction fromConfigKey(final String key) {
        // A null or unknown key yields null rather than falling back to OFF.
        if (key == null) {
            return null;
        }
        for (final InventoryAction action : values()) {
            if (action.configKey.equals(key)) {
                return action;
            }
        }
        return null;
    }
}
