package io.github.ellerix.profile;

import java.util.Locale;
import java.util.Objects;

/**
 * The per-world-set behavioural policies that apply uniformly across every
 * dimension in a set.
 */
public record EnforcementPolicy(HungerMode hungerMode) {

    /**
     * A null hunger mode fails here with a NullPointerException rather than later, when the policy
     * is read.
     */
    public EnforcementPolicy {
        Objects.requireNonNull(hungerMode, "hungerMode");
    }

    /**
     * The generic defaults keep vanilla hunger, so a set built through WorldSet.of changes no food
     * mechanics.
     */
    public static EnforcementPolicy genericDefaults() {
        return new EnforcementPolicy(HungerMode.VANILLA);
    }

    /** How hunger behaves inside a world set. */
    public enum HungerMode {

        /** Standard vanilla food mechanics. */
        VANILLA("vanilla"),

        NO_SATURATION("no_saturation"),

        CUSTOM("custom");

        private final String configKey;

        HungerMode(final String configKey) {
            this.configKey = configKey;
        }

        public String configKey() {
            return configKey;
        }

        /** Resolves a config key such as {@code "no_saturation"}, case-insensitively; {@code null} for an unknown key. */
        public static HungerMode fromConfigKey(final String key) {
            if (key == null) {
                return null;
            }
            // Locale.ROOT keeps lowercasing independent of the server's default locale, so
            // "NO_SATURATION" matches the same way everywhere.
            final String normalised = key.toLowerCase(Locale.ROOT);
            for (final HungerMode mode : values()) {
                if (mode.configKey.equals(normalised)) {
                    return mode;
                }
            }
            return null;
        }
    }
}
