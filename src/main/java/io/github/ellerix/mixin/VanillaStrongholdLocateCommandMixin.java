/*
 * Takes over /locate structure for structure ids that VanillaStrongholdCompat.shouldRestoreLocate
 * accepts in the caller's dimension, searching with the generator's map-structure lookup and
 * reporting through LocateCommand's own result formatter. Tag arguments and declined ids fall
 * through to the normal locateStructure body. The mixin priority comes from the compat class and
 * orders this injection against other mixins into the same method.
 */
package io.github.ellerix.mixin;

import com.google.common.base.Stopwatch;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.datafixers.util.Pair;

import io.github.ellerix.compat.VanillaStrongholdCompat;

import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.LocateCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Restores map-style locating for vanilla strongholds where the compat layer asks for it. */
@Mixin(value = LocateCommand.class, priority = VanillaStrongholdCompat.BETTER_STRONGHOLDS_PREEMPTION_MIXIN_PRIORITY)
abstract class VanillaStrongholdLocateCommandMixin {
    /**
     * Uses vanilla's translation key for a failed structure locate, so a miss here reads the same
     * as a vanilla miss.
     */
    private static final DynamicCommandExceptionType ERROR_STRUCTURE_NOT_FOUND = new DynamicCommandExceptionType(
            value -> Component.translatableEscape("commands.locate.structure.not_found", value)
    );

    @Inject(method = "locateStructure", at = @At("HEAD"), cancellable = true)
    private static void ellerix$restoreVanillaStrongholdLocate(
            CommandSourceStack source,
            ResourceOrTagKeyArgument.Result<Structure> result,
            CallbackInfoReturnable<Integer> cir
    ) throws CommandSyntaxException {
        // Only a direct key is handled; a tag argument sits on the other side of the Either,
        // yields null here and falls through.
        ResourceKey<Structure> structureKey = result.unwrap()
                .left()
                .orElse(null);
        if (structureKey == null || !VanillaStrongholdCompat.shouldRestoreLocate(source.getLevel().dimension(), structureKey.location())) {
            return;
        }

        Registry<Structure> registry = source.getLevel().registryAccess()
                .registryOrThrow(Registries.STRUCTURE);
        // A one-element direct holder set limits the search to exactly the requested structure.
        HolderSet<Structure> structures = HolderSet.direct(registry.getHolderOrThrow(structureKey));
        BlockPos origin = BlockPos.containing(source.getPosition());
        ServerLevel level = source.getLevel();
        // The elapsed search time is handed to showLocateResult with the result.
        Stopwatch stopwatch = Stopwatch.createStarted(Util.TICKER);
        // Radius 100 and skipping no known structures match the arguments vanilla's structure
        // locate passes.
        Pair<BlockPos, Holder<Structure>> nearest = level.getChunkSource().getGenerator()
                .findNearestMapStructure(level, structures, origin, 100, false);
        stopwatch.stop();
        if (nearest == null) {
            // Throwing here reports the failure to the command source and ends the command, as
            // vanilla does for a miss.
            throw ERROR_STRUCTURE_NOT_FOUND.create(result.asPrintable());
        }

        // Setting the return value cancels the vanilla method, so vanilla's own search never runs
        // for this id.
        cir.setReturnValue(LocateCommand.showLocateResult(source, result, origin, nearest, "commands.locate.structure.success", false, stopwatch.elapsed()));
    }
}
