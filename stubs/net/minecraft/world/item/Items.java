// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items: a small working replacement (no game logic).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air"));

    private Items() {
    }
}
