// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the two built-in registries the mod reads (no game logic).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedMappedRegistry<>("minecraft:air", Registries.ITEM);
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE =
            new DefaultedMappedRegistry<>("minecraft:pig", Registries.ENTITY_TYPE);

    static {
        // Only air and pig are registered here, unlike vanilla, which fills these registries with
        // every built-in item and entity type.
        Registry.register(ITEM, ResourceLocation.withDefaultNamespace("air"), new Item());
        Registry.register(ENTITY_TYPE, ResourceLocation.withDefaultNamespace("pig"), new EntityType<>(MobCategory.CREATURE));
    }

    private BuiltInRegistries() {
    }
}
