/*
 * Keeps compatibility modules in an immutable list and registers or validates those that report
 * themselves available. withDefaults puts the three built-in modules first, then adds whatever
 * CompatRegistry holds, in the registry's order. isAvailable is asked again on every
 * availableModules call, so registerAvailable and validateAvailable each see the current presence
 * state.
 */
package io.github.ellerix.compat;

import io.github.ellerix.compat.biolith.BiolithCompat;
import io.github.ellerix.compat.terrablender.TerraBlenderCompat;
import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.ownership.ResourceOwnerIndex;
import io.github.ellerix.validation.ValidationReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the compatibility modules and registers or validates only those that are available.
 */
public final class CompatManager {
    private final List<CompatModule> modules;

    public CompatManager(List<CompatModule> modules) {
        // The copy shields the manager from later changes to the caller's list; List.copyOf also
        // throws on null elements.
        this.modules = List.copyOf(modules);
    }

    public static CompatManager withDefaults() {
        List<CompatModule> modules = new ArrayList<>(List.of(
                new DimensionFixerCompat(),
                new TerraBlenderCompat(),
                new BiolithCompat()));
        modules.addAll(CompatRegistry.registeredModules());
        return new CompatManager(modules);
    }

    public List<CompatModule> modules() {
        return modules;
    }

    public List<CompatModule> availableModules() {
        return modules.stream()
                .filter(CompatModule::isAvailable)
                .toList();
    }

    public void registerAvailable() {
        for (CompatModule module : availableModules()) {
            module.register();
        }
    }

    public List<ValidationReport> validateAvailable(RouterConfig config, ResourceOwnerIndex index) {
        return availableModules().stream()
                .map(module -> module.validate(config, index))
                .toList();
    }
}
