/*
 * Holds one world set's id, its dimension keys, its rules and its policies, and checks them all in
 * the compact constructor. The factory method fills in generic default policies. The resolver
 * indexes a set by the keys listed by dimensions. withRules swaps only the rules, and compatTable
 * looks up per-module tables.
 */
package io.github.ellerix.profile;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import io.github.ellerix.config.ResolvedSnapshot;
import io.github.ellerix.rules.RuleSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One world set: a group of dimensions that belong together and share
 * policies.
 */
public record WorldSet(
        String id,
        ResourceKey<Level> overworld,
        Optional<ResourceKey<Level>> nether,
        Optional<ResourceKey<Level>> end,
        RuleSet rules,
        Optional<ResolvedSnapshot> snapshot,
        PortalPolicy portalPolicy,
        EnforcementPolicy enforcementPolicy,
        Map<String, UnmodifiableConfig> compatTables
) {

    /**
     * A null or blank id throws IllegalArgumentException, and any other null component throws
     * NullPointerException naming it. An absent nether or end must be Optional.empty(), not null.
     */
    public WorldSet {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("World set id must not be blank");
        }
        Objects.requireNonNull(overworld, "overworld");
        Objects.requireNonNull(nether, "nether");
        Objects.requireNonNull(end, "end");
        Objects.requireNonNull(rules, "rules");
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(portalPolicy, "portalPolicy");
        Objects.requireNonNull(enforcementPolicy, "enforcementPolicy");
        Objects.requireNonNull(compatTables, "compatTables");
    }

    public static WorldSet of(
            final String id,
            final ResourceKey<Level> overworld,
            final ResourceKey<Level> nether,
            final ResourceKey<Level> end,
            final RuleSet rules
    ) {
        // Optional.of rejects null, so this factory needs both nether and end. It also starts with
        // no snapshot and no compat tables.
        return new WorldSet(
                id,
                overworld,
                Optional.of(nether),
                Optional.of(end),
                rules,
                Optional.empty(),
                PortalPolicy.genericDefaults(),
                EnforcementPolicy.genericDefaults(),
                Map.of()
        );
    }

    /** The dimensions this set claims. Order: overworld, nether, end. */
    public List<ResourceKey<Level>> dimensions() {
        // Example: a set with only an overworld and an end yields [overworld, end]. List.copyOf
        // makes the result unmodifiable.
        final List<ResourceKey<Level>> claimed = new ArrayList<>(3);
        claimed.add(overworld);
        nether.ifPresent(claimed::add);
        end.ifPresent(claimed::add);
        return List.copyOf(claimed);
    }

    /**
     * A copy of this record with the rule set replaced.
     *
     * <p>The ID, dimensions, snapshot and compat tables carry over unchanged.
     */
    public WorldSet withRules(final RuleSet newRules) {
        // Passing the very same RuleSet instance returns this unchanged. The portal and
        // enforcement policies also carry over.
        return newRules == rules
                ? this
                : new WorldSet(
                id,
                overworld,
                nether,
                end,
                newRules,
                snapshot,
                portalPolicy,
                enforcementPolicy,
                compatTables);
    }

    public Optional<UnmodifiableConfig> compatTable(final String moduleId) {
        // An unknown module id gives an empty Optional.
        return Optional.ofNullable(compatTables.get(moduleId));
    }
}
