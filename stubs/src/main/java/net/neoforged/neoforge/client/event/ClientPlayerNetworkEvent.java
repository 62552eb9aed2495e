// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: a plain replacement written from the mod's calls, not the real code. Part P7.
package net.neoforged.neoforge.client.event;

public class ClientPlayerNetworkEvent extends net.neoforged.bus.api.Event {
    public static class LoggingOut extends net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent {
    }
}
