// Stand-in for NeoForge's net.neoforged.neoforge.common.util.TriState: a small working replacement.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
