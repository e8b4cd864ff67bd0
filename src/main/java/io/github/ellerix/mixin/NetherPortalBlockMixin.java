package io.github.ellerix.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.ellerix.dimension.PortalReturnTracker;
import io.github.ellerix.dimension.PortalRouting;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.NetherPortalBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Routes the nether portal's destination through the active runtime. */
@Mixin(NetherPortalBlock.class)
abstract class NetherPortalBlockMixin {
    /**
     * getPortalDestination runs once the portal wait is over, right before the trip, so the
     * portal the player stands in is recorded for the arrival event. A null destination means no
     * trip, so nothing is recorded for it.
     */
    @Inject(method = "getPortalDestination", at = @At("RETURN"))
    private void ellerix$captureReturnPortal(
            ServerLevel level,
            Entity entity,
            BlockPos pos,
            CallbackInfoReturnable<?> cir
    ) {
        if (cir.getReturnValue() != null && entity instanceof ServerPlayer player) {
            PortalReturnTracker.capture(player, level.dimension(), pos);
        }
    }

    /** The level vanilla looks up for its nether/overworld key is replaced by the routed one. */
    @WrapOperation(
            method = "getPortalDestination",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/MinecraftServer;getLevel(Lnet/minecraft/resources/ResourceKey;)Lnet/minecraft/server/level/ServerLevel;"
            )
    )
    private ServerLevel ellerix$routeTarget(
            MinecraftServer server,
            ResourceKey<Level> vanillaTarget,
            Operation<ServerLevel> original,
            ServerLevel level
    ) {
        // The hook does the lookup itself, with the vanilla key when nothing is routed.
        return PortalRouting.resolveTarget(server, vanillaTarget, level, true);
    }

    /**
     * The only boolean stored in getPortalDestination is the "target is the nether" flag that
     * picks the portal search radius.
     */
    @ModifyVariable(method = "getPortalDestination", at = @At("STORE"), ordinal = 0)
    private boolean ellerix$routeNetherSearch(boolean searchesNether, ServerLevel level) {
        return PortalRouting.searchesNetherRadius(level, searchesNether);
    }

    /** An exact-return portal, when one is recorded, replaces the nearest portal vanilla found. */
    @ModifyExpressionValue(
            method = "getExitPortal",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/portal/PortalForcer;findClosestPortalPosition(Lnet/minecraft/core/BlockPos;ZLnet/minecraft/world/level/border/WorldBorder;)Ljava/util/Optional;"
            )
    )
    private Optional<BlockPos> ellerix$exactReturnPortal(
            Optional<BlockPos> vanillaCandidate,
            ServerLevel target,
            Entity entity
    ) {
        // getExitPortal's level is the destination; the entity is still in the source level.
        return PortalRouting.exactReturnPortal(vanillaCandidate, target, entity);
    }
}
