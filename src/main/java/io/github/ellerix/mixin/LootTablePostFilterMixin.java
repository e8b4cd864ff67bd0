/*
 * Filters loot after a loot table has produced it. When getRandomItems returns, the runtime's loot
 * filter is given the returned item list and the context's level. When fill returns, the filter is
 * given the filled container and the parameters' level. Both hooks do nothing while no runtime is
 * active.
 */
package io.github.ellerix.mixin;

import io.github.ellerix.ElleRixRuntime;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * {@link LootTable}の最終生成結果（{@code getRandomItems} /
 * {@code fill}）の戻り時点で、生成されたルートをフィルタリングする。
 */
@Mixin(LootTable.class)
abstract class LootTablePostFilterMixin {

    @Inject(method = "getRandomItems(Lnet/minecraft/world/level/storage/loot/LootContext;)"
            + "Lit/unimi/dsi/fastutil/objects/ObjectArrayList;",
            at = @At("RETURN"))
    private void ellerix$filterFinalGeneratedLoot(
            final LootContext lootContext,
            final CallbackInfoReturnable<ObjectArrayList<ItemStack>> cir) {
        final ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) return;
        // The returned list is passed as is and the call's result is not used, so the hook keeps
        // the method's original return value.
        runtime.lootFilter().filterGeneratedLoot(lootContext.getLevel(), cir.getReturnValue());
    }

    @Inject(method = "fill", at = @At("RETURN"))
    private void ellerix$filterFinalContainerLoot(
            final Container container,
            final LootParams lootParams,
            final long seed,
            final CallbackInfo ci) {
        final ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) return;
        // This runs after fill has placed its items, so the filter sees the container as filled.
        runtime.lootFilter().filterContainer(lootParams.getLevel(), container);
    }
}
