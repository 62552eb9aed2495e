// Stand-in for the game's (or its loader's) type net.minecraft.world.effect.MobEffects: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.world.effect;

public class MobEffects {
}
