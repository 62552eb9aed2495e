// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.client.event.InputEvent: a plain replacement written from the mod's calls, not the real code. Part P7.
package net.neoforged.neoforge.client.event;

public class InputEvent extends net.neoforged.bus.api.Event {
    public static class InteractionKeyMappingTriggered extends net.neoforged.neoforge.client.event.InputEvent implements net.neoforged.bus.api.ICancellableEvent {
    }
}
