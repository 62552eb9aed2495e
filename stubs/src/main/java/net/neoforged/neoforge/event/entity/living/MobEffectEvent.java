// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.entity.living.MobEffectEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.entity.living;

public class MobEffectEvent extends net.neoforged.bus.api.Event {
    public static class Applicable extends net.neoforged.neoforge.event.entity.living.MobEffectEvent {
    // Placeholder members inserted by P3 (entities) so the entities compile before P8 lands its own; replace freely.
        public Applicable(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.effect.MobEffectInstance effectInstance) { }
        public boolean getApplicationResult(boolean entityAllows) { return entityAllows; }
        public enum Result {
            ;
        }
    }
}
