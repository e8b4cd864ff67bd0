// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.dimension.DimensionType: a small working replacement (no game logic).
package net.minecraft.world.level.dimension;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.OptionalLong;

import net.minecraft.resources.ResourceLocation;

/** The vanilla dimension-type fields, flattened (the monster settings sit beside the others), read from and written to the datapack JSON. */
public record DimensionType(OptionalLong fixedTime, boolean hasSkylight, boolean hasCeiling, boolean ultrawarm,
        boolean natural, double coordinateScale, boolean bedWorks, boolean respawnAnchorWorks, int minY, int height,
        int logicalHeight, String infiniburn, ResourceLocation effects, float ambientLight, boolean piglinSafe,
        boolean hasRaids, JsonElement monsterSpawnLightLevel, int monsterSpawnBlockLightLimit) {
    private static final JsonElement UNIFORM_0_7 = JsonParser.parseString(
            "{\"type\":\"minecraft:uniform\",\"min_inclusive\":0,\"max_inclusive\":7}");

    public static final DimensionType VANILLA_OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, false,
            true, 1.0, true, false, -64, 384, 384, "#minecraft:infiniburn_overworld",
            ResourceLocation.withDefaultNamespace("overworld"), 0.0F, false, true, UNIFORM_0_7, 0);
    public static final DimensionType VANILLA_OVERWORLD_CAVES = new DimensionType(OptionalLong.empty(), true, true,
            false, true, 1.0, true, false, -64, 384, 384, "#minecraft:infiniburn_overworld",
            ResourceLocation.withDefaultNamespace("overworld"), 0.0F, false, true, UNIFORM_0_7, 0);
    public static final DimensionType VANILLA_NETHER = new DimensionType(OptionalLong.of(18000L), false, true, true,
            false, 8.0, false, true, 0, 256, 128, "#minecraft:infiniburn_nether",
            ResourceLocation.withDefaultNamespace("the_nether"), 0.1F, true, false, new JsonPrimitive(7), 15);
    public static final DimensionType VANILLA_END = new DimensionType(OptionalLong.of(6000L), false, false, false,
            false, 1.0, false, false, 0, 256, 256, "#minecraft:infiniburn_end",
            ResourceLocation.withDefaultNamespace("the_end"), 0.0F, false, true, UNIFORM_0_7, 0);

    /**
     * Fields are read with no range checks, and a missing required key fails with a
     * NullPointerException; the game rejects heights and min_y that are not multiples of 16, a
     * logical height above the height, and a column past the build limit.
     */
    public static DimensionType fromJson(JsonObject json) {
        return new DimensionType(
                json.has("fixed_time") ? OptionalLong.of(json.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                json.get("has_skylight").getAsBoolean(), json.get("has_ceiling").getAsBoolean(),
                json.get("ultrawarm").getAsBoolean(), json.get("natural").getAsBoolean(),
                json.get("coordinate_scale").getAsDouble(), json.get("bed_works").getAsBoolean(),
                json.get("respawn_anchor_works").getAsBoolean(), json.get("min_y").getAsInt(),
                json.get("height").getAsInt(), json.get("logical_height").getAsInt(),
                json.get("infiniburn").getAsString(),
                json.has("effects") ? ResourceLocation.parse(json.get("effects").getAsString())
                        : ResourceLocation.withDefaultNamespace("overworld"),
                json.get("ambient_light").getAsFloat(), json.get("piglin_safe").getAsBoolean(),
                json.get("has_raids").getAsBoolean(), json.get("monster_spawn_light_level").deepCopy(),
                json.get("monster_spawn_block_light_limit").getAsInt());
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("ambient_light", ambientLight);
        json.addProperty("bed_works", bedWorks);
        json.addProperty("coordinate_scale", coordinateScale);
        json.addProperty("effects", effects.toString());
        fixedTime.ifPresent(time -> json.addProperty("fixed_time", time));
        json.addProperty("has_ceiling", hasCeiling);
        json.addProperty("has_raids", hasRaids);
        json.addProperty("has_skylight", hasSkylight);
        json.addProperty("height", height);
        json.addProperty("infiniburn", infiniburn);
        json.addProperty("logical_height", logicalHeight);
        json.addProperty("min_y", minY);
        json.addProperty("monster_spawn_block_light_limit", monsterSpawnBlockLightLimit);
        json.add("monster_spawn_light_level", monsterSpawnLightLevel.deepCopy());
        json.addProperty("natural", natural);
        json.addProperty("piglin_safe", piglinSafe);
        json.addProperty("respawn_anchor_works", respawnAnchorWorks);
        json.addProperty("ultrawarm", ultrawarm);
        return json;
    }
}
