// Stand-in for the game's (or its loader's) type net.minecraft.client.model.AnimationUtils: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.model;

public class AnimationUtils {
}
