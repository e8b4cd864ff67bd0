// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer: a small working replacement built from datapack folders (no game logic).
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;

import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelResource;

/**
 * A server over a list of packs (lowest priority first): its resource manager, the datapack registries read from
 * {@code data/<ns>/<registry path>/**.json} on top of the vanilla dimension types and level stems, one level per
 * level stem, a player list and per-level saved data. Nothing ticks or generates.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final MultiPackResourceManager resourceManager;
    private final RegistryAccess.Frozen registryAccess;
    private final PlayerList playerList;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer(Path worldDir, List<Pack> packs) {
        this.worldDir = worldDir;
        this.resourceManager = new MultiPackResourceManager(PackType.SERVER_DATA, packs.stream().map(Pack::open).toList());
        // Only these eight datapack registries are read here, while Minecraft loads many more, and
        // JSON under any other data folder is ignored. Biomes, structures, placed features,
        // carvers and noise settings get no built-in vanilla entries, so they must come from the
        // given packs.
        List<RegistryLoader<?>> loaders = List.of(
                new RegistryLoader<>(Registries.DIMENSION_TYPE, DimensionType::fromJson, vanillaDimensionTypes()),
                new RegistryLoader<>(Registries.BIOME, Biome::new, Map.of()),
                new RegistryLoader<>(Registries.STRUCTURE, Structure::new, Map.of()),
                new RegistryLoader<>(Registries.PLACED_FEATURE, PlacedFeature::new, Map.of()),
                new RegistryLoader<ConfiguredWorldCarver<?>>(Registries.CONFIGURED_CARVER, ConfiguredWorldCarver::new, Map.of()),
                new RegistryLoader<>(Registries.NOISE_SETTINGS, NoiseGeneratorSettings::new, Map.of()),
                new RegistryLoader<>(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, this::parseParameterList,
                        vanillaParameterLists()),
                new RegistryLoader<>(Registries.LEVEL_STEM, this::parseLevelStem, vanillaLevelStems()));
        List<Registry<?>> registries = new ArrayList<>();
        loaders.forEach(loader -> registries.add(new MappedRegistry<>(loader.key())));
        registries.add(BuiltInRegistries.ITEM);
        registries.add(BuiltInRegistries.ENTITY_TYPE);
        this.registryAccess = new RegistryAccess.ImmutableRegistryAccess(registries);
        // Unlike Minecraft, where datapacks can never add items or entity types, this stub creates
        // one for each file id under an item or entity_type data folder that the built-in registry
        // lacks.
        registerMissingIds("item", BuiltInRegistries.ITEM, Item::new);
        registerMissingIds("entity_type", BuiltInRegistries.ENTITY_TYPE, () -> new EntityType<>(MobCategory.CREATURE));
        loaders.forEach(this::load);
        this.playerList = new PlayerList(this);
        for (Map.Entry<ResourceKey<LevelStem>, LevelStem> stem : registryAccess.registryOrThrow(Registries.LEVEL_STEM).entrySet()) {
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, stem.getKey().location());
            levels.put(dimension, new ServerLevel(this, dimension, stem.getValue()));
        }
    }

    /** A datapack registry: where its JSON lives (the registry path), how an entry is read, and the vanilla entries. */
    private record RegistryLoader<T>(ResourceKey<? extends Registry<T>> key, Function<JsonObject, T> parser,
            Map<String, Supplier<T>> vanilla) {
    }

    @SuppressWarnings("unchecked")
    private <T> void load(RegistryLoader<T> loader) {
        MappedRegistry<T> registry = (MappedRegistry<T>) registryAccess.registryOrThrow(loader.key());
        loader.vanilla().forEach((path, value) ->
                registry.register(ResourceKey.create(loader.key(), ResourceLocation.withDefaultNamespace(path)), value.get()));
        String folder = loader.key().location().getPath();
        resourceManager.listResources(folder, file -> file.getPath().endsWith(".json")).forEach((file, resource) -> {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    file.getPath().substring(folder.length() + 1, file.getPath().length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                T value = loader.parser().apply(JsonParser.parseReader(reader).getAsJsonObject());
                registry.register(ResourceKey.create(loader.key(), id), value);
            } catch (Exception e) {
                throw new IllegalStateException("Failed to load " + folder + " entry " + id + " from pack "
                        + resource.sourcePackId() + ": " + e, e);
            }
        });
    }

    /** Registers every id found under {@code data/<ns>/<folder>/} that the built-in registry lacks. */
    private <V> void registerMissingIds(String folder, Registry<V> registry, Supplier<? extends V> factory) {
        for (ResourceLocation file : resourceManager.listResources(folder, file -> true).keySet()) {
            String path = file.getPath().substring(folder.length() + 1);
            int dot = path.lastIndexOf('.');
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    dot > path.lastIndexOf('/') ? path.substring(0, dot) : path);
            if (!registry.containsKey(id)) {
                Registry.register(registry, id, factory.get());
            }
        }
    }

    private static Map<String, Supplier<DimensionType>> vanillaDimensionTypes() {
        Map<String, Supplier<DimensionType>> types = new LinkedHashMap<>();
        types.put("overworld", () -> DimensionType.VANILLA_OVERWORLD);
        types.put("overworld_caves", () -> DimensionType.VANILLA_OVERWORLD_CAVES);
        types.put("the_nether", () -> DimensionType.VANILLA_NETHER);
        types.put("the_end", () -> DimensionType.VANILLA_END);
        return types;
    }

    private Map<String, Supplier<MultiNoiseBiomeSourceParameterList>> vanillaParameterLists() {
        Map<String, Supplier<MultiNoiseBiomeSourceParameterList>> lists = new LinkedHashMap<>();
        for (MultiNoiseBiomeSourceParameterList.Preset preset : List.of(MultiNoiseBiomeSourceParameterList.Preset.OVERWORLD,
                MultiNoiseBiomeSourceParameterList.Preset.NETHER)) {
            lists.put(preset.id().getPath(), () -> new MultiNoiseBiomeSourceParameterList(preset,
                    registryAccess.lookupOrThrow(Registries.BIOME)));
        }
        return lists;
    }

    private Map<String, Supplier<LevelStem>> vanillaLevelStems() {
        Map<String, Supplier<LevelStem>> stems = new LinkedHashMap<>();
        stems.put("overworld", () -> parseLevelStem(stemJson("overworld", "overworld",
                "{\"type\":\"minecraft:multi_noise\",\"preset\":\"minecraft:overworld\"}")));
        stems.put("the_nether", () -> parseLevelStem(stemJson("the_nether", "nether",
                "{\"type\":\"minecraft:multi_noise\",\"preset\":\"minecraft:nether\"}")));
        stems.put("the_end", () -> parseLevelStem(stemJson("the_end", "end", "{\"type\":\"minecraft:the_end\"}")));
        return stems;
    }

    private static JsonObject stemJson(String type, String settings, String biomeSource) {
        return JsonParser.parseString("{\"type\":\"minecraft:" + type + "\",\"generator\":{\"type\":\"minecraft:noise\","
                + "\"settings\":\"minecraft:" + settings + "\",\"biome_source\":" + biomeSource + "}}").getAsJsonObject();
    }

    private MultiNoiseBiomeSourceParameterList parseParameterList(JsonObject json) {
        ResourceLocation id = ResourceLocation.parse(json.get("preset").getAsString());
        return new MultiNoiseBiomeSourceParameterList(MultiNoiseBiomeSourceParameterList.Preset.byId(id)
                .orElseThrow(() -> new IllegalStateException("Unknown preset: " + id)),
                registryAccess.lookupOrThrow(Registries.BIOME));
    }

    private LevelStem parseLevelStem(JsonObject json) {
        JsonElement type = json.get("type");
        Holder<DimensionType> dimensionType = type.isJsonObject()
                ? Holder.direct(DimensionType.fromJson(type.getAsJsonObject()))
                : holder(Registries.DIMENSION_TYPE, type.getAsString());
        JsonObject generator = json.getAsJsonObject("generator");
        String generatorType = ResourceLocation.parse(generator.get("type").getAsString()).toString();
        // Only noise generators are read, while Minecraft also accepts flat and debug generators.
        if (!generatorType.equals("minecraft:noise")) {
            throw new IllegalStateException("Unsupported generator type: " + generatorType);
        }
        return new LevelStem(dimensionType, new NoiseBasedChunkGenerator(parseBiomeSource(generator.getAsJsonObject("biome_source"))));
    }

    private BiomeSource parseBiomeSource(JsonObject json) {
        String type = ResourceLocation.parse(json.get("type").getAsString()).toString();
        switch (type) {
            case "minecraft:multi_noise":
                if (json.has("preset")) {
                    return MultiNoiseBiomeSource.createFromPreset(
                            holder(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, json.get("preset").getAsString()));
                }
                List<Pair<Climate.ParameterPoint, Holder<Biome>>> entries = new ArrayList<>();
                for (JsonElement element : json.getAsJsonArray("biomes")) {
                    JsonObject entry = element.getAsJsonObject();
                    JsonObject p = entry.getAsJsonObject("parameters");
                    entries.add(new Pair<>(new Climate.ParameterPoint(parameter(p, "temperature"), parameter(p, "humidity"),
                            parameter(p, "continentalness"), parameter(p, "erosion"), parameter(p, "depth"),
                            parameter(p, "weirdness"), Climate.quantizeCoord(p.get("offset").getAsFloat())),
                            holder(Registries.BIOME, entry.get("biome").getAsString())));
                }
                return MultiNoiseBiomeSource.createFromList(new Climate.ParameterList<>(entries));
            case "minecraft:fixed":
                return new FixedBiomeSource(holder(Registries.BIOME, json.get("biome").getAsString()));
            case "minecraft:the_end":
                return new TheEndBiomeSource(registryAccess.lookupOrThrow(Registries.BIOME));
            // Minecraft also accepts checkerboard biome sources, which this stub rejects here.
            default:
                throw new IllegalStateException("Unsupported biome source type: " + type);
        }
    }

    private static Climate.Parameter parameter(JsonObject parameters, String name) {
        JsonElement value = parameters.get(name);
        if (value.isJsonArray()) {
            JsonArray span = value.getAsJsonArray();
            return Climate.Parameter.span(span.get(0).getAsFloat(), span.get(1).getAsFloat());
        }
        return Climate.Parameter.point(value.getAsFloat());
    }

    private <T> Holder<T> holder(ResourceKey<? extends Registry<T>> registryKey, String id) {
        ResourceKey<T> key = ResourceKey.create(registryKey, ResourceLocation.parse(id));
        Registry<T> registry = registryAccess.registryOrThrow(registryKey);
        return registry.getHolder(key).orElseThrow(() -> new IllegalStateException("Unknown registry entry: " + key));
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    @Nullable
    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return Collections.unmodifiableSet(levels.keySet());
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** A console source: permission level 4, no entity, in the overworld. */
    public CommandSourceStack createCommandSourceStack(CommandSource sink) {
        return new CommandSourceStack(sink, this, overworld(), null, 4);
    }

    /** Writes the dirty saved data of every level. */
    public void saveAllData() {
        levels.values().forEach(level -> level.getDataStorage().save());
    }
}
