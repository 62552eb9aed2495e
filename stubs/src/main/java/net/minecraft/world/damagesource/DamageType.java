// Stand-in for the game's type net.minecraft.world.damagesource.DamageType: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and the exhaustion it causes. */
public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1F);
    }
}
