// Stand-in for NeoForge FML's net.neoforged.fml.ModContainer: a small working replacement (no loader logic).
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public abstract class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, IConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    protected ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    /**
     * Unlike NeoForge, this only records the spec; no config file is tracked or loaded.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        if (configs.putIfAbsent(type, spec) != null) {
            throw new IllegalArgumentException("Mod " + modId + " already registered a " + type + " config");
        }
    }
}
