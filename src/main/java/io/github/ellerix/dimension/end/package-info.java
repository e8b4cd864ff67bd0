/**
 * Marks the End lifecycle package as internal rather than public API.
 */
@ApiStatus.Internal
package io.github.ellerix.dimension.end;

import org.jetbrains.annotations.ApiStatus;
