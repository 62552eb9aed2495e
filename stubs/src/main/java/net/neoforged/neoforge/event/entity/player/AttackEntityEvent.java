// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.entity.player.AttackEntityEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.entity.player;

public class AttackEntityEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    // Placeholder members inserted by P3 (entities) so the entities compile before P8 lands its own; replace freely.
    public AttackEntityEvent(net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.Entity target) { }
}
