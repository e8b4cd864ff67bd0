// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.repository.KnownPack: a small working replacement (no game logic).
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {
}
