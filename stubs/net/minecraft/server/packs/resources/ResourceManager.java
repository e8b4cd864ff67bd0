// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManager: a small working replacement (no game logic).
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    Set<String> getNamespaces();

    /** The file from the highest-priority pack that has it. */
    Optional<Resource> getResource(ResourceLocation id);

    /** Every file under {@code <ns>/<path>/} whose id passes the filter; the top pack's copy wins. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** Like listResources, but every pack's copy, lowest priority first. */
    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);

    Stream<PackResources> listPacks();
}
