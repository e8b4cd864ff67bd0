// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityType: a small working replacement (no game logic).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class EntityType<T extends Entity> {
    private final MobCategory category;

    public EntityType(MobCategory category) {
        this.category = category;
    }

    public MobCategory getCategory() {
        return category;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }
}
