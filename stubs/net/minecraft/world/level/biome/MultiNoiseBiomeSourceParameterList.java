// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList: a small working replacement (no game logic).
package net.minecraft.world.level.biome;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named climate palette; its biome holders are resolved through the getter when first needed. */
public class MultiNoiseBiomeSourceParameterList {
    private final Preset preset;
    private final HolderGetter<Biome> biomes;
    private Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSourceParameterList(Preset preset, HolderGetter<Biome> biomes) {
        this.preset = preset;
        this.biomes = biomes;
    }

    public Preset preset() {
        return preset;
    }

    public synchronized Climate.ParameterList<Holder<Biome>> parameters() {
        // Biome holders are resolved lazily on this first call, so a missing key throws here; the
        // game resolves them eagerly in the constructor.
        if (parameters == null) {
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> resolved = new ArrayList<>();
            for (Pair<Climate.ParameterPoint, ResourceKey<Biome>> entry : preset.entries()) {
                resolved.add(new Pair<>(entry.getFirst(), biomes.getOrThrow(entry.getSecond())));
            }
            parameters = new Climate.ParameterList<>(resolved);
        }
        return parameters;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("preset", preset.id().toString());
        return json;
    }

    public record Preset(ResourceLocation id, List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> entries) {
        public static final Preset NETHER = new Preset(ResourceLocation.withDefaultNamespace("nether"), List.of(
                entry("nether_wastes", 0.0F, 0.0F, 0.0F),
                entry("soul_sand_valley", 0.0F, -0.5F, 0.0F),
                entry("crimson_forest", 0.4F, 0.0F, 0.0F),
                entry("warped_forest", 0.0F, 0.5F, 0.375F),
                entry("basalt_deltas", -0.5F, 0.0F, 0.175F)));
        /**
         * Each biome gets one point, spread evenly along temperature alone; the game builds the
         * overworld palette from a detailed multi-axis climate table, so lookups here land on very
         * different biomes.
         */
        public static final Preset OVERWORLD = new Preset(ResourceLocation.withDefaultNamespace("overworld"), spread(
                "ocean", "deep_ocean", "frozen_ocean", "deep_frozen_ocean", "cold_ocean", "deep_cold_ocean",
                "lukewarm_ocean", "deep_lukewarm_ocean", "warm_ocean", "mushroom_fields", "stony_shore", "beach",
                "snowy_beach", "river", "frozen_river", "plains", "sunflower_plains", "snowy_plains", "ice_spikes",
                "desert", "swamp", "mangrove_swamp", "forest", "flower_forest", "birch_forest",
                "old_growth_birch_forest", "dark_forest", "old_growth_pine_taiga", "old_growth_spruce_taiga", "taiga",
                "snowy_taiga", "savanna", "savanna_plateau", "windswept_hills", "windswept_gravelly_hills",
                "windswept_forest", "windswept_savanna", "jungle", "sparse_jungle", "bamboo_jungle", "badlands",
                "eroded_badlands", "wooded_badlands", "meadow", "cherry_grove", "grove", "snowy_slopes",
                "frozen_peaks", "jagged_peaks", "stony_peaks", "dripstone_caves", "lush_caves", "deep_dark"));
        public static final Map<ResourceLocation, Preset> BY_NAME = Map.of(NETHER.id(), NETHER, OVERWORLD.id(), OVERWORLD);

        public static Optional<Preset> byId(ResourceLocation id) {
            return Optional.ofNullable(BY_NAME.get(id));
        }

        private static Pair<Climate.ParameterPoint, ResourceKey<Biome>> entry(String biome, float temperature,
                float humidity, float offset) {
            return new Pair<>(Climate.parameters(temperature, humidity, 0.0F, 0.0F, 0.0F, 0.0F, offset),
                    ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(biome)));
        }

        /** One point per biome, spread evenly over the temperature axis. */
        private static List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> spread(String... biomes) {
            List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> entries = new ArrayList<>();
            for (int i = 0; i < biomes.length; i++) {
                entries.add(entry(biomes[i], -1.0F + 2.0F * (i + 0.5F) / biomes.length, 0.0F, 0.0F));
            }
            return List.copyOf(entries);
        }
    }
}
