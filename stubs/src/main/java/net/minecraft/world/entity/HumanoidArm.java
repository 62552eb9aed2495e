// Stand-in for the game's type net.minecraft.world.entity.HumanoidArm: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
