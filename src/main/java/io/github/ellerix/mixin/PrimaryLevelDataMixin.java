/*
 * Appends config-owned dimension and seed metadata to the level data tag each time vanilla
 * serializes it, so the records are saved with the world.
 */
package io.github.ellerix.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.github.ellerix.runtime.ConfigDimensionOwnership;
import io.github.ellerix.runtime.ConfigDimensionSeeds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.PrimaryLevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Writes config-owned dimension and seed ownership metadata. */
@Mixin(PrimaryLevelData.class)
abstract class PrimaryLevelDataMixin {
    /**
     * Shadow of the vanilla accessor, letting the mixin read the world options of this level data.
     */
    @Shadow public abstract WorldOptions worldGenOptions();

    @ModifyReturnValue(method = "createTag", at = @At("RETURN"))
    private CompoundTag ellerix$recordConfigOwnedDimensions(CompoundTag levelData) {
        ConfigDimensionOwnership.recordInto(levelData);
        // The world's global seed from the world-generation options is passed in alongside the
        // tag.
        ConfigDimensionSeeds.recordInto(levelData, this.worldGenOptions().seed());
        // The same tag, mutated in place, is returned so vanilla writes it out with the extra
        // entries.
        return levelData;
    }
}
