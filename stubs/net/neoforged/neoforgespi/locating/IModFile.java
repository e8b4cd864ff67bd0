// Stand-in for NeoForge SPI's net.neoforged.neoforgespi.locating.IModFile: a small working replacement (no loader logic).
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... pathName);
}
