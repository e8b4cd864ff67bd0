// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.placement.PlacedFeature: a small working replacement (no game logic).
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;

/** Loaded from datapack JSON; identity is its only behaviour. */
public final class PlacedFeature {
    private final JsonObject json;

    public PlacedFeature(JsonObject json) {
        this.json = json;
    }

    public JsonObject toJson() {
        return json.deepCopy();
    }
}
