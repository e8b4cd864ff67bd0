/*
 * Decides how the first Ender Dragon fight goes in ALL_END or in a router-managed custom End,
 * using flags passed in by the caller plus the active runtime's route roles. Each overload that
 * takes a dimension key sets the managed flag by checking equality with ALL_END and then calls the
 * boolean overload, so callers for custom Ends work out the flag through
 * shouldProcessManagedCustomEndFight. shouldCreateFirstDragon is the shared gate,
 * shouldBypassLegacyStateScan adds the scan and lifecycle flags to it, and selectFirstSpawnAction
 * picks between the Better End Island cinematic and the vanilla finder.
 * shouldScheduleExitPortalSync covers the moment the tracked dragon is killed.
 */
package io.github.ellerix.compat;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.dimension.DimensionKeys;
import io.github.ellerix.dimension.DimensionRole;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Decision helpers for the first Ender Dragon fight in ALL_END and in router-managed custom Ends
 * while the Better End Island lifecycle is present.
 */
public final class BetterEndIslandDragonCompat {
    public static final int ALL_END_FIRST_DRAGON_MIXIN_PRIORITY = 400;

    /**
     * Result of selectFirstSpawnAction: start the cinematic, wait for one already running, or fall
     * back to the vanilla finder.
     */
    public enum FirstSpawnAction {
        START_BETTER_END_ISLAND_CINEMATIC,
        WAIT_FOR_BETTER_END_ISLAND,
        VANILLA_FINDER
    }

    private BetterEndIslandDragonCompat() { }

    public static boolean shouldProcessAllEndFight(ResourceKey<Level> dimension) {
        return DimensionKeys.ALL_END.equals(dimension);
    }

    /** True for a non-vanilla dimension routed as an End whose lifecycle the router owns. */
    public static boolean shouldProcessManagedCustomEndFight(
            ResourceKey<Level> dimension,
            boolean routerOwnsLifecycle) {
        // The vanilla End key is rejected first, so it is never treated as managed even if routed
        // with the END role. The router flag short-circuits before the runtime lookup, and the
        // result is false when no runtime is active or the route service has no role for the
        // dimension.
        return !Level.END.equals(dimension)
                && routerOwnsLifecycle
                && ElleRixRuntime.active()
                        .flatMap(runtime -> runtime.portalRouteService().roleOf(dimension))
                        .filter(role -> role == DimensionRole.END)
                        .isPresent();
    }

    public static boolean shouldCreateFirstDragon(
            ResourceKey<Level> dimension,
            boolean dragonKilled,
            UUID dragonUuid,
            int levelPlayerCount,
            boolean arenaLoaded) {
        // Only ALL_END counts as managed here; a custom End gives false unless the caller uses the
        // boolean overload.
        return shouldCreateFirstDragon(
                DimensionKeys.ALL_END.equals(dimension),
                dragonKilled,
                dragonUuid,
                levelPlayerCount,
                arenaLoaded);
    }

    public static boolean shouldCreateFirstDragon(
            boolean managedCustomEnd,
            boolean dragonKilled,
            UUID dragonUuid,
            int levelPlayerCount,
            boolean arenaLoaded) {
        // All five conditions must hold. One player, no recorded kill, a null dragon UUID and a
        // loaded arena give true; an already tracked UUID or zero players give false.
        return managedCustomEnd
                && !dragonKilled
                && dragonUuid == null
                && levelPlayerCount > 0
                && arenaLoaded;
    }

    public static boolean shouldBypassLegacyStateScan(
            ResourceKey<Level> dimension,
            boolean dragonKilled,
            UUID dragonUuid,
            int levelPlayerCount,
            boolean arenaLoaded,
            boolean betterEndIslandLifecycleAvailable,
            boolean needsStateScanning) {
        return shouldBypassLegacyStateScan(
                DimensionKeys.ALL_END.equals(dimension),
                dragonKilled,
                dragonUuid,
                levelPlayerCount,
                arenaLoaded,
                betterEndIslandLifecycleAvailable,
                needsStateScanning);
    }

    /**
     * Skips the legacy scan only when a scan would run and the Better End Island lifecycle can take over
     * creating the first dragon. Otherwise the scan still runs.
     */
    public static boolean shouldBypassLegacyStateScan(
            boolean managedCustomEnd,
            boolean dragonKilled,
            UUID dragonUuid,
            int levelPlayerCount,
            boolean arenaLoaded,
            boolean betterEndIslandLifecycleAvailable,
            boolean needsStateScanning) {
        // The scan and lifecycle flags are checked first, so the shared first-dragon test only
        // runs when a scan was pending and Better End Island can take over.
        return needsStateScanning
                && betterEndIslandLifecycleAvailable
                && shouldCreateFirstDragon(
                        managedCustomEnd,
                        dragonKilled,
                        dragonUuid,
                        levelPlayerCount,
                        arenaLoaded);
    }

    /**
     * Without the Better End Island lifecycle the vanilla finder is used whatever the cinematic flag says.
     * Once a cinematic has started, this waits rather than starting a second one.
     */
    public static FirstSpawnAction selectFirstSpawnAction(
            boolean betterEndIslandLifecycleAvailable,
            boolean cinematicAlreadyStarted) {
        if (!betterEndIslandLifecycleAvailable) {
            return FirstSpawnAction.VANILLA_FINDER;
        }

        return cinematicAlreadyStarted
                ? FirstSpawnAction.WAIT_FOR_BETTER_END_ISLAND
                : FirstSpawnAction.START_BETTER_END_ISLAND_CINEMATIC;
    }

    public static boolean shouldScheduleExitPortalSync(
            ResourceKey<Level> dimension,
            boolean dragonKilled,
            @Nullable UUID trackedDragonUuid,
            UUID killedDragonUuid) {
        return shouldScheduleExitPortalSync(
                DimensionKeys.ALL_END.equals(dimension),
                dragonKilled,
                trackedDragonUuid,
                killedDragonUuid);
    }

    public static boolean shouldScheduleExitPortalSync(
            boolean managedCustomEnd,
            boolean dragonKilled,
            @Nullable UUID trackedDragonUuid,
            UUID killedDragonUuid) {
        // The null check guards the equals call. A kill already recorded through dragonKilled, or
        // a killed UUID that differs from the tracked one, schedules nothing; a null
        // killedDragonUuid also gives false, because UUID.equals(null) is false.
        return managedCustomEnd
                && !dragonKilled
                && trackedDragonUuid != null
                && trackedDragonUuid.equals(killedDragonUuid);
    }
}
