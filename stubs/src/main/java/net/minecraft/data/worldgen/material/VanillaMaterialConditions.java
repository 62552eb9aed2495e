// Stand-in for the game's (or its loader's) type net.minecraft.data.worldgen.material.VanillaMaterialConditions: a plain replacement written from the mod's calls, not the real code. Part P9.
package net.minecraft.data.worldgen.material;

public class VanillaMaterialConditions {
}
