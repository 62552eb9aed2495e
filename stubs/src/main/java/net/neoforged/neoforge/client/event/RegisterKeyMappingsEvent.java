// Stand-in for the loader's event net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: mods register key categories and mappings.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Set<KeyMapping.Category> categories = new LinkedHashSet<>();
    private final Set<KeyMapping> mappings = new LinkedHashSet<>();

    public void registerCategory(KeyMapping.Category category) {
        if (!categories.add(category)) {
            throw new IllegalArgumentException("Category " + category.id() + " is already registered");
        }
    }

    /** A mapping's category must have been registered first, as the controls screen groups by it. */
    public void register(KeyMapping mapping) {
        if (!categories.contains(mapping.getCategory())) {
            throw new IllegalArgumentException("Key mapping " + mapping.getName() + " has an unregistered category");
        }
        mappings.add(mapping);
    }

    public Set<KeyMapping> mappings() {
        return mappings;
    }
}
