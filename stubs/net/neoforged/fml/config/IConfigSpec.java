// Stand-in for NeoForge FML's net.neoforged.fml.config.IConfigSpec: a small working replacement (no loader logic).
package net.neoforged.fml.config;

public interface IConfigSpec {
}
