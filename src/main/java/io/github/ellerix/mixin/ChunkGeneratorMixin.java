/*
 * Applies the runtime's structure filter to nearest-structure searches and to structure
 * generation. The lookup hook rewrites the candidate set given to findNearestMapStructure, keeping
 * only holders the filter allows for the searching level's dimension. The generation hook makes
 * tryGenerateStructure return false for a disallowed structure, using the dimension that
 * ElleRixRuntime holds for the current generation step. While no runtime is active, both hooks
 * leave vanilla behaviour unchanged.
 */
package io.github.ellerix.mixin;

import io.github.ellerix.ElleRixRuntime;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkGenerator.class)
public class ChunkGeneratorMixin {
    /**
     * ChunkGenerator#findNearestMapStructureによる構造検索の候補をフィルタリングする。
     *
     * @param requestedStructures 検索対象として渡された構造の集合
     */
    @ModifyVariable(
            method = "findNearestMapStructure",
            at = @At("HEAD"),
            argsOnly = true)
    private HolderSet<Structure> ellerix$filterLookupStructures(
            final HolderSet<Structure> requestedStructures,
            final ServerLevel level) {
        final ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) return requestedStructures;
        // Each candidate is passed with its key's location, or with an empty Optional for an
        // unkeyed direct holder, so the filter decides what happens to unnamed structures.
        final List<Holder<Structure>> allowed =
                new ArrayList<>(requestedStructures.size());
        for (final Holder<Structure> candidate : requestedStructures) {
            if (runtime.structureFilter().allowStructureLookupCandidate(
                    level.dimension(),
                    candidate.unwrapKey().map(ResourceKey::location))) {
                allowed.add(candidate);
            }
        }
        // When nothing was removed, the original set is returned. For example, 3 requested and 3
        // allowed returns the input set, while 3 requested and 2 allowed returns a new direct set
        // holding those two.
        return allowed.size() == requestedStructures.size()
                ? requestedStructures : HolderSet.direct(allowed);
    }

    @Inject(
            method = "tryGenerateStructure",
            at = @At("HEAD"),
            cancellable = true)
    private void ellerix$filterStructure(
            final StructureSet.StructureSelectionEntry entry,
            final StructureManager structureManager,
            final RegistryAccess registryAccess,
            final RandomState randomState,
            final StructureTemplateManager structureTemplateManager,
            final long seed,
            final ChunkAccess chunk,
            final ChunkPos pos,
            final SectionPos sectionPos,
            final CallbackInfoReturnable<Boolean> cir) {
        final ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) return;
        // ChunkStatusTasksMixin sets this dimension around structure-start generation. When none
        // is set, generation proceeds unfiltered.
        final ResourceKey<Level> dimension = ElleRixRuntime.currentDimensionOrNull();
        if (dimension == null) return;
        final ResourceLocation structure =
                entry.structure().unwrapKey().map(ResourceKey::location).orElse(null);
        // A structure without a registry key is never blocked.
        if (structure != null && !runtime.structureFilter().allow(dimension, structure)) {
            cir.setReturnValue(false);
        }
    }
}
