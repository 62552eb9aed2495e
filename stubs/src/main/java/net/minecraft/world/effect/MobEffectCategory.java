// Stand-in for the game's type net.minecraft.world.effect.MobEffectCategory: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
