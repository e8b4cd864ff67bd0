/*
 * Rebuilds and swaps the active ElleRixRuntime in one of two ways: a full reload from the config
 * directory and datapacks, or a session-only switch of one content category in one world set. Each
 * public entry point reads the active runtime, builds its replacement and installs it inside one
 * static lock, so two writers cannot interleave between reading and installing. Logging happens
 * after the lock is released, using the private result records. Install is the last step on every
 * path, so a failure before it leaves the old runtime active.
 */
package io.github.ellerix.runtime;

import com.mojang.logging.LogUtils;

import io.github.ellerix.RouterPaths;
import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.config.RouterConfigLoader;
import io.github.ellerix.dimension.BoundedPortalReturnHistory;
import io.github.ellerix.dimension.PortalReturnHistory;
import io.github.ellerix.dimension.PortalReturnSavedData;
import io.github.ellerix.ownership.ResourceOwnerIndex;
import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.profile.WorldSetResolver;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.RuleSet;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;

/** Performs all multi-step state transitions behind the writer lock. */
public final class RuntimeBuilder {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Being private, this lock can only be taken by the methods here; it orders writers against
     * each other.
     */
    private static final Object WRITER_LOCK = new Object();

    private RuntimeBuilder() {
    }

    /**
     * Keeps only the config's resolver; warnings and the world set list are used by the caller and
     * then dropped. It does not install the runtime it returns.
     */
    public static ElleRixRuntime build(RouterConfig config, ResourceOwnerIndex index,
            PortalReturnHistory history) {
        return new ElleRixRuntime(config.resolver(), index, history);
    }

    /**
     * The log level and wording depend on whether a runtime was active when the reload started.
     * Only the outcome reaches the caller.
     */
    public static ReloadOutcome reload(Path configDir, ResourceOwnerIndex index, ResourceManager resources) {
        ReloadResult result;
        synchronized (WRITER_LOCK) {
            result = reloadLocked(configDir, index, resources);
        }
        // A null failure is the success marker set by reloadLocked.
        if (result.failure() == null) {
            LOGGER.info("ellerix: configuration reloaded ({} world sets)", result.worldSetCount());
        } else if (result.hadPrevious()) {
            LOGGER.warn("ellerix: reload failed; keeping the previously loaded configuration", result.failure());
        } else {
            LOGGER.warn("ellerix: reload failed; no configuration is active", result.failure());
        }
        return result.outcome();
    }

    public static ReloadOutcome toggle(String worldSetId, ContentCategory category, boolean enabled) {
        ToggleResult result;
        synchronized (WRITER_LOCK) {
            result = toggleLocked(worldSetId, category, enabled);
        }
        // A null state means nothing was installed (no runtime, unknown id, or no change), so only
        // real changes are logged.
        if (result.state() != null) {
            LOGGER.info("ellerix: category {} {} for world set {} (session only)",
                    category.configKey(), result.state(), worldSetId);
        }
        return result.outcome();
    }

    private static ReloadResult reloadLocked(Path configDir, ResourceOwnerIndex index, ResourceManager resources) {
        // The snapshot is taken under the lock, so hadPrevious matches what the failure message
        // and log report.
        ElleRixRuntime previous = ElleRixRuntime.activeOrNull();
        boolean hadPrevious = previous != null;
        try {
            RouterConfig config = RouterConfigLoader.loadFromConfigDirAndDatapacks(configDir, resources);
            // Reusing the old history keeps players' portal return entries across reloads. Only
            // the first load creates a fresh history, bounded per player.
            PortalReturnHistory history = hadPrevious
                    ? previous.portalReturnHistory()
                    : new BoundedPortalReturnHistory(PortalReturnSavedData.MAXIMUM_PER_PLAYER);
            ElleRixRuntime rebuilt = build(config, index, history);
            List<String> messages = new ArrayList<>();
            messages.add("Reloaded " + config.worldSets().size() + " world set(s) from " + worldSetsPath(configDir));
            messages.addAll(config.warnings());
            ReloadOutcome outcome = ReloadOutcome.applied(messages);
            // Every step that can throw runs before this call, so a loader or build failure never
            // replaces the installed runtime.
            ElleRixRuntime.install(rebuilt);
            return new ReloadResult(outcome, config.worldSets().size(), null, hadPrevious);
        } catch (RuntimeException exception) {
            // The count is 0 on failure and is not logged in that case.
            return new ReloadResult(failedReload(exception, hadPrevious), 0, exception, hadPrevious);
        }
    }

    private static ToggleResult toggleLocked(String worldSetId, ContentCategory category, boolean enabled) {
        ElleRixRuntime current = ElleRixRuntime.activeOrNull();
        if (current == null) {
            return new ToggleResult(ReloadOutcome.failed("No routing configuration is active this session."), null);
        }
        List<WorldSet> updated = new ArrayList<>();
        boolean found = false;
        boolean changed = false;
        // Copies every world set in order and replaces only the one whose id matches. The order of
        // the resolver's list is preserved.
        for (WorldSet worldSet : current.resolver().worldSets()) {
            if (!worldSet.id().equals(worldSetId)) {
                updated.add(worldSet);
                continue;
            }
            found = true;
            RuleSet rules = worldSet.rules().withEnabled(category, enabled);
            WorldSet replacement = worldSet.withRules(rules);
            // Uses identity: a change counts only if withRules returned a different instance than
            // the original.
            changed = replacement != worldSet;
            updated.add(replacement);
        }
        if (!found) {
            return new ToggleResult(ReloadOutcome.failed("No world set named '" + worldSetId + "'."), null);
        }
        String state = enabled ? "enabled" : "disabled";
        // Reports success without installing anything when the category already had the requested
        // value.
        if (!changed) {
            return new ToggleResult(ReloadOutcome.applied(List.of("Category '" + category.configKey()
                    + "' is already " + state + " for world set '" + worldSetId
                    + "' (session only; not written to world_sets.toml).")), null);
        }
        // The index and history carry over. Because the toggle is not written to disk, the next
        // reload rebuilds from files and drops it.
        ElleRixRuntime replacement = new ElleRixRuntime(
                WorldSetResolver.of(updated),
                current.index(),
                current.portalReturnHistory());
        ReloadOutcome outcome = ReloadOutcome.applied(List.of("Category '" + category.configKey() + "' "
                + state + " for world set '" + worldSetId + "' (session only; not written to world_sets.toml)."));
        ElleRixRuntime.install(replacement);
        return new ToggleResult(outcome, state);
    }

    private static Path worldSetsPath(Path configDir) {
        return RouterPaths.worldSetsFile(configDir).toAbsolutePath().normalize();
    }

    /**
     * Falls back to the class name when the message is null or blank; for example, a bare
     * NullPointerException yields "NullPointerException".
     */
    private static String failureMessage(RuntimeException exception) {
        String message = exception.getMessage();
        return message == null || message.isBlank()
                ? exception.getClass().getSimpleName()
                : message;
    }

    private static ReloadOutcome failedReload(RuntimeException exception, boolean hadPrevious) {
        if (hadPrevious) {
            return ReloadOutcome.failed("Reload failed, keeping the previous configuration: "
                    + failureMessage(exception));
        }
        return ReloadOutcome.failed("Reload failed; no configuration is active: "
                + failureMessage(exception));
    }

    private record ReloadResult(ReloadOutcome outcome, int worldSetCount, RuntimeException failure, boolean hadPrevious) {
    }

    private record ToggleResult(ReloadOutcome outcome, String state) {
    }
}
