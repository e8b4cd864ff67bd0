// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.repository.PackRepository: compile-only shape for the mod's mixins (no game logic).
package net.minecraft.server.packs.repository;

public class PackRepository {
}
