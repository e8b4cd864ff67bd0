package io.github.ellerix;

import io.github.ellerix.example.ExampleServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Test support: files in a game directory that the test owns, and the mod loaded through the example host. */
public final class TestGame {
    private TestGame() {
    }

    /** Writes config/ellerix/world_sets.toml (when given) and loads the mod as the host does, once per test class. */
    public static ExampleServer load(Path gameDir, String worldSetsToml, String... otherMods) {
        if (worldSetsToml != null) {
            write(gameDir.resolve("config/ellerix/world_sets.toml"), worldSetsToml);
        }
        return ExampleServer.load(gameDir, List.of(otherMods));
    }

    public static Path write(Path file, String content) {
        try {
            Files.createDirectories(file.getParent());
            return Files.writeString(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs a console command line and returns its feedback lines. */
    public static List<String> console(ExampleServer host, String line) {
        List<String> out = new ArrayList<>();
        host.run(line, out::add);
        return out;
    }

    /** Runs a command line as the player at the given permission level and returns its feedback lines. */
    public static List<String> asPlayer(ExampleServer host, ServerPlayer player, int permission, String line) {
        List<String> out = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(message -> out.add(message.getString()),
                player.getServer(), player.serverLevel(), player, permission);
        host.run(line, source, out::add);
        return out;
    }

    /** A player who has joined the level. */
    public static ServerPlayer join(ServerLevel level, String name) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), name));
        level.addNewPlayer(player);
        return player;
    }
}
