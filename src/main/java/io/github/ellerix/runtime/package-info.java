/**
 * Marks the runtime package as internal API, not for outside use.
 */
@ApiStatus.Internal
package io.github.ellerix.runtime;

import org.jetbrains.annotations.ApiStatus;
