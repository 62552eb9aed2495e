// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.projectile.Projectile: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.projectile;

public class Projectile extends net.minecraft.world.entity.Entity {
    protected Projectile() {}
}
