// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.npc.AbstractVillager: a small working replacement (mixin target).
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends Mob {
    /**
     * Offers start empty and are never filled, while the game fills them with trades on the first
     * getOffers call.
     */
    private final MerchantOffers offers = new MerchantOffers();

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() {
        return offers;
    }
}
