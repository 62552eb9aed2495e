// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.boss.enderdragon.EnderDragon: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.boss.enderdragon;

public class EnderDragon extends net.minecraft.world.entity.Mob implements net.minecraft.world.entity.monster.Enemy {
}
