/*
 * Writes one dimension tag JSON file for each world set in the bundled router config. Each file is
 * placed at ellerix:<world set id> in the dimension tag folder and lists that set's member
 * dimensions. The config is read once, when the provider is constructed, and run turns each world
 * set into a save future. It then joins all of them into one result.
 */
package io.github.ellerix.datagen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.profile.WorldSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class DimensionTagDatapackProvider implements DataProvider {
    private final PackOutput.PathProvider dimensionTagPath;
    private final RouterConfig config;

    public DimensionTagDatapackProvider(PackOutput output) {
        this.dimensionTagPath = output.createRegistryTagsPathProvider(Registries.DIMENSION);
        // The world sets are read only here, so run sees the config as it stood when this provider
        // was built.
        this.config = WorldSetDatapackSupport.loadConfig();
    }

    public static void onGatherData(GatherDataEvent event) {
        event.createProvider(DimensionTagDatapackProvider::new);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (WorldSet worldSet : config.worldSets()) {
            ResourceLocation id = WorldSetDatapackSupport.id(worldSet);
            futures.add(DataProvider.saveStable(output, dimensionTag(worldSet), dimensionTagPath.json(id)));
        }
        // allOf completes once every write has finished and fails if any write fails; with no
        // world sets it returns an already completed future.
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    private static JsonObject dimensionTag(WorldSet worldSet) {
        var json = new JsonObject();
        // With replace false, this tag merges with entries for the same tag from other packs
        // instead of overwriting them.
        json.addProperty("replace", false);

        var values = new JsonArray();
        for (String dimension : WorldSetDatapackSupport.memberDimensions(worldSet)) {
            var value = new JsonObject();
            value.addProperty("id", dimension);
            // With required false, a listed dimension that is absent at load time is skipped
            // instead of making the whole tag fail to load.
            value.addProperty("required", false);
            values.add(value);
        }
        json.add("values", values);
        return json;
    }

    @Override
    public String getName() {
        return "Worldgen Router world-set dimension tags";
    }
}
