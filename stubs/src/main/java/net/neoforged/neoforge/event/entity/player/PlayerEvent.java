// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.entity.player.PlayerEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent extends net.neoforged.bus.api.Event {
    public static class Clone extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerChangedDimensionEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerLoggedInEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerLoggedOutEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
}
