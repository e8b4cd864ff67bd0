/*
 * Wraps two chunk generation steps, structure starts and carvers. Each step calls
 * ElleRixRuntime.enterDimension at its head and exitDimension at its return. Code running inside
 * those steps can therefore read the chunk's level dimension through
 * ElleRixRuntime.currentDimensionOrNull, as the structure filter in ChunkGeneratorMixin does.
 * Every enter hook has exactly one matching exit hook on the same target method. The hooks are
 * static because the target methods are static.
 */
package io.github.ellerix.mixin;

import io.github.ellerix.ElleRixRuntime;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.chunk.status.ChunkStatusTasks")
public class ChunkStatusTasksMixin {
    /**
     * 構造開始点の生成中、処理中のディメンション（ResourceKey<Level>）を
     * ElleRixRuntimeから参照できるようにする。
     *
     * @param context Worldgenコンテキスト
     * @param step ChunkStep
     * @param neighbors ChunkGenerationに使用する隣接チャンク
     * @param chunk ChunkGenerationに使用するChunkAccess
     */
    @Inject(method = "generateStructureStarts",
            at = @At("HEAD"))
    private static void ellerix$enterStructureStarts(final WorldGenContext context,
                                                            final ChunkStep step,
                                                            final StaticCache2D<GenerationChunkHolder> neighbors,
                                                            final ChunkAccess chunk,
                                                            final CallbackInfoReturnable<CompletableFuture<ChunkAccess>> cir) {
        // The dimension comes from the WorldGenContext's level, which is the level whose chunk is
        // being generated.
        ElleRixRuntime.enterDimension(context.level().dimension());
    }

    @Inject(method = "generateStructureStarts",
            at = @At("RETURN"))
    private static void ellerix$exitStructureStarts(final WorldGenContext context,
                                                           final ChunkStep step,
                                                           final StaticCache2D<GenerationChunkHolder> neighbors,
                                                           final ChunkAccess chunk,
                                                           final CallbackInfoReturnable<CompletableFuture<ChunkAccess>> cir) {
        // This runs when generateStructureStarts returns its future. The scope therefore covers
        // only work done inside the call itself, not work the future completes later.
        ElleRixRuntime.exitDimension();
    }

    @Inject(method = "generateCarvers",
            at = @At("HEAD"))
    private static void ellerix$enterCarvers(final WorldGenContext context,
                                                    final ChunkStep step,
                                                    final StaticCache2D<GenerationChunkHolder> neighbors,
                                                    final ChunkAccess chunk,
                                                    final CallbackInfoReturnable<CompletableFuture<ChunkAccess>> cir) {
        // Carvers get the same kind of scope, so code called while carvers are generated also sees
        // the dimension.
        ElleRixRuntime.enterDimension(context.level().dimension());
    }

    /**
     * Carver生成の終了に合わせ、ディメンションの参照範囲を終了する。
     *
     * @param context Worldgenコンテキスト
     * @param step ChunkStep
     * @param neighbors ChunkGenerationに使用する隣接チャンク
     * @param chunk ChunkGenerationに使用するChunkAccess
     */
    @Inject(method = "generateCarvers",
            at = @At("RETURN"))
    private static void ellerix$exitCarvers(final WorldGenContext context,
                                                   final ChunkStep step,
                                                   final StaticCache2D<GenerationChunkHolder> neighbors,
                                                   final ChunkAccess chunk,
                                                   final CallbackInfoReturnable<CompletableFuture<ChunkAccess>> cir) {
        // Like the structure-start exit, this fires when the future is returned, not when carving
        // finishes.
        ElleRixRuntime.exitDimension();
    }
}
