package io.github.ellerix.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a Gson {@link JsonObject} into an in-memory Night Config hierarchy.
 *
 * <p>Objects become nested {@link Config}s and arrays become {@link ArrayList}s.
 * Booleans stay booleans and strings stay strings; any other primitive is parsed
 * from its string form as a {@link Long} when it is an integer and as a
 * {@link Double} otherwise.
 *
 * <p>{@code null} object members are left out of the result, while {@code null}
 * array elements are kept as {@code null}.
 */
public final class JsonToConfig {

    private JsonToConfig() {
    }

    /**
     * Copies {@code json}'s non-{@code null} members into a fresh in-memory
     * {@link Config}, recursively, so the result shares no state with {@code json}.
     */
    public static UnmodifiableConfig convert(JsonObject json) {
        Config config = Config.inMemory();
        for (String key : json.keySet()) {
            JsonElement value = json.get(key);
            // Members set to JSON null are dropped rather than stored, so the key is absent from
            // the result.
            if (value != null && !value.isJsonNull()) {
                // A single-element path keeps a key containing '.' as one key, where a dotted
                // string would be split into nested tables.
                config.set(List.of(key), convertValue(value));
            }
        }
        return config;
    }

    /** Converts any non-{@code null} element. */
    private static Object convertValue(JsonElement element) {
        if (element.isJsonObject()) {
            return convert(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return convertArray(element.getAsJsonArray());
        }
        return convertPrimitive(element.getAsJsonPrimitive());
    }

    /**
     * Copies the array into a fresh {@link ArrayList}, preserving order and
     * element {@code null}s, which an immutable list could not hold.
     */
    private static List<Object> convertArray(JsonArray array) {
        List<Object> values = new ArrayList<>(array.size());
        for (JsonElement element : array) {
            values.add(element.isJsonNull() ? null : convertValue(element));
        }
        return values;
    }

    /**
     * Booleans and strings are kept as-is. Every other primitive is a JSON number:
     * its text is tried as a {@link Long} and a non-integer literal falls back to
     * {@link Double}.
     */
    private static Object convertPrimitive(JsonPrimitive primitive) {
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        // For a number this is its literal text. '42' becomes 42L, while '1.5', '1e3' and an
        // integer too large for a long fall back to Double, giving 1000.0 for '1e3'.
        String text = primitive.getAsString();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException notAnInteger) {
            return primitive.getAsDouble();
        }
    }
}
