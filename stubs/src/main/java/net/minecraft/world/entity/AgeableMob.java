// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.AgeableMob: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.world.entity;

public class AgeableMob extends net.minecraft.world.entity.PathfinderMob {
    protected AgeableMob() {}
}
