/*
 * Contract for an optional integration: an id, a presence check, config validation and a
 * registration hook.
 */
package io.github.ellerix.compat;

import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.ownership.ResourceOwnerIndex;
import io.github.ellerix.validation.ValidationReport;

public interface CompatModule {
    String id();

    boolean isAvailable();

    ValidationReport validate(RouterConfig config, ResourceOwnerIndex index);

    void register();
}
