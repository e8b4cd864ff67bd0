// Stand-in for Minecraft 1.21.1's EntitySelector (players only: a name/UUID or @p/@a/@r/@s/@e): a small working replacement for the mod's tests and example (no game logic).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED = new SimpleCommandExceptionType(
            Component.literal("Selector not allowed"));
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(
            Component.literal("No player was found"));

    /** Selector letter after '@', or 0 for a plain player name or UUID. */
    private final char type;
    @Nullable
    private final String nameOrId;

    public EntitySelector(char type, @Nullable String nameOrId) {
        this.type = type;
        this.nameOrId = nameOrId;
    }

    public boolean usesSelector() {
        return type != 0;
    }

    public int getMaxResults() {
        return type == 0 || type == 'p' || type == 's' || type == 'r' ? 1 : Integer.MAX_VALUE;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.hasPermission(2)) {
            throw ERROR_SELECTORS_NOT_ALLOWED.create();
        }
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> found = new ArrayList<>();
        switch (type) {
            case 0 -> {
                UUID id = parseUuid(nameOrId);
                ServerPlayer player = null;
                if (id != null) {
                    for (ServerPlayer candidate : all) {
                        if (candidate.getUUID().equals(id)) {
                            player = candidate;
                        }
                    }
                } else {
                    player = source.getServer().getPlayerList().getPlayerByName(nameOrId);
                }
                if (player != null) {
                    found.add(player);
                }
            }
            case 's' -> {
                if (source.getEntity() instanceof ServerPlayer self) {
                    found.add(self);
                }
            }
            case 'p' -> {
                // '@p' here measures from the source entity's coordinates, or from 0,0,0 when
                // there is no entity, and compares every online player regardless of level;
                // vanilla measures from the source's own position.
                Entity origin = source.getEntity();
                double x = origin == null ? 0 : origin.getX();
                double y = origin == null ? 0 : origin.getY();
                double z = origin == null ? 0 : origin.getZ();
                all.stream()
                        .min(Comparator.comparingDouble(player -> square(player.getX() - x)
                                + square(player.getY() - y) + square(player.getZ() - z)))
                        .ifPresent(found::add);
            }
            case 'r' -> {
                if (!all.isEmpty()) {
                    found.add(all.get(ThreadLocalRandom.current().nextInt(all.size())));
                }
            }
            // Both '@a' and '@e' land here and give every online player; vanilla '@e' selects
            // entities, not just players.
            default -> found.addAll(all);
        }
        return found;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }

    @Nullable
    private static UUID parseUuid(String text) {
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static double square(double value) {
        return value * value;
    }
}
