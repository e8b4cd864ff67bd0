// Stand-in for Minecraft 1.21.1's MutableComponent: a small working replacement (text, siblings and a colour; no game logic).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    @Nullable
    private ChatFormatting color;

    MutableComponent(String text) {
        this.text = text;
    }

    /**
     * Non-colour formats such as bold are dropped here, while Minecraft also applies them to the
     * style.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        if (format.isColor()) {
            color = format;
        }
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    @Nullable
    public ChatFormatting getStyleColor() {
        return color;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text);
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
