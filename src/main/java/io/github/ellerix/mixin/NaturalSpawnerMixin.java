package io.github.ellerix.mixin;

import io.github.ellerix.ElleRixRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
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
        // With no active runtime the vanilla spawn check runs untouched.
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) {
            return;
        }
        // This only vetoes. A denied entity type forces false, but an allowed one leaves the
        // vanilla check to decide, so it never turns an invalid position valid.
        if (!runtime.spawnFilter().allow(level, spawnerData.type)) {
            cir.setReturnValue(false);
        }
    }
}
