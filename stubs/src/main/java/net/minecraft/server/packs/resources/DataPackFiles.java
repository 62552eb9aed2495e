// Part of the stand-in of the game's data pack loading (no class of this name in the game): reads the JSON files of
// one data folder from every class path root, as the game merges data packs.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gathers the JSON files of one data folder from every class path root named data. It walks the
 * directories of file: roots, scans the entries of jar: roots and skips roots of any other
 * protocol. A file whose id cannot be parsed, or whose JSON cannot be parsed, is logged and left
 * out.
 */
public final class DataPackFiles {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataPackFiles.class);

    private DataPackFiles() {
    }

    /**
     * Every data/<namespace>/<folder>/<path>.json on the class path (folders and jars), by id namespace:path; the
     * first root holding an id wins.
     */
    public static Map<Identifier, JsonElement> read(String folder) {
        Map<Identifier, JsonElement> files = new TreeMap<>(Comparator.comparing(Identifier::toString));
        try {
            Enumeration<URL> roots = DataPackFiles.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                collect(roots.nextElement(), folder, files);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the data packs", e);
        }
        return files;
    }

    private static void collect(URL root, String folder, Map<Identifier, JsonElement> files) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path data;
            try {
                data = Path.of(root.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.toList()) {
                    Path dir = namespace.resolve(folder);
                    if (!Files.isDirectory(dir)) {
                        continue;
                    }
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path file : walk.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String path = dir.relativize(file).toString().replace('\\', '/');
                            try (InputStream in = Files.newInputStream(file)) {
                                add(namespace.getFileName().toString(), path, in, files);
                            }
                        }
                    }
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    String[] parts = name.split("/", 3);
                    String prefix = parts.length == 3 ? "data/" + parts[1] + "/" + folder + "/" : null;
                    if (prefix != null && parts[0].equals("data") && name.startsWith(prefix) && name.endsWith(".json")
                           ) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            add(parts[1], name.substring(prefix.length()), in, files);
                        }
                    }
                }
            }
        }
    }

    private static void add(String namespace, String path, InputStream in, Map<Identifier, JsonElement> files) throws IOException {
        Identifier id = Identifier.tryParse(namespace + ":" + path.substring(0, path.length() - ".json".length()));
        if (id == null) {
            LOGGER.error("Invalid data file name {}:{}", namespace, path);
            return;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            files.putIfAbsent(id, JsonParser.parseReader(reader));
        } catch (RuntimeException e) {
            LOGGER.error("Couldn't read data file {}: {}", id, e.getMessage());
        }
    }
}
