// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.MultiPackResourceManager: a small working replacement (no game logic).
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/** A resource manager over packs given lowest priority first. */
public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        packs.forEach(pack -> namespaces.addAll(pack.getNamespaces(type)));
        return namespaces;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        int slash = id.getPath().lastIndexOf('/');
        String dir = slash < 0 ? "" : id.getPath().substring(0, slash);
        // The whole parent directory of every pack is listed and the last (top) copy is taken,
        // where the game's manager asks each pack for the file directly, top pack first.
        List<Resource> stack = listResourceStacks(dir, id::equals).get(id);
        return stack == null ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> result = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> result.put(id, stack.get(stack.size() - 1)));
        return result;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> result = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces(type)) {
                pack.listResources(type, namespace, path, (id, file) -> {
                    if (filter.test(id)) {
                        result.computeIfAbsent(id, ignored -> new ArrayList<>()).add(new Resource(pack, file));
                    }
                });
            }
        }
        return result;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return packs.stream();
    }

    @Override
    public void close() {
        packs.forEach(PackResources::close);
    }
}
