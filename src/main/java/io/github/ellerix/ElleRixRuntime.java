package io.github.ellerix;

import io.github.ellerix.dimension.BoundedPortalReturnHistory;
import io.github.ellerix.dimension.PortalReturnHistory;
import io.github.ellerix.dimension.PortalReturnSavedData;
import io.github.ellerix.dimension.PortalRouteService;
import io.github.ellerix.dimension.ProfiledPortalRouter;
import io.github.ellerix.filter.RouterCarverFilter;
import io.github.ellerix.filter.RouterFeatureFilter;
import io.github.ellerix.filter.RouterLootFilter;
import io.github.ellerix.filter.RouterSpawnFilter;
import io.github.ellerix.filter.RouterStructureFilter;
import io.github.ellerix.filter.RouterTradeFilter;
import io.github.ellerix.ownership.ResourceOwnerIndex;
import io.github.ellerix.profile.WorldSetResolver;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One installed world set together with the resource index and the filters built
 * over them.
 *
 * <p>The resolver, the index and the filters that read both arrive as one value and
 * are published as one value through {@link #install} and {@link #clear()}.
 */
public final class ElleRixRuntime {

    /** The published runtime, or {@code null} when none is installed. */
    private static volatile ElleRixRuntime active;

    /** The dimension whose chunk generation is running on this thread, if any. */
    private static final ThreadLocal<ResourceKey<Level>> CURRENT_DIMENSION = new ThreadLocal<>();

    /**
     * All fields are final and set in the constructor, so a published runtime never changes which
     * resolver, index or filters it holds.
     */
    private final WorldSetResolver resolver;
    private final ResourceOwnerIndex index;
    private final RouterStructureFilter structureFilter;
    private final RouterFeatureFilter featureFilter;
    private final RouterCarverFilter carverFilter;
    private final RouterSpawnFilter spawnFilter;
    private final RouterLootFilter lootFilter;
    private final RouterTradeFilter tradeFilter;
    private final ProfiledPortalRouter portalRouter;
    private final PortalRouteService portalRouteService;
    private final PortalReturnHistory portalReturnHistory;

    public ElleRixRuntime(
            final WorldSetResolver resolver,
            final ResourceOwnerIndex index,
            final PortalReturnHistory portalReturnHistory) {
        this.resolver = Objects.requireNonNull(resolver, "resolver");
        this.index = Objects.requireNonNull(index, "index");
        // Built here rather than handed in, so they always match this resolver and index.
        this.structureFilter = new RouterStructureFilter(this);
        this.featureFilter = new RouterFeatureFilter(this);
        this.carverFilter = new RouterCarverFilter(this);
        this.spawnFilter = new RouterSpawnFilter(this);
        this.lootFilter = new RouterLootFilter(this);
        this.tradeFilter = new RouterTradeFilter(this);
        // Portal routing is built from the resolver alone; the index does not feed it.
        this.portalRouter = ProfiledPortalRouter.of(resolver);
        this.portalRouteService = PortalRouteService.of(resolver);
        this.portalReturnHistory = Objects.requireNonNull(portalReturnHistory, "portalReturnHistory");
    }

    public ElleRixRuntime(final WorldSetResolver resolver, final ResourceOwnerIndex index) {
        // A new history for each runtime built this way, so a replacement runtime does not share
        // return history with the one it replaces.
        this(resolver, index, new BoundedPortalReturnHistory(PortalReturnSavedData.MAXIMUM_PER_PLAYER));
    }

    public WorldSetResolver resolver() {
        return resolver;
    }

    public ResourceOwnerIndex index() {
        return index;
    }

    public RouterStructureFilter structureFilter() {
        return structureFilter;
    }

    public RouterFeatureFilter featureFilter() {
        return featureFilter;
    }

    public RouterCarverFilter carverFilter() {
        return carverFilter;
    }

    public RouterSpawnFilter spawnFilter() {
        return spawnFilter;
    }

    public RouterLootFilter lootFilter() {
        return lootFilter;
    }

    public RouterTradeFilter tradeFilter() {
        return tradeFilter;
    }

    public ProfiledPortalRouter portalRouter() {
        return portalRouter;
    }

    public PortalRouteService portalRouteService() {
        return portalRouteService;
    }

    public PortalReturnHistory portalReturnHistory() {
        return portalReturnHistory;
    }

    /** The installed runtime, if one has been installed. */
    public static Optional<ElleRixRuntime> active() {
        // Reads the volatile field once, so the Optional keeps the same runtime even if another
        // thread installs a new one meanwhile.
        return Optional.ofNullable(active);
    }

    /** The installed runtime, or {@code null} before one has been installed. */
    public static ElleRixRuntime activeOrNull() {
        // Same single read as active(), without the Optional, for callers that check null
        // themselves.
        return active;
    }

    /** The dimension currently generating on this thread, or {@code null}. */
    public static ResourceKey<Level> currentDimensionOrNull() {
        // Per thread: a thread that has not entered a dimension reads null here.
        return CURRENT_DIMENSION.get();
    }

    public static void install(final ElleRixRuntime runtime) {
        // One write replaces the whole runtime, so readers see either the old one or the new one,
        // never a mix of their parts. install(null) acts as clear().
        active = runtime;
    }

    public static void clear() {
        active = null;
    }

    /**
     * Mark {@code dimension} as the one generating on this thread.
     *
     * <p>The caller must call {@link #exitDimension()} afterwards.
     */
    public static void enterDimension(final ResourceKey<Level> dimension) {
        // Overwrites any value already set, so after a nested enter, the inner exit leaves nothing
        // set. Exit in a finally block, because threads are reused and a leftover value would tag
        // later work on that thread.
        CURRENT_DIMENSION.set(dimension);
    }

    /** Clears rather than restoring a previous value. */
    public static void exitDimension() {
        CURRENT_DIMENSION.remove();
    }

    public static Optional<ResourceKey<Level>> currentDimension() {
        return Optional.ofNullable(CURRENT_DIMENSION.get());
    }
}
