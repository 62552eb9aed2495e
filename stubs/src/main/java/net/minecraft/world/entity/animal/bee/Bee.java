// Stand-in for the game's type net.minecraft.world.entity.animal.bee.Bee: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.bee;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The bee. */
public class Bee extends net.minecraft.world.entity.animal.Animal {
    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }
}
