// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel: a small working replacement (no game logic).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelStem stem) {
        super(dimension);
        this.server = server;
        this.chunkSource = new ServerChunkCache(stem.generator());
        Path root = server.getWorldPath(LevelResource.ROOT);
        Path levelDir = dimension.equals(Level.OVERWORLD) ? root : root.resolve("dimensions")
                .resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        this.dataStorage = new DimensionDataStorage(levelDir.resolve("data"), server.registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** Seed handling is not modelled here (the mod changes it only through a mixin). */
    public long getSeed() {
        // Always 0 here, where Minecraft returns the world's seed.
        return 0L;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** Posts the join event; unless it is canceled the player joins this level and the server's player list. */
    public void addNewPlayer(ServerPlayer player) {
        if (!join(player)) {
            return;
        }
        players.add(player);
        server.getPlayerList().addPlayer(player);
    }

    public boolean addFreshEntity(Entity entity) {
        return join(entity);
    }

    private boolean join(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        entity.setAddedToLevel(true);
        return true;
    }

    /** Every entity in this level that has not been removed. */
    public Iterable<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
        players.remove(entity);
        entity.setAddedToLevel(false);
    }
}
