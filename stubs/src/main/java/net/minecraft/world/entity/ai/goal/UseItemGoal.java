// Stand-in for the game's type net.minecraft.world.entity.ai.goal.UseItemGoal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** A goal that makes a mob use an item; the mod only recognises it (to remove it), so no kind of use is built in. */
public abstract class UseItemGoal<T extends Mob> extends Goal {
}
