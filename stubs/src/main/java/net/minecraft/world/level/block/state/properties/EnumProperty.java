// Stand-in for the game's (or its loader's) type net.minecraft.world.level.block.state.properties.EnumProperty: a plain replacement written from the mod's calls, not the real code. Part P2.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends net.minecraft.world.level.block.state.properties.Property<T> {
}
