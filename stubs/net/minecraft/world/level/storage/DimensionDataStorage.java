// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.DimensionDataStorage: a small working replacement (no game logic).
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

/** Saved data of one level: one {@code <name>.dat} file per name under the data directory. */
public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path dataDir;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir, HolderLookup.Provider registries) {
        this.dataDir = dataDir;
        this.registries = registries;
    }

    private Path file(String name) {
        return dataDir.resolve(name + ".dat");
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) {
            return (T) cached;
        }
        T data = null;
        Path file = file(name);
        if (Files.isRegularFile(file)) {
            try {
                CompoundTag root = NbtIo.read(file);
                if (root != null) {
                    // No data fixing is applied to loaded data, unlike Minecraft, which upgrades
                    // older files through the factory's data-fix type.
                    data = factory.deserializer().apply(root.getCompound("data"), registries);
                }
            } catch (Exception e) {
                LOGGER.error("Error loading saved data: {}", name, e);
            }
        }
        if (data == null) {
            data = factory.constructor().get();
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty entry and clears its dirty flag. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            root.putInt("DataVersion", 3955);
            try {
                Files.createDirectories(dataDir);
                NbtIo.write(root, file(entry.getKey()));
            } catch (IOException e) {
                // A write failure throws here and leaves the entry dirty, unlike Minecraft, which
                // logs the error and goes on.
                throw new UncheckedIOException("Could not save saved data " + entry.getKey(), e);
            }
            data.setDirty(false);
        }
    }
}
