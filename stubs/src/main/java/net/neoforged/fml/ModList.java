// Stand-in for the loader's class net.neoforged.fml.ModList: the mods the loader found, by id. A plain replacement, not the real
// code.
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static ModList instance = new ModList(java.util.List.of());

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList(Collection<ModContainer> containers) {
        containers.forEach(container -> mods.put(container.getModId(), container));
    }

    static void set(Collection<ModContainer> containers) {
        instance = new ModList(containers);
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
