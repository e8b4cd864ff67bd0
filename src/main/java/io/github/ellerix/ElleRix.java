package io.github.ellerix;

import io.github.ellerix.command.RouterCommand;
import io.github.ellerix.compat.CompatManager;
import io.github.ellerix.config.RouterConfigLoader;
import io.github.ellerix.datagen.DimensionTagDatapackProvider;
import io.github.ellerix.datagen.DimensionTemplateDatapackProvider;
import io.github.ellerix.dimension.PortalReturnTracker;
import io.github.ellerix.filter.CraftingGate;
import io.github.ellerix.filter.HungerGate;
import io.github.ellerix.filter.InventorySweep;
import io.github.ellerix.filter.RouterEntityJoinFilter;
import io.github.ellerix.filter.RouterLootEvents;
import io.github.ellerix.loot.RouterLootModifiers;
import io.github.ellerix.ownership.RegistryScanner;
import io.github.ellerix.runtime.ConfigDimensions;
import io.github.ellerix.runtime.DatapackGates;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Uses MOD_ID so the annotation and the directory names in RouterPaths share one value.
 */
@Mod(ElleRix.MOD_ID)
public final class ElleRix {

    /**
     * Also names the mod's directories under both the config and the game directory, so changing
     * it moves where every file is read and written.
     */
    public static final String MOD_ID = "ellerix";

    /** An empty common config spec; the world set rules live in their own TOML file. */
    public static final ModConfigSpec CONFIG_SPEC =
            new ModConfigSpec.Builder()
                    .build();

    public ElleRix(final IEventBus modEventBus, final ModContainer modContainer) {
        // Runs before anything else is registered, and the migration before preflight writes the
        // starter files, so an older installation's profiles.toml is renamed instead of replaced.
        RouterPaths.migrateFromConfigDir(FMLPaths.CONFIGDIR.get(), FMLPaths.GAMEDIR.get());
        RouterConfigLoader.preflight(FMLPaths.CONFIGDIR.get());

        modContainer.registerConfig(ModConfig.Type.COMMON, CONFIG_SPEC);

        RouterLootModifiers.register(modEventBus);

        // Paired start and stop hooks, because one game process can start and stop more than one
        // server, such as successive singleplayer worlds.
        NeoForge.EVENT_BUS.addListener(InventorySweep::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(InventorySweep::onServerStopped);
        // Highest priority so the registry scan runs before other server-start listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RegistryScanner::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(RegistryScanner::onServerStarted);
        NeoForge.EVENT_BUS.addListener(RegistryScanner::onServerStopped);
        NeoForge.EVENT_BUS.addListener(RouterCommand::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(RouterEntityJoinFilter::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(PortalReturnTracker::onPlayerChangedDimension);

        NeoForge.EVENT_BUS.addListener(RouterLootEvents::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(RouterLootEvents::onBlockDrops);
        // Ways an item enters an inventory: crafting, pickup, and a per-tick sweep.
        NeoForge.EVENT_BUS.addListener(CraftingGate::onItemCrafted);
        NeoForge.EVENT_BUS.addListener(InventorySweep::onItemPickupPre);
        NeoForge.EVENT_BUS.addListener(InventorySweep::onPlayerTick);

        NeoForge.EVENT_BUS.addListener(HungerGate::onEffectApplicable);
        NeoForge.EVENT_BUS.addListener(HungerGate::onPlayerTick);

        // Mod bus listeners.
        modEventBus.addListener(DimensionTemplateDatapackProvider::onGatherData);
        modEventBus.addListener(DimensionTagDatapackProvider::onGatherData);
        modEventBus.addListener(DatapackGates::onAddPackFinders);
        modEventBus.addListener(ConfigDimensions::onAddPackFinders);
        modEventBus.addListener(ElleRix::onCommonSetup);
    }

    /** Register the compatibility handlers for mods that are present. */
    private static void onCommonSetup(final FMLCommonSetupEvent event) {
        // Common setup runs in parallel with other mods' setup; enqueueWork defers this
        // registration to the main thread, after that parallel phase.
        event.enqueueWork(() -> CompatManager.withDefaults().registerAvailable());
    }
}
