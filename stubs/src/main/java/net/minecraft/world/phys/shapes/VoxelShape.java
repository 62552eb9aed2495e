// Stand-in for the game's (or its loader's) type net.minecraft.world.phys.shapes.VoxelShape: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
