// Stand-in for Minecraft 1.21.1's net.minecraft.world.Container: a small working replacement (no game logic).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
