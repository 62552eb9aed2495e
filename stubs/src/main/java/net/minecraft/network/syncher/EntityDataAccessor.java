// Stand-in for the game's (or its loader's) type net.minecraft.network.syncher.EntityDataAccessor: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
