package io.github.ellerix.rules;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * The complete rule configuration for one world set: one {@link CategoryRule} per
 * {@link ContentCategory}.
 *
 * <p>Every category is always present. A category that has no rule of its own is
 * filled with {@link CategoryRule#allowAll(ContentCategory)}, so production code
 * never has to distinguish "no rule configured" from "rule configured to allow
 * everything" -- there is a single evaluation path.
 */
public final class RuleSet {

    /**
     * Indexed by ContentCategory ordinal, with one non-null rule per constant. The array is never
     * exposed, and withEnabled replaces it rather than mutating it.
     */
    private final CategoryRule[] byCategory;

    private RuleSet(final CategoryRule[] byCategory) {
        this.byCategory = byCategory;
    }

    /**
     * Builds a rule set from the rules configured for some categories.
     *
     * <p>The key must match the rule's own {@link CategoryRule#category()}, so a
     * rule can never be silently evaluated against the wrong category.
     */
    public static RuleSet of(final Map<ContentCategory, CategoryRule> configured) {
        Objects.requireNonNull(configured, "configured");

        final CategoryRule[] rules = new CategoryRule[ContentCategory.values().length];
        for (final ContentCategory category : ContentCategory.values()) {
            // A null value stored under a category is treated like a missing key and gets
            // allowAll.
            CategoryRule rule = configured.get(category);
            if (rule == null) {
                rule = CategoryRule.allowAll(category);
            } else if (rule.category() != category) {
                throw new IllegalArgumentException(
                        "Rule filed under '" + category.configKey() + "' declares category '"
                                + rule.category().configKey() + "'");
            }
            rules[category.ordinal()] = rule;
        }
        return new RuleSet(rules);
    }

    /** A rule set that allows every id in every category. */
    public static RuleSet allowAll() {
        return of(new EnumMap<>(ContentCategory.class));
    }

    /** True when {@code id} is permitted in {@code category}. */
    public boolean allows(final ContentCategory category, final ResourceLocation id) {
        // A null category throws on ordinal().
        return RuleEngine.allows(byCategory[category.ordinal()], id);
    }

    /** True when {@code category} should be enforced at {@code point}. */
    public boolean enforces(final ContentCategory category, final EnforcementPoint point) {
        return byCategory[category.ordinal()].enforces(point);
    }

    /** The rule for {@code category}. */
    public CategoryRule rule(final ContentCategory category) {
        return byCategory[category.ordinal()];
    }

    /** The configured inventory action; only meaningful for the item category. */
    public InventoryAction inventoryAction() {
        // This reads the item rule regardless of its enabled flag.
        return byCategory[ContentCategory.ITEM.ordinal()].inventoryAction();
    }

    /**
     * True when at least one worldgen category (structure, feature, carver) is
     * enabled and configured to deny by default — that is, it <em>curates</em>
     * what generates rather than merely naming exceptions.
     */
    public boolean curatesWorldgen() {
        // Biome, entity and item rules never count here, even when they deny by default.
        return curates(ContentCategory.STRUCTURE)
                || curates(ContentCategory.FEATURE)
                || curates(ContentCategory.CARVER);
    }

    private boolean curates(final ContentCategory category) {
        final CategoryRule rule = byCategory[category.ordinal()];
        // A disabled deny-by-default rule does not curate, which matches RuleEngine treating a
        // disabled rule as allow-all.
        return rule.enabled() && rule.defaultDecision() == DefaultDecision.DENY;
    }

    /**
     * A copy of this rule set with one category's {@code enabled} flag replaced,
     * every other category untouched. Returns {@code this} when nothing changes.
     */
    public RuleSet withEnabled(final ContentCategory category, final boolean enabled) {
        final CategoryRule current = byCategory[category.ordinal()];
        final CategoryRule updated = current.withEnabled(enabled);
        if (updated == current) {
            return this;
        }
        // Copy on write: the original array stays as it was, so earlier RuleSet references keep
        // their rules.
        final CategoryRule[] copy = Arrays.copyOf(byCategory, byCategory.length);
        copy[category.ordinal()] = updated;
        return new RuleSet(copy);
    }
}
