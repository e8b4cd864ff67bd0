package io.github.ellerix.rules;

import net.minecraft.resources.ResourceLocation;

/**
 * Pure evaluation of the rule model.
 *
 * <p>Decision order is fixed, most specific first:
 * <ol>
 *   <li>{@code deny_ids}</li>
 *   <li>{@code allow_ids}</li>
 *   <li>{@code deny_namespaces}</li>
 *   <li>{@code allow_namespaces}</li>
 *   <li>{@code default_decision}</li>
 * </ol>
 *
 * <p>A disabled rule allows everything.
 */
public final class RuleEngine {

    /**
     * One step per list check plus the default. explain() reports this as totalSteps and as the
     * step of the default outcome, so it must change whenever the chain does.
     */
    private static final int TOTAL_STEPS = 5;

    private RuleEngine() {
    }

    /** True when {@code id} is permitted under {@code rule}. */
    public static boolean allows(final CategoryRule rule, final ResourceLocation id) {
        // This is checked first, so a disabled rule allows even ids listed in deny_ids.
        if (!rule.enabled()) {
            return true;
        }

        // Ids are checked before namespaces, so an exact id wins over its namespace either way.
        // Example: deny_namespaces {minecraft} with allow_ids {minecraft:stronghold} allows the
        // stronghold at step 2 and denies every other minecraft id at step 3.
        if (!rule.denyIds().isEmpty() && rule.denyIds().contains(id)) {
            return false;
        }

        if (!rule.allowIds().isEmpty() && rule.allowIds().contains(id)) {
            return true;
        }

        // Namespaces are compared by exact string match against the id's namespace.
        final String namespace = id.getNamespace();

        if (!rule.denyNamespaces().isEmpty() && rule.denyNamespaces().contains(namespace)) {
            return false;
        }

        if (!rule.allowNamespaces().isEmpty() && rule.allowNamespaces().contains(namespace)) {
            return true;
        }

        return rule.defaultDecision() == DefaultDecision.ALLOW;
    }

    /**
     * The same decision order as {@link #allows(CategoryRule, ResourceLocation)},
     * also reporting which step of the chain produced the answer.
     */
    public static RuleExplanation explain(final CategoryRule rule, final ResourceLocation id) {
        // This must mirror allows() step for step; changing the order in one without the other
        // makes explanations disagree with decisions.
        if (!rule.enabled()) {
            return new RuleExplanation(RuleExplanation.Outcome.ALLOWED, "disabled", 0, TOTAL_STEPS);
        }

        final String category = rule.category().configKey();

        if (!rule.denyIds().isEmpty() && rule.denyIds().contains(id)) {
            return new RuleExplanation(
                    RuleExplanation.Outcome.DENIED, "rules." + category + ".deny_ids", 1, TOTAL_STEPS);
        }

        if (!rule.allowIds().isEmpty() && rule.allowIds().contains(id)) {
            return new RuleExplanation(
                    RuleExplanation.Outcome.ALLOWED, "rules." + category + ".allow_ids", 2, TOTAL_STEPS);
        }

        final String namespace = id.getNamespace();

        if (!rule.denyNamespaces().isEmpty() && rule.denyNamespaces().contains(namespace)) {
            return new RuleExplanation(
                    RuleExplanation.Outcome.DENIED, "rules." + category + ".deny_namespaces", 3, TOTAL_STEPS);
        }

        if (!rule.allowNamespaces().isEmpty() && rule.allowNamespaces().contains(namespace)) {
            return new RuleExplanation(
                    RuleExplanation.Outcome.ALLOWED, "rules." + category + ".allow_namespaces", 4, TOTAL_STEPS);
        }

        final RuleExplanation.Outcome outcome = rule.defaultDecision() == DefaultDecision.ALLOW
                ? RuleExplanation.Outcome.ALLOWED
                : RuleExplanation.Outcome.DENIED;

        // An unmatched id reports step 5 of 5 whatever the outcome.
        return new RuleExplanation(outcome, "default", TOTAL_STEPS, TOTAL_STEPS);
    }
}
