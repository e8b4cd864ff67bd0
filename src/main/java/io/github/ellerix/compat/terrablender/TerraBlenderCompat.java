package io.github.ellerix.compat.terrablender;

import io.github.ellerix.compat.CompatModule;
import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.ownership.ResourceOwnerIndex;
import io.github.ellerix.validation.ValidationReport;

import net.neoforged.fml.ModList;

/**
 * Presence-only detection of TerraBlender. The integration itself is done by the TerraBlender
 * mixin and {@link TerraBlenderPalette}.
 */
public final class TerraBlenderCompat implements CompatModule {
    /** Also the mod id the mixin plugin derives from the {@code terrablender.} mixin package. */
    public static final String MOD_ID = "terrablender";

    @Override
    public String id() {
        return MOD_ID;
    }

    @Override
    public boolean isAvailable() {
        // A null ModList counts as not installed, rather than failing.
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    @Override
    public ValidationReport validate(RouterConfig config, ResourceOwnerIndex index) {
        // TerraBlender is supported: its merged palettes are rewritten, so it never fails validation.
        return ValidationReport.ok();
    }

    @Override
    public void register() {
        // Presence-only module; the mixin and TerraBlenderPalette do the work.
    }
}
