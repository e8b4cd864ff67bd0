// Stand-in for NeoForge's net.neoforged.neoforge.event.AddPackFindersEvent: a small working replacement.
package net.neoforged.neoforge.event;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforgespi.language.IModFileInfo;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final Consumer<RepositorySource> sources;

    public AddPackFindersEvent(PackType packType, Consumer<RepositorySource> sources) {
        this.packType = packType;
        this.sources = sources;
    }

    public void addRepositorySource(RepositorySource source) {
        sources.accept(source);
    }

    public PackType getPackType() {
        return packType;
    }

    /** Adds the pack shipped at {@code packLocation.getPath()} inside the mod named by its namespace. */
    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        if (getPackType() != packType) {
            return;
        }
        ModList mods = ModList.get();
        IModFileInfo modFile = mods == null ? null : mods.getModFileById(packLocation.getNamespace());
        // A namespace with no loaded mod, or no ModList yet, throws IllegalStateException here,
        // where NeoForge dereferences the lookup directly and fails with NullPointerException.
        if (modFile == null) {
            throw new IllegalStateException("Cannot add pack " + packLocation + ": mod '"
                    + packLocation.getNamespace() + "' is not loaded");
        }
        Path resourcePath = modFile.getFile().findResource(packLocation.getPath());
        Pack pack = Pack.readMetaAndCreate(
                new PackLocationInfo("mod/" + packLocation, packNameDisplay, packSource, Optional.empty()),
                new PathPackResources.PathResourcesSupplier(resourcePath),
                packType,
                new PackSelectionConfig(alwaysActive, packPosition, false));
        if (pack != null) {
            addRepositorySource(consumer -> consumer.accept(pack));
        }
    }
}
