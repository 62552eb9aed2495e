// Stand-in for the game's type net.minecraft.world.entity.player.PlayerModelType: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    WIDE, SLIM
}
