package io.github.ellerix.example;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.github.ellerix.ElleRix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.PackSelectionConfig;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Example host: does NeoForge's part for a dedicated server on the stand-in in stubs/. It loads the
 * mod as FML does, starts a server over the world's datapacks and the mod's packs, and runs each
 * line of standard input as a console command.
 *
 * <p>Usage: {@code <game dir> [other mod ids...]}, or {@code --datagen <output dir>}.
 */
public final class ExampleServer {
    private final IEventBus modBus;
    private final Path gameDir;
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> dispatcher;

    private ExampleServer(IEventBus modBus, Path gameDir) {
        this.modBus = modBus;
        this.gameDir = gameDir;
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 2 && args[0].equals("--datagen")) {
            load(Files.createTempDirectory("ellerix-datagen"), List.of()).runData(Path.of(args[1]));
            return;
        }
        ExampleServer host = load(Path.of(args.length > 0 ? args[0] : "example/game"),
                Arrays.asList(args).subList(Math.min(1, args.length), args.length));
        try {
            host.start();
        } catch (RuntimeException e) {
            System.out.println("The server refused to start: " + e.getMessage());
            System.exit(1);
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                host.run(line, System.out::println);
            }
        }
        host.stop();
    }

    /**
     * Loads the mod once for this process, as FML does: the game directory, the mod list (this
     * mod's own files plus the other mod ids to count as present), the constructor, common setup.
     */
    public static ExampleServer load(Path gameDir, Collection<String> otherMods) {
        FMLPaths.setGameDir(gameDir);
        List<ModFileInfo> mods = new ArrayList<>();
        mods.add(new ModFileInfo(ElleRix.MOD_ID, modRoot()));
        otherMods.forEach(id -> mods.add(new ModFileInfo(id, gameDir.resolve("mods").resolve(id))));
        ModList.setup(mods);
        IEventBus modBus = BusBuilder.builder().build();
        new ElleRix(modBus, new ModContainer(ElleRix.MOD_ID) { });
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        return new ExampleServer(modBus, gameDir);
    }

    /**
     * Starts a server: finds the server-data packs, builds the server over the mod's resources,
     * the world's datapacks and the packs the mod adds, and posts the start events. A listener
     * that refuses the start throws out of here.
     */
    public MinecraftServer start() {
        List<RepositorySource> sources = new ArrayList<>();
        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA, sources::add));
        List<Pack> packs = new ArrayList<>();
        packs.add(new Pack(new PackLocationInfo("mod/" + ElleRix.MOD_ID, Component.literal(ElleRix.MOD_ID),
                PackSource.BUILT_IN, Optional.empty()), new PathPackResources.PathResourcesSupplier(modRoot()),
                new PackSelectionConfig(true, Pack.Position.BOTTOM, false)));
        Path datapacks = gameDir.resolve("world").resolve("datapacks");
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> folders = Files.list(datapacks)) {
                folders.sorted().forEach(folder -> {
                    Pack pack = Pack.readMetaAndCreate(new PackLocationInfo("file/" + folder.getFileName(),
                            Component.literal(folder.getFileName().toString()), PackSource.WORLD, Optional.empty()),
                            new PathPackResources.PathResourcesSupplier(folder), PackType.SERVER_DATA,
                            new PackSelectionConfig(false, Pack.Position.TOP, false));
                    if (pack != null) {
                        packs.add(pack);
                    }
                });
            } catch (IOException e) {
                throw new IllegalStateException("cannot list " + datapacks, e);
            }
        }
        sources.forEach(source -> source.loadPacks(packs::add));
        server = new MinecraftServer(gameDir.resolve("world"), packs);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** Runs one console command line, handing every feedback line and any syntax error to out. */
    public void run(String line, Consumer<String> out) {
        run(line, server.createCommandSourceStack(message -> out.accept(message.getString())), out);
    }

    /** Runs one command line as the given source; a syntax error goes to out. */
    public void run(String line, CommandSourceStack source, Consumer<String> out) {
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            out.accept(e.getMessage());
        }
    }

    /** Saves the world and posts the stop event, as a server does when it stops. */
    public void stop() {
        server.saveAllData();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** The data run: posts GatherDataEvent with the vanilla registries and runs the providers into output. */
    public void runData(Path output) {
        HolderLookup.Provider vanilla = new MinecraftServer(gameDir.resolve("world"), List.of()).registryAccess();
        GatherDataEvent event = new GatherDataEvent(output, CompletableFuture.completedFuture(vanilla));
        modBus.post(event);
        event.runProviders();
    }

    /** Where this mod's classes and resources were loaded from. */
    private static Path modRoot() {
        try {
            return Path.of(ElleRix.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
