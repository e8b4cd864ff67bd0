// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Inventory: a small working replacement (no game logic).
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    private static final int MAIN_SIZE = 36;
    private static final int MAX_STACK = 64;

    public final Player player;

    public Inventory(Player player) {
        super(41);
        this.player = player;
    }

    /** Moves as much of the stack as fits into the main inventory (the stack shrinks); true if anything moved. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
            ItemStack existing = getItem(slot);
            if (!existing.isEmpty() && existing.getItem() == stack.getItem() && existing.getCount() < MAX_STACK) {
                int moved = Math.min(stack.getCount(), MAX_STACK - existing.getCount());
                existing.setCount(existing.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) {
                int moved = Math.min(stack.getCount(), MAX_STACK);
                setItem(slot, new ItemStack(stack.getItem(), moved));
                stack.setCount(stack.getCount() - moved);
            }
        }
        return stack.getCount() < before;
    }
}
