// Stand-in for the loader's class net.neoforged.neoforge.common.NeoForge: holds the game event bus, on which the host posts the
// game's events (ticks, entity and player events, server start, commands). The bus is the real one from net.neoforged:bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    protected NeoForge() {}
}
