package io.github.ellerix.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import io.github.ellerix.profile.WorldSet;
import io.github.ellerix.rules.CategoryRule;
import io.github.ellerix.rules.ContentCategory;
import io.github.ellerix.rules.RuleSet;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

/**
 * Lets datapacks add deny rules to a declared world set.
 *
 * <p>A contribution looks like this:</p>
 *
 * <pre>{@code
 * data/<pack>/ellerix/biome_rules/<world_set_id>.json
 *   { "deny_namespaces": ["some_mod"], "deny_ids": ["some_mod:overworld/spooky"] }
 * }</pre>
 *
 * <p>The file name names the world set it patches. Every pack that contributes to the same set is read
 * and the contributions accumulate.</p>
 *
 * <p>Scoped to:</p>
 * <ul>
 *   <li>deny rules only — a datapack can hide content, never reveal content the server owner hid;</li>
 *   <li>biome only — no other category is changed.</li>
 * </ul>
 */
public final class DatapackRuleOverlay {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The directory under {@code data/<namespace>/} a contributing pack puts its files in. */
    private static final String DIRECTORY = "ellerix/biome_rules";

    private DatapackRuleOverlay() {
    }

    /**
     * Merges every datapack contribution into the world sets read from {@code world_sets.toml}.
     *
     * <p>The passed world sets are not mutated; changed sets are rebuilt.</p>
     *
     * @param worldSets the sets read from {@code world_sets.toml}, datapack files excluded
     * @param resources the server's current resource manager, which already carries the datapacks
     * @return the world sets with datapack rules folded in; when no datapack contributes anything this
     *         is the very list that was passed in
     */
    public static List<WorldSet> merge(List<WorldSet> worldSets, ResourceManager resources) {
        Map<String, Contribution> byWorldSet = read(resources);
        // With no contribution, the caller's own list is returned, which keeps the identity
        // promised in the contract above.
        if (byWorldSet.isEmpty()) {
            return worldSets;
        }
        List<WorldSet> merged = new ArrayList<>(worldSets.size());
        for (WorldSet worldSet : worldSets) {
            Contribution contribution = byWorldSet.get(worldSet.id());
            merged.add(contribution == null ? worldSet : apply(worldSet, contribution));
        }
        // A contribution for an undeclared set is only warned about. It never creates a world set.
        for (String id : byWorldSet.keySet()) {
            if (worldSets.stream().noneMatch(set -> set.id().equals(id))) {
                LOGGER.warn("ellerix: a datapack contributes biome rules for world set '{}', "
                        + "which world_sets.toml does not declare; the file is ignored", id);
            }
        }
        // The result is unmodifiable and follows the order of worldSets.
        return List.copyOf(merged);
    }

    private static WorldSet apply(WorldSet worldSet, Contribution contribution) {
        CategoryRule existing = worldSet.rules().rule(ContentCategory.BIOME);
        // This is a union, with the existing denials first. Nothing is removed and the allow sets
        // are copied unchanged, so a datapack can only add to what is hidden.
        Set<String> denyNamespaces = new LinkedHashSet<>(existing.denyNamespaces());
        denyNamespaces.addAll(contribution.denyNamespaces());
        Set<ResourceLocation> denyIds = new LinkedHashSet<>(existing.denyIds());
        denyIds.addAll(contribution.denyIds());

        // Every field of the category is carried over unchanged; only the deny sets grow, in a fresh
        // CategoryRule so the original rule value stays untouched.
        CategoryRule updated = new CategoryRule(existing.category(),
                existing.enabled(),
                existing.defaultDecision(),
                existing.allowNamespaces(),
                existing.allowIds(),
                denyNamespaces,
                denyIds,
                existing.applyTo(),
                existing.inventoryAction(),
                existing.fallback());

        // Every category is put again so RuleSet.of gets a complete map. Only BIOME differs from
        // the original.
        Map<ContentCategory, CategoryRule> rules = new EnumMap<>(ContentCategory.class);
        for (ContentCategory category : ContentCategory.values()) {
            rules.put(category, category == ContentCategory.BIOME ? updated : worldSet.rules().rule(category));
        }
        LOGGER.info("ellerix: datapacks added {} denied biome namespace(s) and {} id(s) to world set '{}'",
                contribution.denyNamespaces().size(), contribution.denyIds().size(), worldSet.id());
        return worldSet.withRules(RuleSet.of(rules));
    }

    /**
     * Reads every datapack contribution and merges the contributions of one world set.
     *
     * <p>There is no last-pack-wins: every pack's copy of a file is read and combined.</p>
     */
    private static Map<String, Contribution> read(ResourceManager resources) {
        // Keys are world-set ids taken from file names, kept in first-seen order.
        Map<String, Contribution> byWorldSet = new LinkedHashMap<>();
        // Every copy in each resource stack is merged; deny sets de-duplicate, so order does not matter.
        for (Map.Entry<ResourceLocation, List<Resource>> entry : resources
                .listResourceStacks(DIRECTORY, path -> path.getPath().endsWith(".json"))
                .entrySet()) {
            // Files with the same name in different namespaces or subdirectories patch one set.
            // For example, both "ellerix/biome_rules/overworld.json" and
            // "ellerix/biome_rules/extra/overworld.json" map to "overworld".
            String worldSetId = worldSetIdOf(entry.getKey());
            for (Resource resource : entry.getValue()) {
                try (Reader reader = resource.openAsReader()) {
                    Contribution parsed = parse(JsonParser.parseReader(reader), entry.getKey());
                    byWorldSet.merge(worldSetId, parsed, Contribution::combine);
                } catch (IOException | RuntimeException e) {
                    LOGGER.warn("ellerix: skipping unreadable biome rule file {}", entry.getKey(), e);
                }
            }
        }
        return byWorldSet;
    }

    /** The world set a contribution file patches, taken from its own file name. */
    private static String worldSetIdOf(ResourceLocation file) {
        // Only the last path segment counts, with ".json" removed.
        String path = file.getPath();
        int slash = path.lastIndexOf('/');
        String name = slash < 0 ? path : path.substring(slash + 1);
        return name.endsWith(".json") ? name.substring(0, name.length() - ".json".length()) : name;
    }

    private static Contribution parse(JsonElement root, ResourceLocation file) {
        // Both keys are optional and unknown keys are ignored. An empty object still creates an
        // entry, so its set is rebuilt and logged with zero additions.
        if (!root.isJsonObject()) {
            throw new IllegalArgumentException(file + " is not a JSON object");
        }
        JsonObject json = root.getAsJsonObject();
        return new Contribution(readStrings(json, "deny_namespaces", file),
                readIds(json, "deny_ids", file));
    }

    private static Set<String> readStrings(JsonObject json, String key, ResourceLocation file) {
        JsonElement raw = json.get(key);
        if (raw == null) {
            return Set.of();
        }
        if (!raw.isJsonArray()) {
            throw new IllegalArgumentException(file + " has a non-array '" + key + "'");
        }
        Set<String> values = new LinkedHashSet<>();
        for (JsonElement element : raw.getAsJsonArray()) {
            // Gson's getAsString throws for an object element, which fails this file copy.
            values.add(element.getAsString());
        }
        return values;
    }

    private static Set<ResourceLocation> readIds(JsonObject json, String key, ResourceLocation file) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (String raw : readStrings(json, key, file)) {
            ResourceLocation id = ResourceLocation.tryParse(raw);
            // tryParse gives null for a malformed id. One bad id rejects the whole copy, including
            // its namespaces.
            if (id == null) {
                throw new IllegalArgumentException(file + " has an invalid '" + key + "' entry '" + raw + "'");
            }
            ids.add(id);
        }
        return ids;
    }

    /** What one datapack file adds on top of a world set. */
    record Contribution(Set<String> denyNamespaces, Set<ResourceLocation> denyIds) {

        /**
         * Set.copyOf makes both sets immutable and does not keep insertion order. The order of
         * merged datapack entries is therefore not defined.
         */
        Contribution {
            denyNamespaces = Set.copyOf(denyNamespaces);
            denyIds = Set.copyOf(denyIds);
        }

        /**
         * The result is the union of both. Neither operand changes, so the result does not depend
         * on which copy came first.
         */
        Contribution combine(Contribution other) {
            Set<String> namespaces = new LinkedHashSet<>(denyNamespaces);
            namespaces.addAll(other.denyNamespaces);
            Set<ResourceLocation> ids = new LinkedHashSet<>(denyIds);
            ids.addAll(other.denyIds);
            return new Contribution(namespaces, ids);
        }
    }
}
