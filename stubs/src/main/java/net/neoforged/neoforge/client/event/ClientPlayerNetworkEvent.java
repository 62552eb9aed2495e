// Stand-in for the loader's event net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: the client player joins or leaves a world.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    protected ClientPlayerNetworkEvent() {}

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
