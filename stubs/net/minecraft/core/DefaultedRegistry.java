// Stand-in for Minecraft 1.21.1's DefaultedRegistry: a small working replacement (no game logic).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.NotNull;

public interface DefaultedRegistry<T> extends Registry<T> {
    @NotNull
    @Override
    ResourceLocation getKey(T value);

    ResourceLocation getDefaultKey();
}
