package io.github.ellerix.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.ellerix.compat.EndPortalCompat;
import io.github.ellerix.dimension.PortalRouting;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EndPortalBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Routes the end portal's destination through the active runtime. */
@Mixin(EndPortalBlock.class)
abstract class EndPortalBlockMixin {
    /**
     * The key both picks the branch (END enters, anything else exits) and names the level vanilla
     * looks up; it is the only ResourceKey stored in getPortalDestination.
     */
    @ModifyVariable(method = "getPortalDestination", at = @At("STORE"), ordinal = 0)
    private ResourceKey<Level> ellerix$routeBranchKey(ResourceKey<Level> vanillaTarget, ServerLevel level) {
        return PortalRouting.endBranchTargetKey(level, vanillaTarget);
    }

    /** The looked-up level is then replaced by the set member the route leads to. */
    @ModifyExpressionValue(
            method = "getPortalDestination",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/MinecraftServer;getLevel(Lnet/minecraft/resources/ResourceKey;)Lnet/minecraft/server/level/ServerLevel;"
            )
    )
    private ServerLevel ellerix$routeTarget(ServerLevel vanillaTarget, ServerLevel level) {
        return PortalRouting.resolveTargetResult(level.getServer(), vanillaTarget, level, false);
    }

    /**
     * The second ServerPlayer check is the exit branch's: true sends the player to its respawn
     * point, false to the target level's spawn like any other entity.
     */
    @WrapOperation(
            method = "getPortalDestination",
            at = @At(
                    value = "CONSTANT",
                    args = "classValue=net/minecraft/server/level/ServerPlayer",
                    ordinal = 1
            )
    )
    private boolean ellerix$personalRespawn(Object entity, Operation<Boolean> original, ServerLevel level) {
        final boolean serverPlayer = original.call(entity);
        // The vanilla End keeps its vanilla exit; a managed custom End respawns the player only
        // when its set asks for it.
        if (Level.END.equals(level.dimension())) return serverPlayer;
        return EndPortalCompat.shouldUsePersonalRespawn(level.dimension(), serverPlayer);
    }
}
