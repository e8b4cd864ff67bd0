// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.NoiseGeneratorSettings: a small working replacement (no game logic).
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonObject;

/** Loaded from datapack JSON; identity is its only behaviour. */
public final class NoiseGeneratorSettings {
    private final JsonObject json;

    public NoiseGeneratorSettings(JsonObject json) {
        this.json = json;
    }

    public JsonObject toJson() {
        return json.deepCopy();
    }
}
