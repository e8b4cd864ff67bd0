// Stand-in for NeoForge FML's net.neoforged.fml.config.ModConfig: a small working replacement (no loader logic).
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
