package io.github.ellerix.runtime;

import com.mojang.logging.LogUtils;

import io.github.ellerix.RouterPaths;
import io.github.ellerix.config.DatapackDimensionScan;
import io.github.ellerix.config.DimensionConfig;
import io.github.ellerix.config.DimensionDeclaration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforgespi.language.IModFileInfo;

import org.slf4j.Logger;

/**
 * Generates a built-in server-data pack from the declared dimensions and registers it at the top of the pack
 * stack, paired with {@link ConfigDimensionLifecycle}'s preparation and activation.
 */
public final class ConfigDimensions {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DATA_DIRECTORY = "data";

    private ConfigDimensions() {
    }

    /**
     * Merge the explicit configuration with the dimensions datapacks declare, keeping the configuration's entry
     * when both name the same dimension.
     *
     * @param fromConfig declarations loaded from the configuration
     * @param fromDatapacks declarations found by scanning datapack trees
     * @return one declaration per dimension: configuration first, then datapack declarations that no earlier
     *         source declared
     */
    private static List<DimensionDeclaration> combine(
            List<DimensionDeclaration> fromConfig, List<DimensionDeclaration> fromDatapacks) {
        // LinkedHashMap keeps config order first, then datapack order. A repeated id inside the
        // config keeps the later entry but the first entry's position.
        Map<ResourceLocation, DimensionDeclaration> byId = new LinkedHashMap<>();
        for (DimensionDeclaration declaration : fromConfig) {
            byId.put(declaration.id(), declaration);
        }
        for (DimensionDeclaration declaration : fromDatapacks) {
            // putIfAbsent keeps the first source, so a datapack also loses to an earlier datapack
            // with the same id.
            DimensionDeclaration existing = byId.putIfAbsent(declaration.id(), declaration);
            if (existing != null) {
                LOGGER.warn("ellerix: dimension '{}' is declared both by a datapack and by an earlier source;"
                        + " the datapack's declaration is ignored", declaration.id());
            }
        }
        return List.copyOf(byId.values());
    }

    /**
     * The root of every mod pack to scan for colocated dimension declarations, resolved through
     * {@link IModFileInfo#getFile()}.
     *
     * @param problems a sink for mod files whose location could not be resolved; one broken mod file must not
     *                 break the scan of the others
     * @return one root per mod file that ships a {@code data/} tree
     */
    private static List<Path> modPackRoots(List<String> problems) {
        List<Path> roots = new ArrayList<>();
        try {
            for (IModFileInfo info : ModList.get().getModFiles()) {
                try {
                    // The pack root is the parent of data/. A root with no parent, or a data/
                    // entry that is not a directory, is skipped.
                    Path data = info.getFile().findResource(DATA_DIRECTORY);
                    Path root = data.getParent();
                    if (root != null && Files.isDirectory(data)) {
                        roots.add(root);
                    }
                } catch (Exception | LinkageError e) {
                    problems.add("could not inspect a mod file for dimension declarations: " + e);
                }
            }
        } catch (Exception | LinkageError e) {
            problems.add("could not enumerate mod files for dimension declarations: " + e);
        }
        return roots;
    }

    /**
     * Where the generated pack lives.
     *
     * @param gameDir the game directory ({@link FMLPaths#GAMEDIR})
     * @return the pack root directory
     */
    public static Path packRoot(Path gameDir) {
        return RouterPaths.generatedPack(gameDir);
    }

    /**
     * Register the generated pack as a built-in source on the server-data pack event.
     *
     * @param event the finder event fired for every repository rebuild
     */
    public static void onAddPackFinders(AddPackFindersEvent event) {
        try {
            if (event.getPackType() != PackType.SERVER_DATA) {
                return;
            }
            // Migration runs before register so that register reads from the migrated location.
            RouterPaths.migrateFromConfigDir(FMLPaths.CONFIGDIR.get(), FMLPaths.GAMEDIR.get());
            register(event, FMLPaths.CONFIGDIR.get(), FMLPaths.GAMEDIR.get());
        } catch (RuntimeException e) {
            // Path resolution precedes register()'s own try; a provider fault here must not escape the event bus.
            // Retire the seed snapshot and activation marker so no config dimension may load this session.
            ConfigDimensionSeeds.publishUnreadable();
            ConfigDimensionLifecycle.publishUnreadable();
            LOGGER.error("ellerix: could not resolve the config directory or register the generated"
                    + " dimension pack; no config-declared dimension will load this session", e);
        }
    }

    /**
     * Separated from the event's path lookups so it can run against arbitrary directories.
     *
     * @param event the finder event the generated pack is added to
     * @param configDir the directory declarations are read from
     * @param gameDir the game directory; the pack lands beneath it
     */
    static void register(AddPackFindersEvent event, Path configDir, Path gameDir) {
        // Clear any prior activation so a failure at any later point cannot leave old lifecycle state available.
        ConfigDimensionLifecycle.publishUnreadable();
        // Everything below is covered by one catch, so any failure leaves seeds unreadable and the
        // lifecycle inactive.
        try {
            Path generatedPackRoot = packRoot(gameDir);
            DimensionConfig config = DimensionConfig.loadOrEmpty(configDir);
            // The scan and pack write still go ahead from datapack declarations. Because effective
            // stays unreadable, the later publish also routes back to publishUnreadable.
            if (!config.readable()) {
                ConfigDimensionSeeds.publishUnreadable();
            }
            for (String problem : config.problems()) {
                LOGGER.warn("ellerix: {}", problem);
            }
            List<String> scanProblems = new ArrayList<>();
            List<DimensionDeclaration> datapackDeclarations = DatapackDimensionScan.scan(
                    WorldDatapackRoot.current(), modPackRoots(scanProblems), scanProblems);
            for (String problem : scanProblems) {
                LOGGER.warn("ellerix: {}", problem);
            }
            List<DimensionDeclaration> declarations = combine(config.declarations(), datapackDeclarations);
            // The effective config must describe the same combined set that the generated pack contains.
            DimensionConfig effective = config.readable()
                    ? DimensionConfig.readable(declarations, config.problems()) : config;

            // Prepare the lifecycle against the same declarations before any generated-pack write.
            ConfigDimensionLifecycle.Prepared prepared = ConfigDimensionLifecycle.prepare(gameDir, effective);

            // This deletes and rebuilds the pack root, so a failure after this point can leave a
            // partial tree.
            GeneratedDimensionPack.write(generatedPackRoot, declarations);
            Pack pack = Pack.readMetaAndCreate(
                    new PackLocationInfo("ellerix/dimensions",
                            Component.literal("Worldgen Router dimensions"),
                            PackSource.BUILT_IN,
                            Optional.empty()),
                    new PathPackResources.PathResourcesSupplier(generatedPackRoot),
                    PackType.SERVER_DATA,
                    new PackSelectionConfig(true, Pack.Position.TOP, false));
            // A rejected pack returns before activate, so the lifecycle stays unreadable, as
            // cleared at the start.
            if (pack == null) {
                ConfigDimensionSeeds.publishUnreadable();
                LOGGER.error("ellerix: the generated dimension pack was rejected; no config-declared"
                        + " dimension will load this session");
                return;
            }
            event.addRepositorySource(consumer -> consumer.accept(pack));
            // Activation and seed publication come only after the pack is added, so seeds are
            // never visible for a pack the server will not load.
            prepared.activate();
            ConfigDimensionSeeds.publish(effective);
            // The datapack count is the difference, e.g. 5 combined with 3 from config reports 2
            // from datapacks.
            LOGGER.info("ellerix: registered {} dimension(s) ({} from config, {} from datapacks)"
                            + " from {}", declarations.size(), config.declarations().size(),
                    declarations.size() - config.declarations().size(),
                    generatedPackRoot.toAbsolutePath().normalize());
        } catch (IOException | RuntimeException e) {
            ConfigDimensionSeeds.publishUnreadable();
            LOGGER.error("ellerix: could not load, write, or register the generated dimension pack;"
                    + " no config-declared dimension will load this session", e);
        }
    }
}
