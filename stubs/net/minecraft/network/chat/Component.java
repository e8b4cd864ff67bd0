// Stand-in for Minecraft 1.21.1's Component: a small working replacement (plain text, no translation files).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    @Override
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** No language files here: like vanilla with a missing translation, it renders as its key. */
    static MutableComponent translatableEscape(String key, Object... args) {
        return new MutableComponent(key);
    }
}
