// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.monster.zombie.ZombifiedPiglin: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.monster.zombie;

public class ZombifiedPiglin extends net.minecraft.world.entity.monster.zombie.Zombie implements net.minecraft.world.entity.NeutralMob {
}
