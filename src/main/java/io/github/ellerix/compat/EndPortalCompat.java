/*
 * Decides whether a server player leaving a router-managed custom End uses the personal respawn
 * exit, based on the portal policy of that End's world set.
 */
package io.github.ellerix.compat;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.profile.PortalPolicy;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class EndPortalCompat {
    private EndPortalCompat() { }

    public static boolean shouldUsePersonalRespawn(
            ResourceKey<Level> sourceDimension,
            boolean serverPlayer) {
        // The vanilla End is excluded up front, so only non-vanilla dimensions reach the resolver.
        if (Level.END.equals(sourceDimension)) {
            return false;
        }

        // True only when the active runtime resolves the dimension to a world set whose end is
        // this same key and whose policy is PERSONAL_RESPAWN. No runtime, no world set, or a
        // different end all give false.
        return ElleRixRuntime.active()
                .flatMap(runtime -> runtime.resolver().resolve(sourceDimension))
                .filter(set -> set.end().filter(sourceDimension::equals).isPresent())
                .map(set -> shouldUsePersonalRespawn(set.portalPolicy(), true, serverPlayer))
                .orElse(false);
    }

    public static boolean shouldUsePersonalRespawn(
            PortalPolicy portalPolicy,
            boolean sourceIsManagedCustomEnd,
            boolean serverPlayer) {
        return sourceIsManagedCustomEnd
                && serverPlayer
                && portalPolicy.endExitPolicy()
                        == PortalPolicy.EndExitPolicy.PERSONAL_RESPAWN;
    }
}
