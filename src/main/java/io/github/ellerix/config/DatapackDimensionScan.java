package io.github.ellerix.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Reads the dimensions that datapacks declare under {@code data/<namespace>/ellerix/dimensions/}.
 *
 * <p>The file name names the dimension, and the namespace is the directory the declaration sits under.
 * Packs shipped inside mods are scanned first, then the folder and zip packs in the world's datapacks
 * directory. Failures are reported as problem lines rather than thrown.
 */
public final class DatapackDimensionScan {

    private static final String DATA_DIRECTORY = "data";
    private static final String DECLARATION_DIRECTORY = "ellerix/dimensions";
    private static final String JSON_SUFFIX = ".json";
    private static final String ZIP_SUFFIX = ".zip";

    private DatapackDimensionScan() {}

    /**
     * @param worldDatapacksDirectory the world's datapacks folder, where pack zips and loose pack folders sit;
     *                                may be {@code null}
     * @param modPackRoots            the datapack roots the mods ship themselves
     * @param problems                receives a line for every problem found
     */
    public static List<DimensionDeclaration> scan(@Nullable Path worldDatapacksDirectory,
                                                  List<Path> modPackRoots, List<String> problems) {
        List<DimensionDeclaration> found = new ArrayList<>();
        try {
            // Mod roots are read in the order given, not sorted, and always before world packs.
            // The result list keeps that order.
            for (Path modRoot : modPackRoots) {
                scanPack(modRoot, found, problems);
            }
            scanWorldDatapacks(worldDatapacksDirectory, found, problems);
        } catch (RuntimeException | LinkageError e) {
            problems.add("datapack dimension scan aborted: " + e);
        }
        return List.copyOf(found);
    }

    /**
     * Walks the world's datapacks folder in sorted order, reading pack folders and zip packs.
     */
    private static void scanWorldDatapacks(@Nullable Path datapacksDirectory,
                                           List<DimensionDeclaration> found, List<String> problems) {
        // No folder means no world packs and no problem line.
        if (datapacksDirectory == null || !Files.isDirectory(datapacksDirectory)) {
            return;
        }
        List<Path> entries = new ArrayList<>();
        try (Stream<Path> children = Files.list(datapacksDirectory)) {
            children.forEach(entries::add);
        } catch (Exception e) {
            problems.add("could not list " + datapacksDirectory + ": " + e);
            return;
        }
        // Sorting by path makes the scan order independent of the file system's listing order.
        Collections.sort(entries);
        for (Path entry : entries) {
            if (Files.isDirectory(entry)) {
                scanPack(entry, found, problems);
            } else if (entry.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(ZIP_SUFFIX)) {
                scanZippedPack(entry, found, problems);
            }
            // Other files are ignored.
        }
    }

    /**
     * Reads a pack delivered as a zip by mounting it as a file system.
     */
    private static void scanZippedPack(Path zip, List<DimensionDeclaration> found, List<String> problems) {
        try (FileSystem archive = FileSystems.newFileSystem(zip)) {
            for (Path root : archive.getRootDirectories()) {
                scanPack(root, found, problems);
            }
        } catch (Exception | LinkageError e) {
            problems.add("skipping unreadable datapack archive " + zip.getFileName() + ": " + e);
        }
    }

    private static void scanPack(Path packRoot, List<DimensionDeclaration> found, List<String> problems) {
        Path data = packRoot.resolve(DATA_DIRECTORY);
        if (!Files.isDirectory(data)) {
            return;
        }
        List<Path> namespaces = new ArrayList<>();
        try (Stream<Path> children = Files.list(data)) {
            // Only directories count as namespaces; loose files under data are ignored.
            children.filter(Files::isDirectory).forEach(namespaces::add);
        } catch (Exception e) {
            problems.add("could not list " + data + ": " + e);
            return;
        }
        Collections.sort(namespaces);
        for (Path namespaceDir : namespaces) {
            String namespace = fileName(namespaceDir);
            Path declarations = namespaceDir.resolve(DECLARATION_DIRECTORY);
            if (!Files.isDirectory(declarations)) {
                continue;
            }
            List<Path> files = new ArrayList<>();
            try (Stream<Path> children = Files.list(declarations)) {
                children.filter(path -> path.getFileName().toString().endsWith(JSON_SUFFIX)).forEach(files::add);
            } catch (Exception e) {
                problems.add("could not list " + declarations + ": " + e);
                // A namespace whose declarations cannot be listed is skipped; the others are still
                // read.
                continue;
            }
            Collections.sort(files);
            for (Path file : files) {
                readDeclaration(packRoot, namespace, file, found, problems);
            }
        }
    }

    private static void readDeclaration(Path packRoot, String namespace, Path file,
                                        List<DimensionDeclaration> found, List<String> problems) {
        String name = fileName(file);
        // The filter guarantees the .json suffix, so "mines.json" becomes the dimension name
        // "mines".
        name = name.substring(0, name.length() - JSON_SUFFIX.length());

        // A single malformed declaration must not abort the scan of the others.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Malformed JSON throws and is reported by the catch below. An empty document parses
            // as JSON null and is refused as not an object.
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) {
                problems.add("skipping datapack dimension '" + namespace + ":" + name
                        + "': the file is not a JSON object");
                return;
            }

            UnmodifiableConfig declaration = JsonToConfig.convert(root.getAsJsonObject());

            Config table = Config.inMemory();
            for (UnmodifiableConfig.Entry entry : declaration.entrySet()) {
                // A one-element key path keeps a key containing dots as a single key instead of
                // splitting it into nested tables.
                table.set(List.of(entry.getKey()), entry.getValue());
            }
            // The namespace is the directory the file sits in; it replaces any namespace key inside it.
            table.set(List.of(ConfigKeys.NAMESPACE), namespace);

            // Wraps the file as {dimensions: {<name>: table}}, so it goes through the same parser
            // as dimensions.toml.
            Config synthetic = Config.inMemory();
            Config dimensions = Config.inMemory();
            dimensions.set(List.of(name), table);
            synthetic.set(List.of(ConfigKeys.DIMENSIONS), dimensions);

            DimensionConfig parsed = DimensionConfig.parse(synthetic, packRoot);
            for (String problem : parsed.problems()) {
                // Each problem is prefixed with namespace:name, so the failing file can be told
                // apart.
                problems.add("datapack dimension '" + namespace + ":" + name + "': " + problem);
            }
            found.addAll(parsed.declarations());
        } catch (Exception | LinkageError e) {
            problems.add("skipping unreadable datapack dimension file '" + namespace + ":" + name + "': " + e);
        }
    }

    /**
     * A path with no file name, such as a root, gives an empty string.
     */
    private static String fileName(Path path) {
        Path name = path.getFileName();
        // Strips any slashes from the name.
        return name == null ? "" : name.toString().replace("/", "");
    }
}
