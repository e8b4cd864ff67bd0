package io.github.ellerix.runtime;

import com.mojang.logging.LogUtils;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Records the config dimensions active this session into the save's ownership ledger, so a later
 * session knows this save generated them.
 */
public final class ConfigDimensionOwnership {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ConfigDimensionOwnership() {
    }

    /**
     * Add the active config dimension ids to the ledger in {@code levelData}. Writes nothing while the
     * lifecycle or the seed declarations are unreadable, and never throws.
     *
     * @param levelData level-data compound to write into
     */
    public static void recordInto(CompoundTag levelData) {
        // Any failure here is logged and swallowed, so ownership metadata can never abort a world save.
        try {
            if (!ConfigDimensionLifecycle.isActive() || !ConfigDimensionSeeds.isReadable()) {
                // The save's prior ledger stays as it is.
                return;
            }
            Set<ResourceLocation> active = ConfigDimensionLifecycle.activeDimensions();
            if (!active.isEmpty()) {
                SaveDimensionProvenance.write(levelData, active);
            }
        } catch (RuntimeException e) {
            LOGGER.error("ellerix: could not record config dimension ownership; preserving the prior ledger"
                    + " and continuing the world save", e);
        }
    }
}
