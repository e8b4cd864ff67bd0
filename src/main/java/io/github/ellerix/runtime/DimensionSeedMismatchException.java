package io.github.ellerix.runtime;

import net.minecraft.resources.ResourceLocation;

/**
 * Aborts loading a save whose recorded dimension seed differs from the requested seed without an acknowledgment.
 */
public final class DimensionSeedMismatchException extends IllegalStateException {
    public DimensionSeedMismatchException(ResourceLocation id, long saved, long requested) {
        // The message embeds the exact saved value, e.g. saved 42 gives `accept_seed_change_from =
        // 42`, which is the only value validateForLoad accepts.
        super("ellerix: dimension " + id + " has saved seed " + saved
                + " but dimensions.toml requested seed " + requested
                + ". To accept this change, add the exact line `accept_seed_change_from = " + saved
                + "` to that dimension's table.");
    }
}
