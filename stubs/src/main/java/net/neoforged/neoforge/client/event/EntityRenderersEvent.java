// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.client.event.EntityRenderersEvent: a plain replacement written from the mod's calls, not the real code. Part P7.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent extends net.neoforged.bus.api.Event {
    public static class AddLayers extends net.neoforged.neoforge.client.event.EntityRenderersEvent {
    }
    public static class RegisterLayerDefinitions extends net.neoforged.neoforge.client.event.EntityRenderersEvent {
    }
    public static class RegisterRenderers extends net.neoforged.neoforge.client.event.EntityRenderersEvent {
    }
}
