// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.animal.wolf.Wolf: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.animal.wolf;

public class Wolf extends net.minecraft.world.entity.TamableAnimal implements net.minecraft.world.entity.NeutralMob {
}
