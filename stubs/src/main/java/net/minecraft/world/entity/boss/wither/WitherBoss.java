// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.boss.wither.WitherBoss: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.boss.wither;

public class WitherBoss extends net.minecraft.world.entity.monster.Monster implements net.minecraft.world.entity.monster.RangedAttackMob {
}
