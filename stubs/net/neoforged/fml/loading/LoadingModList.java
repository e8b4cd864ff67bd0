// Stand-in for NeoForge FML's net.neoforged.fml.loading.LoadingModList: a small working replacement (no loader logic).
package net.neoforged.fml.loading;

import javax.annotation.Nullable;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public class LoadingModList {
    private final ModList mods;

    private LoadingModList(ModList mods) {
        this.mods = mods;
    }

    /** Mirrors ModList: null before ModList.setup. */
    @Nullable
    public static LoadingModList get() {
        ModList mods = ModList.get();
        return mods == null ? null : new LoadingModList(mods);
    }

    @Nullable
    public ModFileInfo getModFileById(String modId) {
        return mods.getModFileById(modId);
    }
}
