/*
 * Detects whether Biolith is loaded. If it is, validation fails for every world set that curates
 * its worldgen, with those set ids listed in one error message, and registration logs a warning.
 * When Biolith is absent, both validate and register do nothing.
 */
package io.github.ellerix.compat.biolith;

import com.mojang.logging.LogUtils;

import io.github.ellerix.compat.CompatModule;
import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.ownership.ResourceOwnerIndex;
import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.validation.ValidationReport;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Presence-only detection of Biolith. While Biolith is installed, every world set that
 * curates its worldgen fails validation; sets that do not curate worldgen still load.
 */
public final class BiolithCompat implements CompatModule {
    public static final String MOD_ID = "biolith";

    private static final Logger LOGGER = LogUtils.getLogger();

    private final BooleanSupplier modPresent;

    public BiolithCompat() {
        // ModList.get() may be null early on; the guard counts that as absent instead of throwing.
        this(() -> ModList.get() != null && ModList.get().isLoaded(MOD_ID));
    }

    BiolithCompat(BooleanSupplier modPresent) {
        this.modPresent = modPresent;
    }

    @Override
    public String id() {
        return MOD_ID;
    }

    @Override
    public boolean isAvailable() {
        return modPresent.getAsBoolean();
    }

    @Override
    public ValidationReport validate(RouterConfig config, ResourceOwnerIndex index) {
        // Repeats the presence check, so a direct call without Biolith still returns ok.
        if (!isAvailable()) {
            return ValidationReport.ok();
        }
        // Ids are collected in config order, and the list's toString builds the bracketed part of
        // the message; for example, sets a and b give [a, b].
        List<String> denySets = config.worldSets().stream()
                .filter(set -> set.rules().curatesWorldgen())
                .map(WorldSet::id)
                .toList();
        // With no curating sets, Biolith is tolerated and validation passes.
        if (denySets.isEmpty()) {
            return ValidationReport.ok();
        }
        return new ValidationReport(false, List.of("Biolith is installed, but ellerix "
                + "v1 ships no verified Biolith adapter, so its global biome regions cannot be "
                + "isolated from world set(s) that curate their generation "
                + denySets + ". TerraBlender is the pinned region adapter for v1; remove Biolith or stop curating worldgen in those sets."));
    }

    @Override
    public void register() {
        if (!isAvailable()) {
            return;
        }
        // The warning is logged whether or not any set curates worldgen; only validate decides
        // failure.
        LOGGER.warn("Biolith detected, but ellerix v1 has no verified Biolith adapter; its "
                + "biome regions are NOT profile-isolated. Deny-by-default world sets will fail "
                + "startup validation while Biolith is present.");
    }
}
