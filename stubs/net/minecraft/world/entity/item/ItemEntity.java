// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.ItemEntity: a small working replacement (no game logic).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> TYPE = new EntityType<>(MobCategory.MISC);

    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void playerTouch(Player player) {
        if (isRemoved()) {
            return;
        }
        ItemEntityPickupEvent.Pre event = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this));
        if (event.canPickup() == TriState.FALSE) {
            return;
        }
        // There is no pickup delay or owner check, unlike the game; the entity is discarded only
        // once its stack has been fully taken.
        if (!item.isEmpty()) {
            player.getInventory().add(item);
        }
        if (item.isEmpty()) {
            discard();
        }
    }
}
