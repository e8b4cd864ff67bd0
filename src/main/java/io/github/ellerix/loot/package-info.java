/**
 * Marks the loot package as internal API through the JetBrains annotation.
 */
@ApiStatus.Internal
package io.github.ellerix.loot;

import org.jetbrains.annotations.ApiStatus;
