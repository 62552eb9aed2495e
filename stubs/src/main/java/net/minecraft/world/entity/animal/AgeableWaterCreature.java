// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.animal.AgeableWaterCreature: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.animal;

public class AgeableWaterCreature extends net.minecraft.world.entity.AgeableMob {
    protected AgeableWaterCreature() {}
}
