// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.client.event.ClientTickEvent: a plain replacement written from the mod's calls, not the real code. Part P7.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends net.neoforged.neoforge.client.event.ClientTickEvent {
    }
    public static class Pre extends net.neoforged.neoforge.client.event.ClientTickEvent {
    }
}
