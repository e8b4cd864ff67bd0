package io.github.ellerix.rules;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * One content category's rule within a world set.
 *
 * <p>Lists hold Minecraft identifiers only.
 */
public record CategoryRule(
        ContentCategory category,
        boolean enabled,
        DefaultDecision defaultDecision,
        Set<String> allowNamespaces,
        Set<ResourceLocation> allowIds,
        Set<String> denyNamespaces,
        Set<ResourceLocation> denyIds,
        Set<EnforcementPoint> applyTo,
        InventoryAction inventoryAction,
        Optional<ResourceLocation> fallback
) {

    public CategoryRule {
        Objects.requireNonNull(category, "category");
        Objects.requireNonNull(defaultDecision, "defaultDecision");
        Objects.requireNonNull(inventoryAction, "inventoryAction");
        Objects.requireNonNull(fallback, "fallback");
        // Set.copyOf makes each list immutable and independent of the caller's set, and throws on
        // null entries.
        allowNamespaces = Set.copyOf(Objects.requireNonNull(allowNamespaces, "allowNamespaces"));
        allowIds = Set.copyOf(Objects.requireNonNull(allowIds, "allowIds"));
        denyNamespaces = Set.copyOf(Objects.requireNonNull(denyNamespaces, "denyNamespaces"));
        denyIds = Set.copyOf(Objects.requireNonNull(denyIds, "denyIds"));
        // An empty applyTo is accepted, and enforces() then answers false at every point.
        applyTo = Set.copyOf(Objects.requireNonNull(applyTo, "applyTo"));

        // A point that cannot exist for a category is a configuration error, caught
        // here rather than silently ignored at the hook.
        for (final EnforcementPoint point : applyTo) {
            if (!category.validPoints().contains(point)) {
                throw new IllegalArgumentException(
                        "Enforcement point '" + point.configKey() + "' is not valid for category '"
                                + category.configKey() + "'; valid points are " + category.validPoints());
            }
        }
    }

    /**
     * A rule that allows everything: enabled, default {@code allow}, and applying
     * at every point the category supports.
     */
    public static CategoryRule allowAll(final ContentCategory category) {
        // The rule is enabled yet allows everything: with empty lists and a default of allow,
        // RuleEngine allows every id, while enforces() still answers true at each valid point.
        return new CategoryRule(
                category,
                true,
                DefaultDecision.ALLOW,
                Set.of(),
                Set.of(),
                Set.of(),
                Set.of(),
                category.validPoints(),
                InventoryAction.OFF,
                Optional.empty()
        );
    }

    /** True when this rule should be consulted at {@code point}. */
    public boolean enforces(final EnforcementPoint point) {
        // A disabled rule enforces nowhere, even at points listed in applyTo.
        return enabled && applyTo.contains(point);
    }

    /**
     * A copy of this rule with the {@code enabled} flag replaced; returns
     * {@code this} when nothing changes.
     */
    public CategoryRule withEnabled(final boolean newEnabled) {
        // The copy is rebuilt through the canonical constructor, so the set copies and the point
        // validation run again.
        return newEnabled == enabled
                ? this
                : new CategoryRule(
                        category,
                        newEnabled,
                        defaultDecision,
                        allowNamespaces,
                        allowIds,
                        denyNamespaces,
                        denyIds,
                        applyTo,
                        inventoryAction,
                        fallback);
    }
}
