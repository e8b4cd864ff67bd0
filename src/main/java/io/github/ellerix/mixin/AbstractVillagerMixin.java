/*
 * Filters a villager's trade list on the server: after getOffers returns, each offer that the
 * active runtime's trade filter rejects for the villager's level is removed from the returned list
 * in place.
 */
package io.github.ellerix.mixin;

import io.github.ellerix.ElleRixRuntime;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractVillager.class)
abstract class AbstractVillagerMixin {
    @Inject(method = "getOffers", at = @At("RETURN"))
    private void ellerix$removeForbiddenOffers(CallbackInfoReturnable<MerchantOffers> callback) {
        final AbstractVillager villager = (AbstractVillager) (Object) this;
        // Levels that are not a ServerLevel are skipped, because the filter is given a
        // ServerLevel.
        if (!(villager.level() instanceof ServerLevel level)) return;
        final ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) return;
        callback.getReturnValue().removeIf(offer -> !runtime.tradeFilter().allow(level, offer));
    }
}
