package io.github.ellerix.runtime;

import com.mojang.logging.LogUtils;

import io.github.ellerix.config.DatapackGate;
import io.github.ellerix.config.DatapackGateConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;

/**
 * Opens the jar's optional built-in datapacks from a player-authored policy.
 *
 * <p>This gates built-in datapacks only. Vanilla's ordinary {@code datapacks/} discovery and
 * {@code /datapack enable|disable} remain responsible for world-local datapacks. An opened gate whose built-in
 * pack is not shipped is logged and skipped.</p>
 */
public final class DatapackGates {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Flat, human-readable explanation of each startup decision. */
    private static volatile List<String> lastDecisions = List.of();

    private DatapackGates() {
    }

    public static void onAddPackFinders(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }
        register(event, DatapackGateConfig.loadOrDefaults(configDir()), DatapackGates::modPresent);
    }

    static void register(AddPackFindersEvent event, DatapackGateConfig config,
            Predicate<String> modPresent) {
        GateSelection selection = select(config, modPresent, DatapackGates::builtInPackPresent);
        for (DatapackGate gate : selection.missing()) {
            LOGGER.warn("ellerix: datapack gate '{}' opened, but built-in pack '{}' is not shipped;"
                            + " skipping it. Remove this stale gate from datapack_gates.toml.",
                    gate.id(), gate.packPath());
        }
        for (DatapackGate gate : selection.selected()) {
            // Each selected gate's pack is registered under the ellerix namespace at its
            // pack path, at the top of the stack.
            event.addPackFinders(ResourceLocation.fromNamespaceAndPath("ellerix", gate.packPath()),
                    PackType.SERVER_DATA, Component.literal(gate.description()),
                    PackSource.BUILT_IN, true, Pack.Position.TOP);
        }
        // Published only after every selected pack has been added.
        lastDecisions = selection.decisions();
        LOGGER.info("ellerix: datapack gates {}",
                selection.decisions().isEmpty() ? "(none declared)" : selection.decisions());
    }

    /**
     * @param modPresent whether a mod with the given id is loaded
     * @param packPresent whether the currently installed jar ships the given built-in pack path
     */
    static GateSelection select(DatapackGateConfig config, Predicate<String> modPresent,
            Predicate<String> packPresent) {
        List<DatapackGate> selected = new ArrayList<>();
        List<DatapackGate> missing = new ArrayList<>();
        List<String> decisions = new ArrayList<>();
        for (DatapackGate gate : config.gates()) {
            boolean opens = gate.opens(modPresent);
            // An opened gate whose pack is not shipped is recorded as off and listed as missing,
            // so the decision log matches what was actually added.
            if (opens && !packPresent.test(gate.packPath())) {
                // Logged by register; the gate stays off.
                missing.add(gate);
                opens = false;
            }
            decisions.add(gate.id() + "=" + (opens ? "on" : "off"));
            if (opens) {
                selected.add(gate);
            }
        }
        return new GateSelection(selected, missing, decisions);
    }

    private static boolean builtInPackPresent(String packPath) {
        // The leading slash makes the lookup start from the classpath root, not this class's
        // package.
        return DatapackGates.class.getResource("/" + packPath + "/pack.mcmeta") != null;
    }

    record GateSelection(List<DatapackGate> selected, List<DatapackGate> missing, List<String> decisions) {
        GateSelection {
            selected = List.copyOf(selected);
            missing = List.copyOf(missing);
            decisions = List.copyOf(decisions);
        }
    }

    /** Startup decisions, in the order the policy declared them. */
    public static List<String> lastDecisions() {
        return lastDecisions;
    }

    private static boolean modPresent(String modId) {
        ModList list = ModList.get();
        // A ModList that is not yet available counts as every mod absent.
        return list != null && list.isLoaded(modId);
    }

    private static Path configDir() {
        try {
            return FMLPaths.CONFIGDIR.get();
        } catch (RuntimeException e) {
            // Falls back to the working directory when the config directory cannot be resolved.
            return Path.of("");
        }
    }
}
