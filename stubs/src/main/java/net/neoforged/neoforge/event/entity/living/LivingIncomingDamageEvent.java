// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.event.entity.living;

public class LivingIncomingDamageEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    // Placeholder members inserted by P3 (entities) so the entities compile before P8 lands its own; replace freely.
    private float amount;
    public LivingIncomingDamageEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source, float amount) { this.amount = amount; }
    public float getAmount() { return amount; }
}
