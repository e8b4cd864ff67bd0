package io.github.ellerix.compat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry for compatibility modules that should be loaded by the shared compat manager.
 */
public final class CompatRegistry {
    /**
     * Keyed by id, so registering an existing id replaces that module but keeps its original
     * position.
     */
    private static final Map<String, CompatModule> registered = new LinkedHashMap<>();

    private CompatRegistry() {}

    public static synchronized void register(CompatModule module) {
        registered.put(module.id(), module);
    }

    /**
     * Returns a snapshot, so later registrations do not change the returned list.
     */
    public static synchronized List<CompatModule> registeredModules() {
        return List.copyOf(registered.values());
    }
}
