// Stand-in for the game's type net.minecraft.world.level.block.state.properties.DoorHingeSide: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
    LEFT, RIGHT
}
