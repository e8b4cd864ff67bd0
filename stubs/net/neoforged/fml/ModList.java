// Stand-in for NeoForge FML's net.neoforged.fml.ModList: a small working replacement (no loader logic).
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforgespi.language.IModFileInfo;

public class ModList {
    private static volatile ModList instance;

    private final List<IModFileInfo> modFiles;
    private final Map<String, ModFileInfo> byId = new LinkedHashMap<>();

    private ModList(List<ModFileInfo> files) {
        this.modFiles = List.copyOf(files);
        for (ModFileInfo file : files) {
            // Each file here holds exactly one mod id and a repeated id keeps the first file,
            // whereas a NeoForge mod file can declare several mods.
            byId.putIfAbsent(file.modId(), file);
        }
    }

    /** Host setup: installs the loaded mod files (also seen by LoadingModList). */
    public static ModList setup(List<ModFileInfo> files) {
        instance = new ModList(files);
        return instance;
    }

    @Nullable
    public static ModList get() {
        return instance;
    }

    public List<IModFileInfo> getModFiles() {
        return modFiles;
    }

    public boolean isLoaded(String modId) {
        return byId.containsKey(modId);
    }

    @Nullable
    public ModFileInfo getModFileById(String modId) {
        return byId.get(modId);
    }
}
