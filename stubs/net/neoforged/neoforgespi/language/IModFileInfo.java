// Stand-in for NeoForge SPI's net.neoforged.neoforgespi.language.IModFileInfo: a small working replacement (no loader logic).
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
