// Stand-in for the game's tag loading: reads the tag JSON files on the class path. A plain replacement, not the real code.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;

/**
 * Answers the entries of a tag from {@code data/<namespace>/tags/<registry path>/<tag path>.json} in every class path
 * root, as the game merges data packs: each file adds its "values" (ids, "#" for another tag, or
 * {"id": ..., "required": ...}), and "replace": true drops what earlier files added. A tag with no file is empty.
 */
public final class TagLoader {
    private static final Map<TagKey<?>, Set<Identifier>> CACHE = new ConcurrentHashMap<>();

    private TagLoader() {}

    /** The ids in the tag, nested tags resolved. */
    public static Set<Identifier> entries(TagKey<?> tag) {
        Set<Identifier> cached = CACHE.get(tag);
        if (cached == null) {
            cached = Collections.unmodifiableSet(resolve(tag.registry().identifier().getPath(), tag.location(), new HashSet<>()));
            CACHE.put(tag, cached);
        }
        return cached;
    }

    private static Set<Identifier> resolve(String registryPath, Identifier tag, Set<Identifier> visiting) {
        Set<Identifier> out = new LinkedHashSet<>();
        if (!visiting.add(tag)) {
            return out;
        }
        String path = "data/" + tag.getNamespace() + "/tags/" + registryPath + "/" + tag.getPath() + ".json";
        try {
            Enumeration<URL> files = TagLoader.class.getClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                JsonObject json;
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                if (json.has("replace") && json.get("replace").getAsBoolean()) {
                    out.clear();
                }
                if (!json.has("values")) {
                    continue;
                }
                for (JsonElement value : json.getAsJsonArray("values")) {
                    String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                    if (id.startsWith("#")) {
                        out.addAll(resolve(registryPath, Identifier.parse(id.substring(1)), visiting));
                    } else {
                        out.add(Identifier.parse(id));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read tag " + tag, e);
        }
        visiting.remove(tag);
        return out;
    }
}
