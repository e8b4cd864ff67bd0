/*
 * Reports whether the dimensionfixer mod is loaded. It adds no validation rules and registers
 * nothing.
 */
package io.github.ellerix.compat;

import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.ownership.ResourceOwnerIndex;
import io.github.ellerix.validation.ValidationReport;

import java.util.function.BooleanSupplier;

import net.neoforged.fml.ModList;

public final class DimensionFixerCompat implements CompatModule {
    public static final String MOD_ID = "dimensionfixer";

    private final BooleanSupplier installed;

    public DimensionFixerCompat() {
        // ModList.get() is checked for null, so before the mod list exists the check gives false
        // instead of throwing.
        this(() -> ModList.get() != null && ModList.get().isLoaded(MOD_ID));
    }

    /**
     * This package-private constructor lets the presence check be supplied directly, without the
     * mod loader.
     */
    DimensionFixerCompat(BooleanSupplier installed) {
        this.installed = installed;
    }

    @Override
    public String id() {
        return MOD_ID;
    }

    @Override
    public boolean isAvailable() {
        return installed.getAsBoolean();
    }

    @Override
    public ValidationReport validate(RouterConfig config, ResourceOwnerIndex index) {
        return ValidationReport.ok();
    }

    @Override
    public void register() {
        // Presence-only module; nothing to register.
    }
}
