/*
 * Makes portal lighting treat managed dimensions as portal dimensions. At the head of
 * inPortalDimension, if the active runtime resolves the level's dimension to a world set, and that
 * dimension is the set's overworld or its nether, the result is forced to true. In every other
 * case the vanilla check runs unchanged.
 */
package io.github.ellerix.mixin;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.profile.WorldSet;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BaseFireBlock.class)
public class BaseFireBlockMixin {

    /**
     * 管理対象ワールドセットのOverworld・ネザーに当たるディメンションを
     * ポータル生成可能なディメンションとして扱う。
     */
    @Inject(method = "inPortalDimension",
            at = @At("HEAD"),
            cancellable = true)
    private static void ellerix$allowManagedPortalDimensions(final Level level,
                                                                    final CallbackInfoReturnable<Boolean> cir) {
        final ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) return;
        final ResourceKey<Level> dimension = level.dimension();
        final WorldSet worldSet = runtime.resolver().resolve(dimension).orElse(null);
        // A dimension that resolves to no world set falls through to the vanilla check, as does
        // one that is neither the set's overworld nor its nether.
        if (worldSet == null) return;
        if (dimension.equals(worldSet.overworld())
                || worldSet.nether().filter(dimension::equals).isPresent()) {
            cir.setReturnValue(true);
        }
    }
}
