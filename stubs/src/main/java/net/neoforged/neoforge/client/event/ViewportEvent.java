// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.client.event.ViewportEvent: a plain replacement written from the mod's calls, not the real code. Part P7.
package net.neoforged.neoforge.client.event;

public class ViewportEvent extends net.neoforged.bus.api.Event {
    public static class ComputeCameraAngles extends net.neoforged.neoforge.client.event.ViewportEvent {
    }
    public static class RenderFog extends net.neoforged.neoforge.client.event.ViewportEvent {
    }
}
