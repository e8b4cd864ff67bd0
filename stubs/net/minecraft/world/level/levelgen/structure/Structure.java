// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.structure.Structure: a small working replacement (no game logic).
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonObject;

/** Loaded from datapack JSON; identity is its only behaviour. */
public class Structure {
    private final JsonObject json;

    public Structure(JsonObject json) {
        this.json = json;
    }

    public JsonObject toJson() {
        return json.deepCopy();
    }
}
