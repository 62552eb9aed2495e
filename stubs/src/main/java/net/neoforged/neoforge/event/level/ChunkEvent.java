// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.level.ChunkEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.level;

public class ChunkEvent extends net.neoforged.bus.api.Event {
    public static class Load extends net.neoforged.neoforge.event.level.ChunkEvent {
    }
}
