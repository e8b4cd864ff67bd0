// Stand-in for Minecraft 1.21.1's DataProvider: a small working replacement (saveStable writes pretty key-sorted JSON).
package net.minecraft.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public interface DataProvider {
    Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    CompletableFuture<?> run(CachedOutput output);

    String getName();

    @SuppressWarnings("deprecation")
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        // Writes synchronously and fails the future on IOException; vanilla writes on a background
        // executor and just logs the error.
        try {
            byte[] bytes = PRETTY.toJson(sortKeys(json)).getBytes(StandardCharsets.UTF_8);
            output.writeIfNeeded(path, bytes, Hashing.sha1().hashBytes(bytes));
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private static JsonElement sortKeys(JsonElement json) {
        if (json.isJsonObject()) {
            // Plain alphabetical key order; vanilla puts type, then parent, ahead of the rest.
            Map<String, JsonElement> sorted = new TreeMap<>(json.getAsJsonObject().asMap());
            JsonObject copy = new JsonObject();
            sorted.forEach((key, value) -> copy.add(key, sortKeys(value)));
            return copy;
        }
        if (json.isJsonArray()) {
            JsonArray copy = new JsonArray();
            json.getAsJsonArray().forEach(element -> copy.add(sortKeys(element)));
            return copy;
        }
        return json;
    }

    @FunctionalInterface
    interface Factory<T extends DataProvider> {
        T create(PackOutput output);
    }
}
