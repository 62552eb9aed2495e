// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.entity.living.LivingDamageEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.entity.living;

public class LivingDamageEvent extends net.neoforged.bus.api.Event {
    public static class Post extends net.neoforged.neoforge.event.entity.living.LivingDamageEvent {
    // Placeholder members inserted by P3 (entities) so the entities compile before P8 lands its own; replace freely.
        public Post(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source, float inflictedDamage) { }
    }
}
