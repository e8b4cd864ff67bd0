/*
 * Shared allow check behind the router carver and feature filters: it resolves the dimension's
 * world set and asks its rules about one content category at one enforcement point.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

final class FilterSupport {
    private FilterSupport() {
    }

    static boolean allow(ElleRixRuntime runtime, ResourceKey<Level> dimension, ResourceLocation contentId,
                         ContentCategory category, EnforcementPoint enforcementPoint) {
        WorldSet worldSet = runtime.resolver().resolveOrNull(dimension);
        // Unmanaged dimensions with no world set, and categories the rules do not enforce at this
        // point, are allowed by default; only otherwise do the rules decide.
        if (worldSet == null) {
            return true;
        }
        if (!worldSet.rules().enforces(category, enforcementPoint)) {
            return true;
        }
        return worldSet.rules().allows(category, contentId);
    }
}
