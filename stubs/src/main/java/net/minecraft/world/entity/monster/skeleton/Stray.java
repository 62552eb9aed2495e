// Stand-in for the game's type net.minecraft.world.entity.monster.skeleton.Stray: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The stray. */
public class Stray extends AbstractSkeleton {
    public Stray(EntityType<? extends Stray> type, Level level) {
        super(type, level);
    }
}
