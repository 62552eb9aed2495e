// Stand-in for the game's (or its loader's) type net.minecraft.world.level.block.entity.BaseContainerBlockEntity: a plain replacement written from the mod's calls, not the real code. Part P2.
package net.minecraft.world.level.block.entity;

public class BaseContainerBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity implements net.minecraft.world.Container, net.minecraft.world.MenuProvider {
    protected BaseContainerBlockEntity() {}
}
