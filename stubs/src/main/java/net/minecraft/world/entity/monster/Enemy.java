// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.monster.Enemy: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
