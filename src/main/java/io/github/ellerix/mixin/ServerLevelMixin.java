/*
 * Gives dimensions their own seed by routing seed reads through ConfigDimensionSeeds.seedFor,
 * which receives the dimension key and the global seed. Both the public getter and the
 * constructor's direct read of the world options are rewritten, since the constructor never calls
 * getSeed. Dimensions with an explicit config seed also get their own random sequences instead of
 * the overworld's shared set.
 */
package io.github.ellerix.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.github.ellerix.runtime.ConfigDimensionSeeds;

import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Uses the configured seed for router-owned dimensions. */
@Mixin(ServerLevel.class)
abstract class ServerLevelMixin {
    /**
     * require = 1 makes mixin application fail if the getSeed target is not found, instead of
     * silently leaving every dimension on the global seed.
     */
    @ModifyReturnValue(
            method = "getSeed",
            at = @At("RETURN"),
            require = 1
    )
    private long ellerix$dimensionSeed(long globalSeed) {
        ServerLevel self = (ServerLevel) (Object) this;
        return ConfigDimensionSeeds.seedFor(self.dimension(), globalSeed);
    }

    /** ServerLevel captures the seed directly, so the getter cannot cover it. */
    @ModifyExpressionValue(
            method = "<init>",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/levelgen/WorldOptions;seed()J"
            ),
            require = 1
    )
    private long ellerix$directConstructorSeed(
            long globalSeed,
            MinecraftServer server,
            Executor dispatcher,
            LevelStorageSource.LevelStorageAccess storageSource,
            ServerLevelData serverLevelData,
            ResourceKey<Level> dimension
    ) {
        // The seed is chosen from the constructor's dimension argument; the returned value
        // replaces the options seed wherever the constructor uses that call's result.
        return ConfigDimensionSeeds.seedFor(dimension, globalSeed);
    }

    /**
     * The server hands the overworld's /random sequences to every other level. A dimension with an
     * explicit config seed gets null instead, so the constructor builds its own from that seed.
     */
    @ModifyVariable(
            method = "<init>",
            at = @At("LOAD"),
            argsOnly = true,
            require = 1
    )
    private RandomSequences ellerix$dimensionLocalSequences(
            RandomSequences sharedSequences,
            MinecraftServer server,
            Executor dispatcher,
            LevelStorageSource.LevelStorageAccess storageSource,
            ServerLevelData serverLevelData,
            ResourceKey<Level> dimension
    ) {
        // Dimensions without an explicit seed keep the shared instance, so only config-seeded
        // dimensions get separate sequences.
        return ConfigDimensionSeeds.hasExplicitSeed(dimension) ? null : sharedSequences;
    }
}
