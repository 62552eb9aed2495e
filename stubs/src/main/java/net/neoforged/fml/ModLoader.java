// Stand-in for the loader's class net.neoforged.fml.ModLoader: posts an event to every loaded mod's event bus (the
// host's start adds each mod it constructs). A plain replacement written from what the stand-in needs, not the
// real code. Written by P5 for the creative tab contents event.
package net.neoforged.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.bus.api.Event;

public final class ModLoader {
    private static final List<ModContainer> MODS = new CopyOnWriteArrayList<>();

    private ModLoader() {
    }

    /** Adds a constructed mod, whose bus then hears the events posted here. */
    public static void addMod(ModContainer mod) {
        MODS.add(mod);
    }

    public static void postEvent(Event event) {
        for (ModContainer mod : MODS) {
            if (mod.getEventBus() != null) {
                mod.getEventBus().post(event);
            }
        }
    }
}
