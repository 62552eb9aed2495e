// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.entity.player.PlayerInteractEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent extends net.neoforged.bus.api.Event {
    public static class EntityInteract extends net.neoforged.neoforge.event.entity.player.PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
    // Placeholder members inserted by P3 (entities) so the entities compile before P8 lands its own; replace freely.
        public EntityInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.entity.Entity target) { }
    }
    public static class LeftClickBlock extends net.neoforged.neoforge.event.entity.player.PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
    }
    public static class RightClickBlock extends net.neoforged.neoforge.event.entity.player.PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
    }
    public static class RightClickItem extends net.neoforged.neoforge.event.entity.player.PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
    }
}
