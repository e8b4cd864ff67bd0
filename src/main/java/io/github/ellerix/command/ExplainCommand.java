package io.github.ellerix.command;

import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.profile.WorldSetResolver;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.RuleEngine;
import io.github.ellerix.rules.RuleExplanation;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Answers {@code explain}: whether an id is allowed in a dimension, and which rule decided it.
 */
public final class ExplainCommand {

    private ExplainCommand() {
    }

    /** The user-visible result; the names are shown as they are. */
    public enum Status {
        ALLOWED,
        DENIED,
        NOT_FOUND,
        UNMANAGED
    }

    /**
     * {@link RuleExplanation} with room for the two answers that never reach the rule engine;
     * those carry an empty matched rule and step 0 of 0.
     */
    public record Result(Status status, String matchedRule, int step, int totalSteps) {
    }

    public static Result explain(
            final WorldSetResolver resolver,
            final Registry<?> registry,
            final ResourceKey<Level> dimension,
            final ContentCategory category,
            final ResourceLocation id) {
        // An id the registry does not know cannot generate anywhere, so no rule is consulted.
        if (!registry.containsKey(id)) {
            return new Result(Status.NOT_FOUND, "", 0, 0);
        }
        final Optional<WorldSet> worldSet = resolver.resolve(dimension);
        if (worldSet.isEmpty()) {
            return new Result(Status.UNMANAGED, "", 0, 0);
        }
        final RuleExplanation explanation = RuleEngine.explain(worldSet.get().rules().rule(category), id);
        final Status status = explanation.outcome() == RuleExplanation.Outcome.ALLOWED
                ? Status.ALLOWED
                : Status.DENIED;
        return new Result(status, explanation.matchedRule(), explanation.step(), explanation.totalSteps());
    }
}
