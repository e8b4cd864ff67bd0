package io.github.ellerix.ownership;

import io.github.ellerix.rules.ContentCategory;

/** Source of a generated resource that may need explicit routing. */
public enum GenerationClass {
    STRUCTURE,
    FEATURE,
    CARVER,
    ENTITY_SPAWN,
    BIOME,
    NOISE,
    REGION,
    UNKNOWN;

    /** Content category used by routing whitelists; unsupported sources are excluded. */
    public ContentCategory category() {
        // The switch is exhaustive, so a new constant will not compile until it is mapped here.
        return switch (this) {
            case STRUCTURE -> ContentCategory.STRUCTURE;
            case FEATURE -> ContentCategory.FEATURE;
            case CARVER -> ContentCategory.CARVER;
            case ENTITY_SPAWN -> ContentCategory.ENTITY;
            // These give null, and callers must treat null as excluded from routing whitelists.
            case BIOME, NOISE, REGION, UNKNOWN -> null;
        };
    }
}
