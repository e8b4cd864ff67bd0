package io.github.ellerix.runtime;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Dynamic;

import io.github.ellerix.config.DimensionConfig;
import io.github.ellerix.config.DimensionDeclaration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Publishes the immutable seed declarations of the currently active config dimensions.
 */
public final class ConfigDimensionSeeds {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Starts unreadable, so until a publish succeeds, seedFor returns the global seed and any save
     * with recorded seeds is refused. Each publish swaps the whole snapshot in one volatile write,
     * so readers see either the old set or the new set, never a mix.
     */
    private static volatile Snapshot current = Snapshot.unreadable();

    private ConfigDimensionSeeds() {
    }

    /**
     * Publish a readable declaration snapshot, or an unreadable one when the config itself is unreadable.
     *
     * @param config dimension declarations
     */
    public static void publish(DimensionConfig config) {
        if (!config.readable()) {
            publishUnreadable();
            return;
        }
        // When two declarations share an id, the later one replaces the earlier.
        Map<ResourceKey<Level>, SeedDeclaration> declarations = new HashMap<>();
        for (DimensionDeclaration declaration : config.declarations()) {
            declarations.put(ResourceKey.create(Registries.DIMENSION, declaration.id()),
                    new SeedDeclaration(declaration.seed(), declaration.acceptSeedChangeFrom()));
        }
        // Map.copyOf freezes the published map, so later edits to the local map cannot reach
        // readers.
        current = Snapshot.readable(Map.copyOf(declarations));
    }

    /**
     * Mark the seed declarations unavailable; a save with recorded dimension seeds is then refused on load.
     */
    public static void publishUnreadable() {
        current = Snapshot.unreadable();
    }

    /**
     * The exact long value a server level must use for this dimension's chunk generation and named random sequences.
     *
     * @param dimension the dimension whose server level is being created
     * @param globalSeed the save's global seed
     * @return the explicit seed when configured; otherwise the global seed
     */
    public static long seedFor(ResourceKey<Level> dimension, long globalSeed) {
        SeedDeclaration declaration = current.declarations().get(dimension);
        // A dimension that is not declared, or is declared without a seed, falls back to the
        // save's global seed.
        return declaration == null || declaration.seed() == null ? globalSeed : declaration.seed();
    }

    /**
     * Whether this dimension has an explicit config seed and therefore a dimension-local /random sequence source.
     *
     * @param dimension the dimension whose sequences are being resolved
     * @return {@code true} when explicit seeding is in effect
     */
    public static boolean hasExplicitSeed(ResourceKey<Level> dimension) {
        SeedDeclaration declaration = current.declarations().get(dimension);
        return declaration != null && declaration.seed() != null;
    }

    /**
     * Reject loading a save whose recorded dimension seeds disagree with the current declarations.
     *
     * <p>With unreadable declarations, a save that recorded any dimension seed is refused. Otherwise each declared
     * dimension's requested seed (its explicit seed, or the global seed) is compared with the saved seed; a dimension
     * owned by the save without a recorded seed is treated as having used the global seed. A difference is accepted
     * only when {@code accept_seed_change_from} names the saved seed exactly, and is then logged as a warning.</p>
     *
     * @param levelData the already parsed level root tag
     */
    public static void validateForLoad(
            Dynamic<?> levelData) {
        // Read the volatile field once so the whole check runs against one snapshot even if a
        // publish happens meanwhile.
        Snapshot snapshot = current;
        SaveDimensionSeeds.SavedSeeds savedSeeds = SaveDimensionSeeds.read(levelData);
        if (!snapshot.readable()) {
            if (!savedSeeds.values().isEmpty()) {
                throw new IllegalStateException("ellerix: dimensions.toml was unreadable while this save "
                        + "contains recorded dimension seeds; refusing to load those dimensions with unverified seed "
                        + "state");
            }
            return;
        }
        // The global seed is required only on the readable path, because both the requested and
        // the assumed saved values depend on it.
        long globalSeed = levelData.get("WorldGenSettings").get("seed").asNumber().result()
                .map(Number::longValue)
                .orElseThrow(() -> new IllegalStateException(
                        "ellerix: level.dat has no readable WorldGenSettings.seed"));
        Set<ResourceLocation> owned = SaveDimensionProvenance.read(levelData);
        // Only declared dimensions are checked; a seed recorded for a dimension that is no longer
        // declared is ignored.
        for (Map.Entry<ResourceKey<Level>, SeedDeclaration> entry : snapshot.declarations().entrySet()) {
            ResourceLocation id = entry.getKey().location();
            SeedDeclaration declaration = entry.getValue();
            long requested = declaration.seed() == null ? globalSeed : declaration.seed();
            Long saved = savedSeeds.values().get(id);
            // An owned dimension with no recorded seed is assumed to have used the global seed.
            // With global 42 and a new explicit seed 7, saved becomes 42, so the mismatch needs
            // accept_seed_change_from = 42.
            if (saved == null && owned.contains(id)) {
                saved = globalSeed;
            }
            // This mixes a Long and a long, so the comparison is by numeric value, not by
            // reference.
            if (saved != null && saved != requested) {
                Long acknowledged = declaration.acceptSeedChangeFrom();
                // The acknowledgment must equal the saved seed exactly; any other value, or none,
                // aborts the load.
                if (acknowledged == null || acknowledged.longValue() != saved.longValue()) {
                    throw new DimensionSeedMismatchException(id, saved, requested);
                }
                LOGGER.warn("{}",
                        acceptedChangeWarning(id, saved, requested, globalSeed, declaration.seed() != null));
            }
        }
    }

    /**
     * Record the effective seed of every config dimension currently active in this save.
     *
     * @param levelData level-data compound to write into
     * @param globalSeed the global seed being persisted
     */
    public static void recordInto(CompoundTag levelData, long globalSeed) {
        // Any failure here is logged and swallowed, so seed metadata can never abort a world save.
        try {
            Snapshot snapshot = current;
            if (!snapshot.readable()) {
                // Nothing is written while unreadable, which leaves the save's prior Seeds value
                // in place.
                return;
            }
            Map<ResourceLocation, Long> effective = new HashMap<>();
            for (Map.Entry<ResourceKey<Level>, SeedDeclaration> entry : snapshot.declarations().entrySet()) {
                Long configured = entry.getValue().seed();
                effective.put(entry.getKey().location(),
                        configured == null ? globalSeed : configured);
            }
            SaveDimensionSeeds.write(levelData, effective);
        } catch (RuntimeException e) {
            LOGGER.error("ellerix: could not record dimension seed metadata; preserving the prior Seeds value "
                    + "and continuing the world save", e);
        }
    }

    /**
     * The note about /random depends on whether a seed is set now and whether the saved seed was
     * the global one.
     */
    static String acceptedChangeWarning(ResourceLocation id, long saved, long requested, long globalSeed,
            boolean currentlyExplicit) {
        String randomState;
        if (!currentlyExplicit) {
            randomState = "Removing the explicit seed moves /random named sequences from dimension-local state back to "
                    + "vanilla-shared state.";
        } else if (saved == globalSeed) {
            randomState = "For /random named sequences, explicit seeding is now dimension-local; if the previous "
                    + "declaration omitted seed, this changes from vanilla-shared state to dimension-local state.";
        } else {
            randomState = "/random named sequences remain dimension-local because the saved value differed from the "
                    + "save's global seed.";
        }
        return "ellerix: accepted seed change for " + id + " from saved seed " + saved
                + " to requested seed " + requested + ". Old and future chunks can meet at a visible seam. "
                + randomState;
    }

    static boolean isReadable() {
        return current.readable();
    }

    static Set<ResourceKey<Level>> declaredDimensions() {
        return current.declarations().keySet();
    }

    static Long configuredSeed(ResourceKey<Level> dimension) {
        SeedDeclaration declaration = current.declarations().get(dimension);
        return declaration == null ? null : declaration.seed();
    }

    static Long acceptedSeedChangeFrom(ResourceKey<Level> dimension) {
        SeedDeclaration declaration = current.declarations().get(dimension);
        return declaration == null ? null : declaration.acceptSeedChangeFrom();
    }

    private record Snapshot(
            Map<ResourceKey<Level>, SeedDeclaration> declarations,
            boolean readable
    ) {
        private static Snapshot readable(Map<ResourceKey<Level>, SeedDeclaration> declarations) {
            return new Snapshot(declarations, true);
        }

        private static Snapshot unreadable() {
            return new Snapshot(Map.of(), false);
        }
    }

    /**
     * A null field means that key was not given in the declaration.
     */
    private record SeedDeclaration(Long seed, Long acceptSeedChangeFrom) {
    }
}
