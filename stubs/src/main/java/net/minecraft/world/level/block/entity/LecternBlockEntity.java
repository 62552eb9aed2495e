// Stand-in for the game's (or its loader's) type net.minecraft.world.level.block.entity.LecternBlockEntity: a plain replacement written from the mod's calls, not the real code. Part P2.
package net.minecraft.world.level.block.entity;

public class LecternBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity implements net.minecraft.world.Clearable, net.minecraft.world.MenuProvider {
}
