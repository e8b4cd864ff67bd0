package io.github.ellerix.rules;

/**
 * The result of explaining one rule decision: not just the answer, but which
 * configuration line produced it.
 *
 * @param outcome     the decision
 * @param matchedRule the config path that produced it, e.g.
 *                    {@code rules.structure.allow_ids}, or {@code "default"}
 *                    when no list matched, or {@code "disabled"} when the
 *                    category rule is off
 * @param step        1-based position of the matched step within the decision
 *                    chain, or 0 when the rule is disabled
 * @param totalSteps  length of the decision chain
 */
public record RuleExplanation(Outcome outcome, String matchedRule, int step, int totalSteps) {

    /**
     * There are only two outcomes, so the disabled and default cases are told apart by matchedRule
     * and step, not by the outcome.
     */
    public enum Outcome {
        ALLOWED,
        DENIED
    }
}
