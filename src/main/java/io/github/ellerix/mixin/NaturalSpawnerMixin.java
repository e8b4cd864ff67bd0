/*
 * Hooks two points of vanilla mob spawning into the active runtime's spawn filter: the
 * per-position validity check run during natural spawning, and the weighted creature list read
 * when a chunk is first generated. Both hooks fetch the runtime on every call and leave vanilla
 * behaviour untouched when none is active. The first decides per entity type and level and can
 * only turn a valid position invalid. The second replaces the whole list, keyed by dimension.
 */
package io.github.ellerix.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import io.github.ellerix.ElleRixRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Filters the actual natural-spawning decision, not just spawn-list generation. */
@Mixin(targets = "net.minecraft.world.level.NaturalSpawner")
public class NaturalSpawnerMixin {
    /** filters natural-spawn placement; commands, eggs, and spawners bypass it. */
    @Inject(
            method = "isValidSpawnPostitionForType",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void ellerix$filterSpawn(
            ServerLevel level,
            MobCategory category,
            StructureManager structureManager,
            ChunkGenerator chunkGenerator,
            MobSpawnSettings.SpawnerData spawnerData,
            BlockPos.MutableBlockPos pos,
            double distanceSquared,
            CallbackInfoReturnable<Boolean> cir
    ) {
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        // With no runtime there is nothing to filter, and returning without touching cir lets the
        // vanilla check run normally.
        if (runtime == null) {
            return;
        }
        // Setting false cancels the vanilla method at its head, so a rejected type is unspawnable
        // here; an allowed type falls through to vanilla's own checks rather than being forced
        // true.
        if (!runtime.spawnFilter().allow(level, spawnerData.type)) {
            cir.setReturnValue(false);
        }
    }

    /** Filters the creature list that chunk generation draws its initial mobs from. */
    @ModifyExpressionValue(
            method = "spawnMobsForChunkGeneration",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/biome/MobSpawnSettings;getMobs(Lnet/minecraft/world/entity/MobCategory;)Lnet/minecraft/util/random/WeightedRandomList;"
            )
    )
    private static WeightedRandomList<MobSpawnSettings.SpawnerData> ellerix$filterChunkGenerationSpawns(
            WeightedRandomList<MobSpawnSettings.SpawnerData> spawners,
            ServerLevelAccessor levelAccessor
    ) {
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        // Without a runtime the vanilla list is passed back unchanged.
        if (runtime == null) {
            return spawners;
        }
        // The accessor is the generating region; its level names the dimension.
        return runtime.spawnFilter().filterChunkGenerationSpawns(levelAccessor.getLevel().dimension(), spawners);
    }
}
