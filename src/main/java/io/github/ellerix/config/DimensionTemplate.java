package io.github.ellerix.config;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * The three dimension templates a {@code dimensions.toml} entry may select
 * instead of declaring its own {@code generator_file}. Each pairs a default
 * dimension type with a noise generator: its noise settings and biome source.
 */
public enum DimensionTemplate {

    /**
     * The overworld noise settings over the
     * {@code ellerix:all_overworld_biomes} multi-noise preset.
     */
    OVERWORLD(
            "overworld",
            ResourceLocation.fromNamespaceAndPath("ellerix", "all_overworld_type"),
            "minecraft:overworld",
            multiNoise("ellerix:all_overworld_biomes")
    ),

    /**
     * The nether noise settings over the
     * {@code ellerix:all_nether_biomes} multi-noise preset.
     */
    NETHER(
            "nether",
            ResourceLocation.fromNamespaceAndPath("ellerix", "all_nether_type"),
            "minecraft:nether",
            multiNoise("ellerix:all_nether_biomes")
    ),

    /**
     * The end noise settings over the {@code minecraft:the_end} biome source,
     * using the {@code minecraft:the_end} dimension type.
     */
    END(
            "end",
            ResourceLocation.withDefaultNamespace("the_end"),
            "minecraft:end",
            theEnd()
    );

    /**
     * Each call builds a new object, so no two templates share a biome source.
     */
    private static JsonObject multiNoise(String preset) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:multi_noise");
        json.addProperty("preset", preset);
        return json;
    }

    private static JsonObject theEnd() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:the_end");
        return json;
    }

    private final String configKey;
    private final ResourceLocation defaultDimensionType;
    private final String noiseSettings;
    private final JsonObject biomeSource;

    DimensionTemplate(String configKey, ResourceLocation defaultDimensionType,
                      String noiseSettings, JsonObject biomeSource) {
        this.configKey = configKey;
        this.defaultDimensionType = defaultDimensionType;
        this.noiseSettings = noiseSettings;
        this.biomeSource = biomeSource;
    }

    /** The {@code template = "..."} value selecting this template. */
    public String configKey() {
        return configKey;
    }

    /** The dimension type used when a declaration names no {@code dimension_type}. */
    public ResourceLocation defaultDimensionType() {
        return defaultDimensionType;
    }

    /**
     * A fresh complete generator JSON. Built per call so the caller may mutate its
     * result without touching the enum's own state.
     */
    public JsonObject generator() {
        JsonObject generator = new JsonObject();
        // Every template uses the noise generator; only the settings name and the biome source
        // differ.
        generator.addProperty("type", "minecraft:noise");
        generator.addProperty("settings", noiseSettings);
        // biomeSource is a single mutable object held by the enum constant for the life of the
        // program. Without this copy, a caller editing one result would change every later
        // generator.
        generator.add("biome_source", biomeSource.deepCopy());
        return generator;
    }

    /** The template named {@code key} (case-insensitive), or {@code null} if it names none. */
    public static DimensionTemplate fromConfigKey(String key) {
        if (key == null) {
            return null;
        }
        // Locale.ROOT keeps matching independent of the default locale; a Turkish locale, for
        // example, lowercases 'I' differently. No trimming is done, so ' nether' finds nothing.
        String normalised = key.toLowerCase(Locale.ROOT);
        for (DimensionTemplate template : values()) {
            if (template.configKey.equals(normalised)) {
                return template;
            }
        }
        return null;
    }
}
