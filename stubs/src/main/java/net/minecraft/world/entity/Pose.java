// Stand-in for the game's type net.minecraft.world.entity.Pose: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING
}
