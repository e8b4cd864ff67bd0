package io.github.ellerix.runtime;

import net.minecraft.resources.ResourceLocation;

/**
 * How completely a dimension's biome rule is applied. Keys starting with
 * {@code parameter-rewrite} mean full coverage.
 */
public enum BiomeCoverage {
    /** The multi-noise parameter list was rewritten, so every biome lookup sees the substitute. */
    PARAMETER_REWRITE("parameter-rewrite"),
    /** The palette TerraBlender merged in was rewritten as well. */
    PARAMETER_REWRITE_TERRABLENDER("parameter-rewrite-terrablender"),
    /**
     * The biome source cannot be rewritten; only chunk biome filling substitutes, so code that
     * searches the source directly can still find denied biomes.
     */
    RESOLVER_ONLY("resolver-only"),
    /** A biome rule governs the dimension, but nothing substitutes its biomes. */
    UNCOVERED("uncovered");

    private final String key;

    BiomeCoverage(final String key) {
        this.key = key;
    }

    /** The value written to reports and shown by the report command. */
    public String key() {
        return key;
    }

    /** A sentence for the log or a validation warning. */
    public String describe(final ResourceLocation dimension, final int substituted) {
        final String detail = switch (this) {
            case PARAMETER_REWRITE -> "biome parameter list rewritten, " + substituted + " entries substituted";
            case PARAMETER_REWRITE_TERRABLENDER -> "TerraBlender-merged biome parameter list rewritten, "
                    + substituted + " entries substituted";
            case RESOLVER_ONLY -> "only chunk biome filling is substituted; lookups that search the biome source"
                    + " directly (such as /locate biome) may still report denied biomes";
            case UNCOVERED -> "a biome rule governs this dimension but nothing substitutes its biomes;"
                    + " denied biomes may generate";
        };
        return "biome coverage for " + dimension + ": " + key + " (" + detail + ")";
    }
}
