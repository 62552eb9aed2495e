// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.ai.control.FlyingMoveControl: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.ai.control;

public class FlyingMoveControl extends net.minecraft.world.entity.ai.control.MoveControl<net.minecraft.world.entity.Mob> {
}
