// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.entity;

public class EntityLeaveLevelEvent extends net.neoforged.bus.api.Event {
    // Placeholder members inserted by P3 (entities) so the entities compile before P8 lands its own; replace freely.
    public EntityLeaveLevelEvent(net.minecraft.world.entity.Entity entity, net.minecraft.world.level.Level level) { }
}
