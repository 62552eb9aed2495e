// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.ai.goal.target;

public class ResetUniversalAngerTargetGoal<T extends net.minecraft.world.entity.Mob> {
}
