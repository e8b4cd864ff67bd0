/*
 * Registers the op-level-2 /ellerix Brigadier tree and implements each subcommand, reading the
 * active runtime through ElleRixRuntime.activeOrNull() at call time instead of holding state of
 * its own. The report, status and explain commands turn validation diagnostics, world-set rules
 * and explain results into coloured chat lines. The reload and toggle commands go through
 * RuntimeBuilder and share reportOutcome, which appends a next-world-load notice when biome rules
 * changed. The sweep and quarantine restore commands act on player storage and on the
 * QuarantineStore kept on the overworld. Package-private static helpers take plain values rather
 * than a CommandContext.
 */
package io.github.ellerix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.filter.InventorySweep;
import io.github.ellerix.filter.QuarantineStore;
import io.github.ellerix.ownership.RegistryScanner;
import io.github.ellerix.ownership.ResourceOwnerIndex;
import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.rules.CategoryRule;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.EnforcementPoint;
import io.github.ellerix.runtime.BiomeCoverage;
import io.github.ellerix.runtime.BiomeSubstitutions;
import io.github.ellerix.runtime.ReloadOutcome;
import io.github.ellerix.runtime.RuntimeBuilder;
import io.github.ellerix.validation.ProfileDiagnostics;
import io.github.ellerix.validation.RouterDiagnosticsHolder;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The {@code /ellerix} tree, gated on op level 2. Configuration comes from the active
 * runtime: {@code report} shows the latest profile-validation output plus index stats, compat-module
 * presence and biome coverage.
 */
public final class RouterCommand {
    /**
     * Static-only holder; never instantiated.
     */
    private RouterCommand() {
    }

    /** Registers the command tree when commands are registered. */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Delegates to register with the dispatcher that the NeoForge event supplies.
        register(event.getDispatcher());
    }

    /** Registers the command tree. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand inherits it.
        // world_set and category are parsed as single words and only checked later, so an unknown
        // category still reaches toggle or explain and gets a failure message there. explain runs
        // in two ways: with no suffix it uses the sender's dimension, and with "in <dimension>" it
        // uses the named one.
        dispatcher.register(Commands.literal("ellerix")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("report").executes(RouterCommand::report))
                .then(Commands.literal("status").executes(RouterCommand::status))
                .then(Commands.literal("reload").executes(RouterCommand::reload))
                .then(Commands.literal("toggle")
                        .then(Commands.argument("world_set", StringArgumentType.word())
                                .suggests(RouterCommand::suggestWorldSets)
                                .then(Commands.argument("category", StringArgumentType.word())
                                        .suggests(RouterCommand::suggestCategories)
                                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                                .executes(RouterCommand::toggle)))))
                .then(Commands.literal("sweep")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(RouterCommand::sweep)))
                .then(Commands.literal("quarantine")
                        .then(Commands.literal("restore")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(RouterCommand::restoreQuarantine))))
                .then(Commands.literal("explain")
                        .then(Commands.argument("category", StringArgumentType.word())
                                .suggests(RouterCommand::suggestCategories)
                                .then(Commands.argument("id", ResourceLocationArgument.id())
                                        .executes(RouterCommand::explainInSenderDimension)
                                        .then(Commands.literal("in")
                                                .then(Commands.argument("dimension", DimensionArgument.dimension())
                                                        .executes(RouterCommand::explainInGivenDimension)))))));
    }

    /** {@code report}: the latest profile-validation output of this session. */
    private static int report(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // An empty Optional means no validation has stored diagnostics in the holder yet; the
        // command then returns 0.
        Optional<ProfileDiagnostics> diagnostics = RouterDiagnosticsHolder.latest();
        if (diagnostics.isEmpty()) {
            source.sendSuccess(
                    () -> literal("[ellerix] No validation has run yet this session.", ChatFormatting.GRAY),
                    false);
            return 0;
        }
        ProfileDiagnostics report = diagnostics.get();
        // sendSuccess takes a supplier, and each lambda captures the enhanced-for variable, which
        // is effectively final per iteration. The false flag keeps these lines to the sender.
        source.sendSuccess(() -> header(report), false);
        source.sendSuccess(() -> literal("Indexed resources: " + report.indexedResourceCount(),
                ChatFormatting.GRAY), false);
        for (ProfileDiagnostics.WorldSetSummary worldSet : report.worldSets()) {
            source.sendSuccess(() -> worldSetLine(worldSet), false);
        }
        for (ProfileDiagnostics.CompatModuleStatus compat : report.compatModules()) {
            source.sendSuccess(() -> compatLine(compat), false);
        }
        // Live coverage wins over the coverage recorded at validation time; see biomeCoverage.
        for (ProfileDiagnostics.DimensionCoverage coverage : biomeCoverage(report)) {
            source.sendSuccess(() -> coverageLine(coverage), false);
        }
        for (String warning : report.warnings()) {
            source.sendSuccess(() -> literal("[warn] " + warning, ChatFormatting.YELLOW), false);
        }
        // Errors come from the nested validation report, apart from the warnings listed above.
        for (String error : report.report().messages()) {
            source.sendSuccess(() -> literal("[error] " + error, ChatFormatting.RED), false);
        }
        // The result count doubles as a validity flag: 1 for a valid profile, 0 otherwise, even
        // though every line was still sent.
        return report.valid() ? 1 : 0;
    }

    /**
     * Green VALID or red INVALID headline, chosen only by report.valid().
     */
    private static Component header(ProfileDiagnostics report) {
        return report.valid()
                ? literal("[ellerix] Profile validation: VALID", ChatFormatting.GREEN)
                : literal("[ellerix] Profile validation: INVALID", ChatFormatting.RED);
    }

    private static Component worldSetLine(ProfileDiagnostics.WorldSetSummary worldSet) {
        // Empty when the world set has no pack snapshot; the pack version is only appended when a
        // snapshot exists, giving " snapshot=<name> (pack_version=<v>)".
        String snapshot = worldSet.packSnapshot() == null ? ""
                : " snapshot=" + worldSet.packSnapshot()
                + (worldSet.packSnapshotVersion() == null ? "" : " (pack_version=" + worldSet.packSnapshotVersion() + ")");
        // Lists only categories that are enabled and whose default decision is exactly the string
        // "deny"; a disabled deny-by-default category is left out. Names are comma-joined, and
        // "none" is shown when nothing qualifies.
        String denied = worldSet.categories().stream()
                .filter(category -> category.enabled() && "deny".equals(category.defaultDecision()))
                .map(ProfileDiagnostics.CategorySummary::category)
                .collect(Collectors.joining(","));
        return literal("  set '" + worldSet.id() + "' deny-by-default=[" + (denied.isEmpty() ? "none" : denied) + "]"
                + snapshot
                + " overworld=" + worldSet.overworld()
                + " nether=" + worldSet.nether()
                + " end=" + worldSet.end(), ChatFormatting.AQUA);
    }

    /**
     * Per-dimension biome-coverage indicators: a live coverage snapshot when one exists, otherwise
     * the validated summary's declared coverage.
     */
    private static List<ProfileDiagnostics.DimensionCoverage> biomeCoverage(ProfileDiagnostics diagnostics) {
        // An empty live map means no substitution snapshot exists yet, so the declared coverage
        // from the diagnostics is used instead.
        Map<ResourceLocation, BiomeCoverage> live = BiomeSubstitutions.coverage();
        return live.isEmpty() ? diagnostics.biomeCoverage() : RegistryScanner.coverageSummary(live);
    }

    private static Component coverageLine(ProfileDiagnostics.DimensionCoverage coverage) {
        // Green only when the coverage text starts with "parameter-rewrite"; any other coverage
        // text is shown in yellow.
        boolean full = coverage.coverage().startsWith("parameter-rewrite");
        return literal("  biome coverage " + coverage.dimension() + ": " + coverage.coverage(),
                full ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
    }

    private static Component compatLine(ProfileDiagnostics.CompatModuleStatus compat) {
        // Availability is checked first: a module that is not available shows "absent" in dark
        // grey whatever its valid flag says.
        String state = !compat.available() ? "absent" : (compat.valid() ? "ok" : "INVALID");
        ChatFormatting colour = !compat.available() ? ChatFormatting.DARK_GRAY
                : (compat.valid() ? ChatFormatting.GREEN : ChatFormatting.RED);
        return literal("  compat '" + compat.id() + "': " + state, colour);
    }

    /**
     * Shared helper that wraps plain text in a single colour style.
     */
    private static Component literal(String text, ChatFormatting colour) {
        return Component.literal(text).withStyle(colour);
    }

    /**
     * {@code status}: the active routing configuration, per world set — one line per world set with
     * its dimension assignments and snapshot, followed by one line per content category carrying the
     * enforced values and, after {@code enforced_at=}, the enforcement points of that category.
     */
    private static int status(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        // With no active runtime the command sends a grey notice and returns 0.
        if (runtime == null) {
            source.sendSuccess(() -> literal("[ellerix] No routing configuration is active.",
                    ChatFormatting.GRAY), false);
            return 0;
        }
        // Builds every line first through statusLines, then sends them one at a time to the sender
        // only.
        for (Component line : statusLines(runtime.resolver().worldSets())) {
            source.sendSuccess(() -> line, false);
        }
        return 1;
    }

    /** Renders the status lines per world set, in the given order and across all categories. */
    static List<Component> statusLines(Collection<WorldSet> worldSets) {
        List<Component> lines = new ArrayList<>();
        for (WorldSet worldSet : worldSets) {
            // The overworld is always printed; nether and end are appended only when the world set
            // has them, via roleOrNothing.
            lines.add(literal("set '" + worldSet.id() + "' overworld=" + worldSet.overworld().location()
                    + roleOrNothing(" nether=", worldSet.nether())
                    + roleOrNothing(" end=", worldSet.end()), ChatFormatting.AQUA));
            if (worldSet.snapshot().isEmpty()) {
                lines.add(literal("  snapshot (none configured)", ChatFormatting.GRAY));
            } else {
                // orElseThrow cannot throw here, because this branch only runs when the snapshot
                // Optional is present.
                String snapshotSource = worldSet.snapshot().orElseThrow().source();
                String snapshotName = worldSet.snapshot().orElseThrow().snapshot().name();
                lines.add(literal("  snapshot '" + snapshotName + "' from " + snapshotSource, ChatFormatting.GRAY));
            }
            // Walks every ContentCategory in enum order for every world set, so each set prints
            // one line per category.
            for (ContentCategory category : ContentCategory.values()) {
                CategoryRule rule = worldSet.rules().rule(category);
                StringBuilder enforcedAt = new StringBuilder();
                for (EnforcementPoint point : EnforcementPoint.values()) {
                    if (rule.enforces(point)) {
                        // A comma is written only before the second and later keys. For example,
                        // if the first and third enforcement points apply, the result is
                        // "<first>,<third>" with no leading comma.
                        enforcedAt.append(enforcedAt.isEmpty() ? "" : ",").append(point.configKey());
                    }
                }
                String enforced = enforcedAt.isEmpty() ? "(none)" : enforcedAt.toString();
                // The allow and deny lists are shown only as counts, not contents. Disabled
                // categories are rendered in dark grey.
                lines.add(literal("  " + category.configKey()
                        + (rule.enabled() ? " enabled" : " DISABLED")
                        + " default=" + rule.defaultDecision().configKey()
                        + " allow_ns=" + rule.allowNamespaces().size()
                        + " allow_ids=" + rule.allowIds().size()
                        + " deny_ns=" + rule.denyNamespaces().size()
                        + " deny_ids=" + rule.denyIds().size()
                        + " enforced_at=" + enforced,
                        rule.enabled() ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY));
            }
        }
        // Returns an unmodifiable copy of the collected lines.
        return List.copyOf(lines);
    }

    /**
     * {@code explain <category> <id>}: explains the decision in the sender's own dimension. A console
     * sender, which has no dimension of its own, is told to specify one instead.
     */
    private static int explainInSenderDimension(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // Checked before any level lookup, because a console sender has no dimension of its own to
        // fall back on.
        if (hasNoDimensionOfItsOwn(source)) {
            source.sendFailure(literal("The console has no current dimension; add 'in <dimension>'.",
                    ChatFormatting.RED));
            return 0;
        }
        // Uses the level the source is bound to; for a player this is the player's current
        // dimension.
        return explain(context, source.getLevel().dimension());
    }

    /**
     * Treats a sender without an entity and with permission level 3 or higher as the console; a
     * command block (level 2) resolves in the level it sits in.
     */
    static boolean hasNoDimensionOfItsOwn(CommandSourceStack source) {
        // A source tied to an entity never counts, whatever its permission level. A source without
        // an entity counts only at level 3 or above, so a level-2 command block resolves in its
        // own level.
        return source.getEntity() == null && source.hasPermission(3);
    }

    private static int explainInGivenDimension(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // DimensionArgument resolves the argument to a loaded ServerLevel and throws
        // CommandSyntaxException when it names no such level.
        return explain(context, DimensionArgument.getDimension(context, "dimension").dimension());
    }

    private static int explain(
            CommandContext<CommandSourceStack> context,
            ResourceKey<Level> dimension)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        String categoryKey = StringArgumentType.getString(context, "category");
        // The category is validated before the runtime check, so an unknown category is reported
        // even when no configuration is active.
        ContentCategory category = ContentCategory.fromConfigKey(categoryKey);
        if (category == null) {
            source.sendFailure(literal("Unknown category '" + categoryKey + "'.", ChatFormatting.RED));
            return 0;
        }
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) {
            source.sendFailure(literal("No routing configuration is active.", ChatFormatting.RED));
            return 0;
        }
        ResourceLocation id = ResourceLocationArgument.getId(context, "id");
        // Picks the registry that holds ids for this category, so ExplainCommand can tell unknown
        // ids apart from unmanaged ones.
        Registry<?> registry = registryFor(source.getServer().registryAccess(), category);
        ExplainCommand.Result result = ExplainCommand.explain(runtime.resolver(), registry, dimension, category, id);
        for (Component line : explainLines(result)) {
            source.sendSuccess(() -> line, false);
        }
        return 1;
    }

    private static Registry<?> registryFor(RegistryAccess access, ContentCategory category) {
        // The switch expression has no default, so a new ContentCategory constant fails to compile
        // until it is mapped here. FEATURE maps to placed features, not configured features.
        return switch (category) {
            case STRUCTURE -> access.registryOrThrow(Registries.STRUCTURE);
            case FEATURE -> access.registryOrThrow(Registries.PLACED_FEATURE);
            case CARVER -> access.registryOrThrow(Registries.CONFIGURED_CARVER);
            case ENTITY -> access.registryOrThrow(Registries.ENTITY_TYPE);
            case BIOME -> access.registryOrThrow(Registries.BIOME);
            case ITEM -> access.registryOrThrow(Registries.ITEM);
        };
    }

    /**
     * Renders explain records as components: the result first, then, for an allowed or denied result,
     * the matched rule and its place in the precedence.
     */
    private static List<Component> explainLines(ExplainCommand.Result result) {
        List<Component> lines = new ArrayList<>();
        // The first line always carries the status name, coloured by explainColour.
        lines.add(literal(labelled("result", result.status().toString()), explainColour(result.status())));
        // NOT_FOUND and UNMANAGED results get only the result line, with no matched rule and no
        // priority.
        if (result.status() == ExplainCommand.Status.ALLOWED || result.status() == ExplainCommand.Status.DENIED) {
            lines.add(literal(labelled("matched", result.matchedRule()), ChatFormatting.GRAY));
            lines.add(literal(labelled("priority", explainPriority(result)), ChatFormatting.GRAY));
        }
        return lines;
    }

    /** A fixed-width label column so the explain lines align without spaces typed into literals. */
    private static String labelled(String label, String value) {
        // Left-justifies the label in ten characters, so "result" becomes "result    " followed
        // directly by the value.
        return String.format("%-10s%s", label, value);
    }

    private static String roleOrNothing(String label, Optional<ResourceKey<Level>> role) {
        // An absent role yields an empty string, so the label is dropped entirely.
        return role.map(key -> label + key.location()).orElse("");
    }

    /** The rule precedence order, first checked first. */
    private static final List<String> PRECEDENCE =
            List.of("deny_ids", "allow_ids", "deny_namespaces", "allow_namespaces", "default");

    /** Appended to the first message of an applied change that affects biome rules. */
    private static final String NEXT_WORLD_LOAD_NOTICE =
            " Biome rules are baked into each dimension's palette at world load, so this takes effect "
            + "from the next world load, not for chunks generated now.";

    /** Where the winning decision sits in the precedence order, and which steps were checked before it. */
    private static String explainPriority(ExplainCommand.Result result) {
        // Step 0 marks a disabled category, where no precedence step decided the result.
        if (result.step() == 0) {
            return "n/a (category disabled)";
        }
        String position = result.step() + " of " + result.totalSteps();
        if (result.step() == 1) {
            return position + " - checked first, nothing overrides it";
        }
        // The steps checked earlier are the first step-1 entries of PRECEDENCE, clamped to its
        // size. For example, step 3 of 5 gives "3 of 5 - checked after deny_ids, allow_ids did not
        // match"; any step above 6 lists all five names.
        List<String> earlier = PRECEDENCE.subList(0, Math.min(result.step() - 1, PRECEDENCE.size()));
        return position + " - checked after " + String.join(", ", earlier) + " did not match";
    }

    private static ChatFormatting explainColour(ExplainCommand.Status status) {
        // Exhaustive over Status with no default; both statuses that give no verdict share yellow.
        return switch (status) {
            case ALLOWED -> ChatFormatting.GREEN;
            case DENIED -> ChatFormatting.RED;
            case NOT_FOUND, UNMANAGED -> ChatFormatting.YELLOW;
        };
    }

    /** {@code reload}: re-reads the config directory and rebuilds the runtime. */
    private static int reload(CommandContext<CommandSourceStack> context) {
        ElleRixRuntime active = ElleRixRuntime.activeOrNull();
        // Reuses the active runtime's ownership index; a fresh registry scan happens only when no
        // runtime is active.
        ResourceOwnerIndex index = active == null
                ? RegistryScanner.scan(context.getSource().getServer().registryAccess())
                : active.index();
        // The config directory comes from the NeoForge loader paths, and the datapack resources
        // come from the running server's resource manager.
        return reportOutcome(context.getSource(), reloadOutcome(FMLPaths.CONFIGDIR.get(), index,
                context.getSource().getServer().getResourceManager()));
    }

    /**
     * Rebuilds the runtime from {@code configDir} and the datapacks in {@code resources}; an applied
     * reload that changed biome rules gets the next-world-load notice appended.
     */
    static ReloadOutcome reloadOutcome(Path configDir, ResourceOwnerIndex index, ResourceManager resources) {
        ElleRixRuntime before = ElleRixRuntime.activeOrNull();
        // The world sets must be captured before RuntimeBuilder.reload replaces the active
        // runtime; afterwards only the new sets are reachable. No runtime is treated as no world
        // sets.
        Collection<WorldSet> worldSetsBefore = before == null ? List.of() : before.resolver().worldSets();
        ReloadOutcome outcome = RuntimeBuilder.reload(configDir, index, resources);
        // A reload that was not applied is returned unchanged, so failure messages never get the
        // biome notice.
        return outcome.applied() && biomeRuleChanged(worldSetsBefore)
                ? withNextWorldLoadNotice(outcome)
                : outcome;
    }

    /**
     * Whether the active biome rules differ from the pre-reload ones: a world set kept by id has a
     * different biome rule, or a world set that was added or removed has a biome rule that governs
     * generation.
     */
    private static boolean biomeRuleChanged(Collection<WorldSet> worldSetsBefore) {
        ElleRixRuntime after = ElleRixRuntime.activeOrNull();
        // If the reload left no active runtime, no change is reported.
        if (after == null) {
            return false;
        }
        // toMap needs unique ids; a duplicate id among the pre-reload sets makes it throw
        // IllegalStateException.
        Map<String, WorldSet> beforeById = worldSetsBefore.stream()
                .collect(Collectors.toMap(WorldSet::id, Function.identity()));
        for (WorldSet afterSet : after.resolver().worldSets()) {
            // Removing each matched id leaves only the world sets that the reload dropped in the
            // map for the second loop. For example, before {a,b} and after {a,c}: a is compared by
            // rule equality, c is checked as added, and b remains to be checked as removed.
            WorldSet beforeSet = beforeById.remove(afterSet.id());
            if (beforeSet == null) {
                // An added set counts only if its biome rule affects generation; a new set with an
                // allow-all or non-generation biome rule changes nothing.
                if (biomeRuleGovernsGeneration(afterSet)) {
                    return true;
                }
            } else if (!afterSet.rules().rule(ContentCategory.BIOME)
                    .equals(beforeSet.rules().rule(ContentCategory.BIOME))) {
                return true;
            }
        }
        // Anything still in the map existed before the reload but not after it.
        for (WorldSet removed : beforeById.values()) {
            if (biomeRuleGovernsGeneration(removed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a world set's biome rule enforces generation and differs from the allow-all rule of
     * the biome category.
     */
    private static boolean biomeRuleGovernsGeneration(WorldSet worldSet) {
        // Delegates the allow-all and enforcement check to BiomeSubstitutions.
        return BiomeSubstitutions.governsGeneration(worldSet.rules().rule(ContentCategory.BIOME));
    }

    /**
     * {@code toggle <world_set> <category> <enabled>}: flips one category's enabled flag in the
     * active configuration and rebuilds the runtime.
     */
    private static int toggle(CommandContext<CommandSourceStack> context) {
        String worldSetId = StringArgumentType.getString(context, "world_set");
        String categoryKey = StringArgumentType.getString(context, "category");
        boolean enabled = BoolArgumentType.getBool(context, "enabled");
        // The category key is validated before RuntimeBuilder is touched, so an unknown key never
        // reaches the toggle.
        ContentCategory category = ContentCategory.fromConfigKey(categoryKey);
        if (category == null) {
            context.getSource().sendFailure(literal("Unknown category '" + categoryKey + "'.", ChatFormatting.RED));
            return 0;
        }
        return reportOutcome(context.getSource(), toggleOutcome(worldSetId, category, enabled));
    }

    /**
     * Flips one category's enabled flag and annotates the outcome like {@link #reloadOutcome}:
     * an applied toggle of the biome category gets the next-world-load notice.
     */
    static ReloadOutcome toggleOutcome(String worldSetId, ContentCategory category, boolean enabled) {
        // RuntimeBuilder decides whether the world set exists and whether the change applies; a
        // failed outcome passes through unchanged.
        ReloadOutcome outcome = RuntimeBuilder.toggle(worldSetId, category, enabled);
        // Unlike reload, any applied biome toggle gets the notice, without comparing the rules
        // before and after.
        return outcome.applied() && category == ContentCategory.BIOME
                ? withNextWorldLoadNotice(outcome) : outcome;
    }

    private static ReloadOutcome withNextWorldLoadNotice(ReloadOutcome outcome) {
        // Needs at least one message, since get(0) throws on an empty list. The result is rebuilt
        // as applied, so callers pass only applied outcomes.
        List<String> messages = new ArrayList<>(outcome.messages());
        messages.set(0, messages.get(0) + NEXT_WORLD_LOAD_NOTICE);
        return ReloadOutcome.applied(messages);
    }

    /** {@code sweep <targets>}: sweeps denied stacks from the targets' storage. */
    private static int sweep(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // With no active runtime there are no rules to sweep by, so the command fails before
        // resolving targets.
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) {
            context.getSource().sendFailure(literal("No routing configuration is active.", ChatFormatting.RED));
            return 0;
        }
        int swept = 0;
        for (ServerPlayer target : EntityArgument.getPlayers(context, "targets")) {
            // Adds up the per-player counts of removed stacks across all selected targets.
            swept += InventorySweep.sweepPlayerStorage(target, runtime);
        }
        // An effectively final copy of the mutated counter, so the message lambda can capture it.
        int total = swept;
        context.getSource().sendSuccess(
                () -> literal("Swept " + total + " denied stack(s).", ChatFormatting.GREEN), true);
        // The command result is the number of stacks swept, zero included.
        return total;
    }

    /**
     * {@code quarantine restore <target>}: takes the target's quarantined stacks out of the store and
     * drops them at the target; any stack whose drop did not end up in the level is stored back.
     */
    private static int restoreQuarantine(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "target");
        // The quarantine store is fetched from the overworld, so it is one store for the whole
        // server.
        QuarantineStore store = QuarantineStore.get(context.getSource().getServer().overworld());
        // takeAll removes the stacks from the store before delivery, so each stack ends up either
        // dropped in the world or stored back by deliverQuarantined.
        List<ItemStack> quarantined = store.takeAll(target.getUUID());
        // The backup is a copy taken before drop runs, because drop receives the stack itself. A
        // null drop result, a throw, or an entity not added to the level re-stores that copy under
        // the same UUID.
        int restored = deliverQuarantined(quarantined, ItemStack::copy,
                stack -> target.drop(stack, false),
                Entity::isAddedToLevel,
                stack -> store.store(target.getUUID(), stack));
        // Reports only the stacks that reached the level; re-stored stacks stay in the store for a
        // later restore.
        context.getSource().sendSuccess(
                () -> literal("Restored " + restored + " quarantined stack(s) to "
                        + target.getGameProfile().getName(), ChatFormatting.GREEN), true);
        return restored;
    }

    /**
     * The re-delivery core: each value is backed up before delivery, and when delivery throws,
     * returns null or fails the {@code delivered} check, the backup is re-stored. Returns how many
     * were delivered.
     */
    static <T, R> int deliverQuarantined(List<T> quarantined, Function<? super T, ? extends T> backup,
            Function<? super T, ? extends R> delivery,
            Predicate<? super R> delivered, Consumer<? super T> reStore) {
        int restored = 0;
        for (T entry : quarantined) {
            // The backup is taken before delivery, so whatever delivery does to the entry, the
            // re-stored value is the pre-delivery state.
            T undelivered = backup.apply(entry);
            try {
                R result = delivery.apply(entry);
                // A null result counts as a failed delivery, and the delivered predicate is never
                // called with null.
                if (result != null && delivered.test(result)) {
                    restored++;
                    // continue skips re-storing, so a delivered entry is never stored twice.
                    continue;
                }
            } catch (RuntimeException ignored) {
                // A failed delivery falls through to re-storing the backup.
            }
            // Reached on a null result, a failed check, or a RuntimeException. For example, with
            // three entries where the second throws, 2 is returned and the second entry's backup
            // is re-stored.
            reStore.accept(undelivered);
        }
        return restored;
    }

    private static int reportOutcome(CommandSourceStack source, ReloadOutcome outcome) {
        // Every message shares the outcome's colour: applied outcomes are green and broadcast to
        // operators, others are red failures sent only to the sender.
        for (String message : outcome.messages()) {
            if (outcome.applied()) {
                source.sendSuccess(() -> literal(message, ChatFormatting.GREEN), true);
            } else {
                source.sendFailure(literal(message, ChatFormatting.RED));
            }
        }
        // 1 for an applied outcome, 0 otherwise, whatever the number of messages.
        return outcome.applied() ? 1 : 0;
    }

    /** Tab-completion for the active world-set ids. */
    private static CompletableFuture<Suggestions> suggestWorldSets(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        // Offers nothing when no runtime is active; the argument still accepts any word.
        if (runtime != null) {
            suggestedWorldSetIds(runtime.resolver().worldSets()).forEach(builder::suggest);
        }
        return builder.buildFuture();
    }

    /** Tab-completion for the content-category keys. */
    private static CompletableFuture<Suggestions> suggestCategories(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // The keys come from the enum, not from the active configuration, so they are offered even
        // with no runtime.
        suggestedCategoryKeys().forEach(builder::suggest);
        return builder.buildFuture();
    }

    /** The world-set ids offered by tab-completion, in the given order. */
    static List<String> suggestedWorldSetIds(Collection<WorldSet> worldSets) {
        // Keeps the iteration order of the resolver's world-set collection.
        return worldSets.stream().map(WorldSet::id).toList();
    }

    /** The content-category keys offered by tab-completion. */
    static List<String> suggestedCategoryKeys() {
        // Enum declaration order, one key per ContentCategory constant.
        return Arrays.stream(ContentCategory.values()).map(ContentCategory::configKey).toList();
    }
}
