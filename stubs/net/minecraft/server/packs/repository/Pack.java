// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.repository.Pack: a small working replacement (no game logic).
package net.minecraft.server.packs.repository;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

import org.slf4j.Logger;

public class Pack {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackSelectionConfig selectionConfig;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.selectionConfig = selectionConfig;
    }

    /** Reads pack.mcmeta through the supplier; null when it is missing or has no numeric pack.pack_format. */
    @Nullable
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selectionConfig) {
        // Only a numeric pack_format is checked and no metadata or compatibility is kept, so type
        // is ignored; the game's Pack reads the full metadata and uses the pack type to judge
        // compatibility.
        try (PackResources opened = resources.openPrimary(location);
             InputStream in = opened.getRootResource("pack.mcmeta")) {
            if (in == null) {
                LOGGER.warn("Missing metadata in pack {}", location.id());
                return null;
            }
            JsonObject pack;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                pack = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("pack");
            }
            JsonElement format = pack == null ? null : pack.get("pack_format");
            if (format == null || !format.isJsonPrimitive() || !format.getAsJsonPrimitive().isNumber()) {
                LOGGER.warn("Invalid pack.mcmeta in pack {}", location.id());
                return null;
            }
            return new Pack(location, resources, selectionConfig);
        } catch (Exception e) {
            LOGGER.warn("Failed to read pack {} metadata", location.id(), e);
            return null;
        }
    }

    public String getId() {
        return location.id();
    }

    public PackLocationInfo location() {
        return location;
    }

    public PackSelectionConfig selectionConfig() {
        return selectionConfig;
    }

    public Position getDefaultPosition() {
        return selectionConfig.defaultPosition();
    }

    public PackResources open() {
        // Only openPrimary exists here, so overlays are never added; the game's Pack opens the
        // full resources.
        return resources.openPrimary(location);
    }

    public enum Position {
        TOP,
        BOTTOM
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }
}
