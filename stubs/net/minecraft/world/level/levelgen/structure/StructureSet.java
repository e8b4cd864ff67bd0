// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.structure.StructureSet: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;

public record StructureSet(List<StructureSelectionEntry> structures) {
    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }
}
