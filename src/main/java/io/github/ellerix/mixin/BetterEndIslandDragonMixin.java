/*
 * Runs the first dragon spawn and the exit portal lookup for managed custom End fights. Two hooks
 * at the head of tick and one at setDragonKilled share per-fight state: a retry cooldown, a
 * pending-sync flag and a cached DimensionFixer availability. On tick, when the compat helper says
 * this fight needs its first dragon, the hook either starts Better End Island's initial spawn by
 * reflection and then waits five ticks, or falls back to vanilla findOrCreateDragon. When the
 * tracked dragon dies, a sync is queued, and the next tick looks up the exit portal if no location
 * is known.
 */
package io.github.ellerix.mixin;

import io.github.ellerix.compat.BetterEndIslandDragonCompat;
import io.github.ellerix.compat.DimensionFixerCompat;
import io.github.ellerix.dimension.end.EndLifecycleOwner;
import io.github.ellerix.dimension.end.EndLifecyclePolicy;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.block.state.pattern.BlockPattern;
import net.minecraft.world.level.dimension.end.EndDragonFight;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives the first dragon spawn and the exit portal lookup for managed custom
 * End dimensions, using Better End Island's dragon lifecycle when it is present.
 */
@Mixin(value = EndDragonFight.class, priority = BetterEndIslandDragonCompat.ALL_END_FIRST_DRAGON_MIXIN_PRIORITY)
abstract class BetterEndIslandDragonMixin {

    @Shadow
    @Final
    private ServerLevel level;
    @Shadow
    private boolean dragonKilled;
    @Shadow
    @Nullable
    private UUID dragonUUID;
    @Shadow
    @Nullable
    private BlockPos portalLocation;
    @Shadow
    private boolean needsStateScanning;

    /**
     * Ticks left before another first-spawn attempt. It is set to 5 after the Better End Island
     * cinematic starts, and it counts down only on ticks where a first dragon is still wanted.
     */
    @Unique
    private int ellerix$initialSpawnRetryCooldown;
    /**
     * Set when the tracked dragon dies in a managed End that has Better End Island's fields. The
     * next tick consumes the flag and clears it.
     */
    @Unique
    private boolean ellerix$pendingExitPortalSync;
    /**
     * Lazily cached result of DimensionFixerCompat.isAvailable. It stays null until the first
     * ellerix$routerOwnsLifecycle call.
     */
    @Unique
    private Boolean ellerix$dimensionFixerAvailable;

    /**
     * These are shadow stubs: Mixin binds them to EndDragonFight's own methods, so these bodies
     * never run.
     */
    @Shadow
    private boolean isArenaLoaded() {
        throw new AssertionError();
    }

    @Shadow
    private void findOrCreateDragon() {
        throw new AssertionError();
    }

    @Shadow
    private BlockPattern.BlockPatternMatch findExitPortal() {
        throw new AssertionError();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void ellerix$createAllEndFirstDragon(final CallbackInfo ci) {
        final boolean managedCustomEnd = BetterEndIslandDragonCompat
                .shouldProcessManagedCustomEndFight(
                        this.level.dimension(),
                        this.ellerix$routerOwnsLifecycle());
        if (!managedCustomEnd) return;

        final int playerCount = this.level.players().size();
        final boolean arenaLoaded = this.isArenaLoaded();
        if (!BetterEndIslandDragonCompat.shouldCreateFirstDragon(
                managedCustomEnd,
                this.dragonKilled,
                this.dragonUUID,
                playerCount,
                arenaLoaded)) return;

        // With the cooldown at 5, the next five qualifying ticks only decrement it, and the sixth
        // tick attempts the spawn again.
        if (this.ellerix$initialSpawnRetryCooldown > 0) {
            this.ellerix$initialSpawnRetryCooldown--;
            return;
        }

        // Clears the vanilla state-scan flag when the helper says to bypass it. The helper's
        // decision also depends on whether Better End Island's fields exist and on the flag's
        // current value.
        if (BetterEndIslandDragonCompat.shouldBypassLegacyStateScan(
                managedCustomEnd,
                this.dragonKilled,
                this.dragonUUID,
                playerCount,
                arenaLoaded,
                this.ellerix$hasBetterEndIslandLifecycle(),
                this.needsStateScanning)) {
            this.needsStateScanning = false;
        }

        // For START_BETTER_END_ISLAND_CINEMATIC the initial spawn has already been invoked, so
        // only the cooldown is set. VANILLA_FINDER hands off to the vanilla finder, and any other
        // action does nothing this tick.
        switch (this.ellerix$startBetterEndIslandCinematic()) {
            case START_BETTER_END_ISLAND_CINEMATIC -> this.ellerix$initialSpawnRetryCooldown = 5;
            case VANILLA_FINDER -> this.findOrCreateDragon();
            default -> {
            }
        }
    }

    @Inject(method = "setDragonKilled", at = @At("HEAD"))
    private void ellerix$queueAllEndExitPortalSync(final EnderDragon dragon,
                                                          final CallbackInfo ci) {
        final boolean managedCustomEnd = BetterEndIslandDragonCompat
                .shouldProcessManagedCustomEndFight(
                        this.level.dimension(),
                        this.ellerix$routerOwnsLifecycle());
        // A sync is queued only when all three hold: this is a managed custom End, the helper
        // accepts the dying dragon against the stored kill flag and UUID, and Better End Island's
        // fields exist.
        if (!managedCustomEnd
                || !BetterEndIslandDragonCompat
                .shouldScheduleExitPortalSync(managedCustomEnd, this.dragonKilled, this.dragonUUID,
                        dragon.getUUID())
                || !this.ellerix$hasBetterEndIslandLifecycle()) {
            return;
        }

        this.ellerix$pendingExitPortalSync = true;
    }

    /**
     * On the tick after the dragon was killed, looks up the exit portal
     * if no portal location is known yet.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void ellerix$syncAllEndExitPortal(final CallbackInfo ci) {
        // The flag is cleared before the lookup, so each queued kill gets exactly one lookup
        // attempt whether or not a portal is found.
        if (!this.ellerix$pendingExitPortalSync) return;
        this.ellerix$pendingExitPortalSync = false;

        // The lookup is skipped if a portal location is already known or if Better End Island's
        // fields are absent.
        if (this.portalLocation != null || !this.ellerix$hasBetterEndIslandLifecycle()) return;
        this.findExitPortal();
    }

    @Unique
    private BetterEndIslandDragonCompat.FirstSpawnAction
    ellerix$startBetterEndIslandCinematic() {
        // The dragon counts as already spawned when Better End Island's first-spawn flag is true
        // or a respawn stage is set. The initial spawn method is invoked only when the helper
        // picks the cinematic action.
        try {
            final Field firstSpawnField = EndDragonFight.class
                    .getDeclaredField("bei$hasDragonEverSpawned");
            final Field respawnStageField = EndDragonFight.class
                    .getDeclaredField("bei$dragonRespawnStage");
            final Method doInitialDragonSpawn = EndDragonFight.class
                    .getMethod("doInitialDragonSpawn");
            final BetterEndIslandDragonCompat.FirstSpawnAction action = BetterEndIslandDragonCompat
                    .selectFirstSpawnAction(
                            true,
                            firstSpawnField.getBoolean(this) || respawnStageField.get(this) != null);
            if (action == BetterEndIslandDragonCompat.FirstSpawnAction.START_BETTER_END_ISLAND_CINEMATIC) {
                doInitialDragonSpawn.invoke(this);
            }
            return action;
        } catch (final NoSuchFieldException | NoSuchMethodException ignored) {
            // If either field or the method is missing, the vanilla finder is used instead.
            return BetterEndIslandDragonCompat.FirstSpawnAction.VANILLA_FINDER;
        } catch (final IllegalAccessException error) {
            throw new IllegalStateException(
                    "Could not inspect Better End Island's first-dragon state", error);
        } catch (final InvocationTargetException error) {
            // The exception thrown by the initial spawn itself is attached as the cause, not the
            // reflective wrapper.
            throw new IllegalStateException(
                    "Could not start Better End Island's initial dragon summon",
                    error.getCause());
        }
    }

    @Unique
    private boolean ellerix$hasBetterEndIslandLifecycle() {
        try {
            EndDragonFight.class.getDeclaredField("bei$hasDragonEverSpawned");
            EndDragonFight.class.getDeclaredField("bei$dragonRespawnStage");
            return true;
        } catch (final NoSuchFieldException ignored) {
            return false;
        }
    }

    @Unique
    private boolean ellerix$routerOwnsLifecycle() {
        if (this.ellerix$dimensionFixerAvailable == null) {
            this.ellerix$dimensionFixerAvailable = new DimensionFixerCompat().isAvailable();
        }
        // DIMENSION_FIXER owns the lifecycle when DimensionFixerCompat reports availability,
        // otherwise ELLERIX; the policy decides whether the router bridge may act for that
        // owner.
        final EndLifecycleOwner owner = this.ellerix$dimensionFixerAvailable
                ? EndLifecycleOwner.DIMENSION_FIXER
                : EndLifecycleOwner.ELLERIX;
        return EndLifecyclePolicy.allowsRouterBridge(owner);
    }
}
