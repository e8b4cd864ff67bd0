// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biome: a small working replacement (no game logic).
package net.minecraft.world.level.biome;

import com.google.gson.JsonObject;

/** A biome as loaded from datapack JSON; identity is its only behaviour. */
public final class Biome {
    private final JsonObject json;

    public Biome(JsonObject json) {
        this.json = json;
    }

    public JsonObject toJson() {
        return json.deepCopy();
    }
}
