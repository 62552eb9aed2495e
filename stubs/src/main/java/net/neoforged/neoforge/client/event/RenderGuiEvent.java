// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.client.event.RenderGuiEvent: a plain replacement written from the mod's calls, not the real code. Part P7.
package net.neoforged.neoforge.client.event;

public class RenderGuiEvent extends net.neoforged.bus.api.Event {
    public static class Post extends net.neoforged.neoforge.client.event.RenderGuiEvent {
    }
}
