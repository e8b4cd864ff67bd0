package io.github.ellerix.compat;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Preserves vanilla stronghold semantics for the overworld.
 */
public final class VanillaStrongholdCompat {
    /** Mixin priority for the stronghold hooks that must take effect over BetterStrongholds. */
    public static final int BETTER_STRONGHOLDS_PREEMPTION_MIXIN_PRIORITY = 400;

    /**
     * Only minecraft:stronghold matches. Other stronghold structure ids are not restored.
     */
    private static final ResourceLocation VANILLA_STRONGHOLD =
            ResourceLocation.withDefaultNamespace("stronghold");

    private VanillaStrongholdCompat() { }

    /** True when generating the vanilla stronghold in the overworld. */
    public static boolean shouldRestoreGeneration(
            ResourceKey<Level> dimension,
            ResourceLocation structureId) {
        // Any dimension other than the overworld returns false.
        return Level.OVERWORLD.equals(dimension)
                && VANILLA_STRONGHOLD.equals(structureId);
    }

    /** True when locating the vanilla stronghold in the overworld. */
    public static boolean shouldRestoreLocate(
            ResourceKey<Level> dimension,
            ResourceLocation structureId) {
        // Same test as shouldRestoreGeneration. Keep the two in step so locate finds the
        // strongholds that generation places.
        return Level.OVERWORLD.equals(dimension) && VANILLA_STRONGHOLD.equals(structureId);
    }
}
