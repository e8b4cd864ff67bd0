package io.github.ellerix.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.slf4j.Logger;

/**
 * Writes the starter configuration files bundled in the jar (under {@code defaultconfigs/ellerix/})
 * when they are missing.
 *
 * <p>A missing file is written again; an existing file is never touched, even when it is stale.
 */
public final class ConfigBootstrap {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The leading slash resolves resources from the classpath root rather than from this class's
     * package.
     */
    private static final String RESOURCE_ROOT = "/defaultconfigs/ellerix/";

    /**
     * Each path is relative to both the resource root and <config>/ellerix. Nested paths
     * such as snapshots/ get their directories created on write.
     */
    private static final List<String> STARTER_FILES = List.of(
            "world_sets.toml",
            "snapshots/vanilla-only.json",
            "datapack_gates.toml",
            "dimensions.toml");

    private ConfigBootstrap() {}

    public static void ensureConfigFiles(Path configDir) {
        Path root = configDir.resolve("ellerix");
        for (String relative : STARTER_FILES) {
            Path target = root.resolve(relative);
            // Missing: restore the starter. Present: left as it is.
            if (Files.isRegularFile(target)) continue;
            copyFromJar(RESOURCE_ROOT + relative, target);
        }
    }

    private static void copyFromJar(String resource, Path target) {
        // CREATE_NEW never overwrites: if the file appears in the meantime, the write fails instead.
        try (InputStream in = ConfigBootstrap.class.getResourceAsStream(resource)) {
            // A missing bundled file only logs a warning, and the remaining starters are still
            // written.
            if (in == null) {
                LOGGER.warn("ellerix: bundled starter resource {} is missing from the jar", resource);
                return;
            }
            Files.createDirectories(target.getParent());
            try (OutputStream out = Files.newOutputStream(target,
                    StandardOpenOption.CREATE_NEW)) {
                in.transferTo(out);
            }
            LOGGER.info("ellerix: wrote starter config {}", target.toAbsolutePath().normalize());
        } catch (FileAlreadyExistsException alreadyThere) {
            // Someone else created the file first; leave it untouched.
            LOGGER.debug("ellerix: starter config {} already exists; left untouched", target);
        } catch (IOException e) {
            // Any other I/O failure stops the loop, so later starter files are not written.
            throw new UncheckedIOException(
                    "Failed to write starter config " + target, e);
        }
    }
}
