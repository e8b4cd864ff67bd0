// Stand-in for NeoForge FML's net.neoforged.fml.loading.moddiscovery.ModFileInfo: a small working replacement (no loader logic).
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;

public class ModFileInfo implements IModFileInfo {
    private final String modId;
    private final IModFile file;

    /** A mod file holding one mod whose contents live under {@code root}. */
    public ModFileInfo(String modId, Path root) {
        this.modId = modId;
        this.file = parts -> {
            Path path = root;
            for (String part : parts) {
                path = path.resolve(part);
            }
            return path;
        };
    }

    public String modId() {
        return modId;
    }

    @Override
    public IModFile getFile() {
        return file;
    }
}
