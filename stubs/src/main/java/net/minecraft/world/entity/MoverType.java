// Stand-in for the game's type net.minecraft.world.entity.MoverType: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
