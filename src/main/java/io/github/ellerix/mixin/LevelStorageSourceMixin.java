package io.github.ellerix.mixin;

import com.mojang.serialization.Dynamic;

import io.github.ellerix.runtime.ConfigDimensionLifecycle;
import io.github.ellerix.runtime.ConfigDimensionSeeds;
import io.github.ellerix.runtime.SaveDimensionProvenance;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Checks a save against the dimension config before its level data and dimensions are read. */
@Mixin(LevelStorageSource.class)
abstract class LevelStorageSourceMixin {
    /**
     * Swaps the level-data argument at HEAD of getLevelDataAndDimensions, before WorldGenSettings
     * and its dimensions are parsed.
     */
    @ModifyVariable(method = "getLevelDataAndDimensions", at = @At("HEAD"), argsOnly = true)
    private static Dynamic<?> ellerix$checkSaveDimensions(Dynamic<?> levelData) {
        // Throws on a seed mismatch, which aborts the load.
        ConfigDimensionSeeds.validateForLoad(levelData);
        final Set<ResourceLocation> retired = ConfigDimensionLifecycle.retired();
        if (retired.isEmpty()) return levelData;
        final Set<ResourceLocation> owned = SaveDimensionProvenance.read(levelData);
        // Only retired ids can be filtered, so those are the only keys worth removing; a key the
        // save does not have is left as it is.
        return levelData.update("WorldGenSettings", settings -> settings.update("dimensions", dimensions -> {
            Dynamic<?> kept = dimensions;
            for (final ResourceLocation id : retired) {
                if (SaveDimensionProvenance.filters(id, retired, owned)) {
                    kept = kept.remove(id.toString());
                }
            }
            return kept;
        }));
    }
}
