// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.projectile.ThrowableProjectile: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.projectile;

public class ThrowableProjectile extends net.minecraft.world.entity.projectile.Projectile {
    protected ThrowableProjectile() {}
}
