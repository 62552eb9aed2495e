// Stand-in for the game's type net.minecraft.world.entity.monster.skeleton.Skeleton: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The skeleton. */
public class Skeleton extends AbstractSkeleton {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
    }
}
