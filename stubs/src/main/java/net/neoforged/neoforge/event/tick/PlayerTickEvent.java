// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.tick.PlayerTickEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.tick;

public class PlayerTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends net.neoforged.neoforge.event.tick.PlayerTickEvent {
    // Placeholder members inserted by P3 (entities) so the entities compile before P8 lands its own; replace freely.
        public Post(net.minecraft.world.entity.player.Player player) { }
    }
    public static class Pre extends net.neoforged.neoforge.event.tick.PlayerTickEvent {
    // Placeholder members inserted by P3 (entities) so the entities compile before P8 lands its own; replace freely.
        public Pre(net.minecraft.world.entity.player.Player player) { }
    }
}
