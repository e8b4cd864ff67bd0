// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.PackSelectionConfig: a small working replacement (no game logic).
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
