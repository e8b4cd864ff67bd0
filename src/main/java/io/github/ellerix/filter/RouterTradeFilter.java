/*
 * Allows a merchant offer only when its result and its costs all pass the item filter at the TRADE
 * point, checked in that order and stopping at the first rejection.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.rules.EnforcementPoint;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public final class RouterTradeFilter {
    private final RouterLootFilter lootFilter;

    public RouterTradeFilter(ElleRixRuntime runtime) {
        // The loot filter is fetched once here, so the runtime must already supply it when this is
        // constructed, and this instance keeps that same filter afterwards.
        this.lootFilter = runtime.lootFilter();
    }

    public boolean allow(ResourceKey<Level> dimension, ResourceLocation result, ResourceLocation firstCost, ResourceLocation secondCost) {
        return this.lootFilter.allow(dimension, result, EnforcementPoint.TRADE)
            && this.lootFilter.allow(dimension, firstCost, EnforcementPoint.TRADE)
            && this.lootFilter.allow(dimension, secondCost, EnforcementPoint.TRADE);
    }

    /**
     * An offer without a second cost has an empty stack there, which is not checked.
     */
    public boolean allow(ServerLevel level, MerchantOffer offer) {
        return this.lootFilter.allowTrade(level, offer.getResult())
            && this.lootFilter.allowTrade(level, offer.getCostA())
            && (offer.getCostB().isEmpty() || this.lootFilter.allowTrade(level, offer.getCostB()));
    }
}
