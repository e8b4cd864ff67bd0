/*
 * Checks the order RuleEngine applies one category rule's lists in, and how the loader builds
 * per-category rules. Each category takes the world set's lists, its own table (extended or
 * overridden) and apply_to. load prepends a minimal world set. The SnapshotStore root is the empty
 * path because no snapshot is named.
 */
package io.github.ellerix.rules;

import static org.junit.jupiter.api.Assertions.*;

import io.github.ellerix.config.RouterConfig;
import io.github.ellerix.config.RouterConfigLoader;
import io.github.ellerix.config.SnapshotStore;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class RuleEngineTest {
    private static final ResourceLocation A = ResourceLocation.parse("minecraft:a");

    private static RouterConfig load(String body) {
        return RouterConfigLoader.load("[world_sets.s]\noverworld = \"minecraft:overworld\"\n" + body,
                new SnapshotStore(Path.of("")));
    }

    private static RuleSet rules(String body) {
        return load(body).worldSets().get(0).rules();
    }

    /**
     * Checks that allows and explain agree, and that explain reports the outcome, the config key
     * that matched and the step. The final 5 matches the step number that "default" gets below.
     */
    private static void step(CategoryRule rule, String id, boolean allowed, String matched, int step) {
        ResourceLocation rl = ResourceLocation.parse(id);
        assertEquals(allowed, RuleEngine.allows(rule, rl), id);
        assertEquals(new RuleExplanation(allowed ? RuleExplanation.Outcome.ALLOWED : RuleExplanation.Outcome.DENIED,
                matched, step, 5), RuleEngine.explain(rule, rl));
    }

    @Test
    void precedenceIsDenyIdsAllowIdsDenyNamespacesAllowNamespacesDefault() {
        // Argument order after the default: allow namespaces, allow ids, deny namespaces, deny
        // ids. minecraft:a is in both id lists and is denied at step 1. minecraft:c falls in both
        // namespace lists and is denied at step 3.
        CategoryRule rule = new CategoryRule(ContentCategory.STRUCTURE, true, DefaultDecision.DENY,
                Set.of("minecraft", "create"), Set.of(A, ResourceLocation.parse("minecraft:b")),
                Set.of("minecraft"), Set.of(A), ContentCategory.STRUCTURE.validPoints(), InventoryAction.OFF,
                Optional.empty());
        step(rule, "minecraft:a", false, "rules.structure.deny_ids", 1);
        step(rule, "minecraft:b", true, "rules.structure.allow_ids", 2);
        step(rule, "minecraft:c", false, "rules.structure.deny_namespaces", 3);
        step(rule, "create:c", true, "rules.structure.allow_namespaces", 4);
        step(rule, "other:c", false, "default", 5);

        // A disabled rule allows every id at step 0, matched as "disabled", and enforces at no
        // point.
        CategoryRule off = rule.withEnabled(false);
        step(off, "minecraft:a", true, "disabled", 0);
        assertFalse(off.enforces(EnforcementPoint.GENERATION));
    }

    @Test
    void categoryListsExtendSetListsUnlessOverride() {
        // The set denies by default, allows minecraft and denies bad. The structure table extends
        // the set's allow list, the feature table overrides it, and the carver has no table. The
        // entity table sets default allow but is disabled.
        RouterConfig config = load("""
                default = "deny"
                allow_namespaces = ["minecraft"]
                deny_namespaces = ["bad"]
                [world_sets.s.rules.structure]
                allow_namespaces = ["create"]
                [world_sets.s.rules.feature]
                override = true
                allow_namespaces = ["create"]
                [world_sets.s.rules.entity]
                default = "allow"
                enabled = false
                deny_ids = ["minecraft:zombie"]
                """);
        RuleSet r = config.worldSets().get(0).rules();
        assertEquals(Set.of("minecraft", "create"), r.rule(ContentCategory.STRUCTURE).allowNamespaces());
        assertEquals(Set.of("create"), r.rule(ContentCategory.FEATURE).allowNamespaces());
        assertEquals(Set.of("minecraft"), r.rule(ContentCategory.CARVER).allowNamespaces());
        assertEquals(Set.of("bad"), r.rule(ContentCategory.CARVER).denyNamespaces());
        // minecraft:a passes for structure through the inherited "minecraft". Feature drops that
        // namespace by override and falls to the set's deny default.
        assertTrue(r.allows(ContentCategory.STRUCTURE, A));
        assertFalse(r.allows(ContentCategory.FEATURE, A));
        assertFalse(r.allows(ContentCategory.CARVER, ResourceLocation.parse("other:x")));
        assertEquals(DefaultDecision.ALLOW, r.rule(ContentCategory.ENTITY).defaultDecision());
        // disabled: allows a denied id and enforces nowhere
        assertTrue(r.allows(ContentCategory.ENTITY, ResourceLocation.parse("minecraft:zombie")));
        assertFalse(r.enforces(ContentCategory.ENTITY, EnforcementPoint.NATURAL_SPAWN));
        // Extending a set list warns; a config whose only category table uses override loads with
        // no warnings.
        assertTrue(config.warnings().stream().anyMatch(w -> w.contains("extended the world set's")));
        assertTrue(load("allow_namespaces = [\"minecraft\"]\n[world_sets.s.rules.feature]\noverride = true\n"
                + "allow_namespaces = [\"create\"]").warnings().isEmpty());
    }

    @Test
    void applyToDefaultsSubsetsAndInvalidPoints() {
        RuleSet r = rules("""
                [world_sets.s.rules.entity]
                default = "allow"
                [world_sets.s.rules.item]
                apply_to = ["loot"]
                [world_sets.s.rules.carver]
                apply_to = []
                """);
        // Without apply_to, entity enforces at both NATURAL_SPAWN and ENTITY_JOIN, and structure
        // enforces at LOOKUP.
        assertTrue(r.enforces(ContentCategory.ENTITY, EnforcementPoint.NATURAL_SPAWN));
        assertTrue(r.enforces(ContentCategory.ENTITY, EnforcementPoint.ENTITY_JOIN));
        assertTrue(r.enforces(ContentCategory.STRUCTURE, EnforcementPoint.LOOKUP));
        assertFalse(r.enforces(ContentCategory.BIOME, EnforcementPoint.GENERATION));
        assertTrue(r.enforces(ContentCategory.ITEM, EnforcementPoint.LOOT));
        // Item is limited to LOOT, so INVENTORY is off. An empty apply_to leaves the carver
        // enforcing nowhere.
        assertFalse(r.enforces(ContentCategory.ITEM, EnforcementPoint.INVENTORY));
        assertFalse(r.enforces(ContentCategory.CARVER, EnforcementPoint.GENERATION));

        // The loader names the invalid point and the category. The CategoryRule constructor also
        // rejects a point outside the category's valid set, such as TRADE for FEATURE.
        String msg = assertThrows(RouterConfigLoader.ConfigLoadException.class,
                () -> rules("[world_sets.s.rules.structure]\napply_to = [\"loot\"]")).getMessage();
        assertTrue(msg.contains("'loot', which is not valid for category 'structure'"), msg);
        assertThrows(IllegalArgumentException.class, () -> new CategoryRule(ContentCategory.FEATURE, true,
                DefaultDecision.ALLOW, Set.of(), Set.of(), Set.of(), Set.of(), Set.of(EnforcementPoint.TRADE),
                InventoryAction.OFF, Optional.empty()));
    }
}
