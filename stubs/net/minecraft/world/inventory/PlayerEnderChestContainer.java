// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.PlayerEnderChestContainer: a small working replacement (no game logic).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }
}
