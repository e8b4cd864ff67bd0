/**
 * Marks the Biolith compatibility package as internal, not public API.
 */
@ApiStatus.Internal
package io.github.ellerix.compat.biolith;

import org.jetbrains.annotations.ApiStatus;
