// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.projectile.arrow.AbstractArrow: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.projectile.arrow;

public class AbstractArrow extends net.minecraft.world.entity.projectile.Projectile {
    protected AbstractArrow() {}
    public enum Pickup {
        ;
    }
}
