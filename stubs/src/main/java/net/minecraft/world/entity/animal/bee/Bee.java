// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.animal.bee.Bee: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.animal.bee;

public class Bee extends net.minecraft.world.entity.animal.Animal {
}
