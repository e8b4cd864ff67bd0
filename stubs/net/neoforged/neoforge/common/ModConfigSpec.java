// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: a small working replacement (no config logic).
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private ModConfigSpec() {
    }

    public static class Builder {
        public Builder() {
        }

        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }
}
