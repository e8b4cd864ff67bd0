/**
 * Marks this package as internal API, not meant for outside callers.
 */
@ApiStatus.Internal
package io.github.ellerix.dimension;

import org.jetbrains.annotations.ApiStatus;
