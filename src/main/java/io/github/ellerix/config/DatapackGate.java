package io.github.ellerix.config;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A named datapack that opens only when it is enabled and every mod it requires is present, unless
 * {@link #force} overrides that.
 */
public record DatapackGate(
        String id,
        String packPath,
        String description,
        /**
         * Whether the datapack is opened at all when not forced.
         */
        boolean enabled,
        List<String> requireMods,
        Force force
) {
    public DatapackGate {
        // isBlank also refuses ids made only of whitespace.
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Datapack gate id must not be blank");
        }
        if (packPath == null || packPath.isBlank()) {
            throw new IllegalArgumentException("Datapack gate '" + id + "' must name a pack path");
        }
        // The description may be empty, but not null.
        Objects.requireNonNull(description, "description");
        Objects.requireNonNull(force, "force");
        // The copy is unmodifiable and throws on null entries.
        requireMods = List.copyOf(Objects.requireNonNull(requireMods, "requireMods"));
    }

    /**
     * Whether the pack opens: always when forced on, never when forced off or disabled, otherwise only if
     * every one of the {@link #requireMods} is present.
     */
    public boolean opens(Predicate<String> modPresent) {
        // Forced on ignores both enabled and requireMods.
        if (force == Force.ON) {
            return true;
        }
        // Forced off or disabled wins even when every required mod is present.
        if (force == Force.OFF || !enabled) {
            return false;
        }
        // Stops at the first missing mod. An empty list opens any enabled, unforced gate.
        for (String modId : requireMods) {
            if (!modPresent.test(modId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * What the operator wants done about the pack: forced on, forced off, or no decision ({@code UNSET}).
     */
    public enum Force {
        UNSET("unset"),
        ON("on"),
        OFF("off");

        private final String configKey;

        Force(String configKey) {
            this.configKey = configKey;
        }

        public String configKey() {
            return configKey;
        }

        /** The value for a config key, case-insensitively; {@code null} for a null or unknown key. */
        public static Force fromConfigKey(String key) {
            if (key == null) {
                return null;
            }
            // Locale.ROOT keeps the case mapping independent of the system locale. "ON" matches
            // ON, but surrounding whitespace is not trimmed, so " on" gives null.
            String normalised = key.toLowerCase(Locale.ROOT);
            for (Force value : values()) {
                if (value.configKey.equals(normalised)) {
                    return value;
                }
            }
            return null;
        }
    }
}
