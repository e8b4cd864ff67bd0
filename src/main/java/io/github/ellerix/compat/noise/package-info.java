/**
 * Marks every class in this noise settings package as internal API.
 */
@ApiStatus.Internal
package io.github.ellerix.compat.noise;

import org.jetbrains.annotations.ApiStatus;
