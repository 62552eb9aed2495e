// Stand-in for the game's type net.minecraft.world.level.block.RenderShape: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
