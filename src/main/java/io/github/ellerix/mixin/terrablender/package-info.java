/**
 * Marks the TerraBlender mixin package as internal API only.
 */
@ApiStatus.Internal
package io.github.ellerix.mixin.terrablender;

import org.jetbrains.annotations.ApiStatus;
