/**
 * Marks the command package as internal API through the JetBrains ApiStatus annotation.
 */
@ApiStatus.Internal
package io.github.ellerix.command;

import org.jetbrains.annotations.ApiStatus;
