// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Item: a small working replacement (no game logic).
package net.minecraft.world.item;

public class Item {
    public Item() {
    }
}
