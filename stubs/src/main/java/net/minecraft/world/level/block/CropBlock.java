// Stand-in for the game's (or its loader's) type net.minecraft.world.level.block.CropBlock: a plain replacement written from the mod's calls, not the real code. Part P2.
package net.minecraft.world.level.block;

public class CropBlock extends net.minecraft.world.level.block.VegetationBlock implements net.minecraft.world.level.block.BonemealableBlock {
}
