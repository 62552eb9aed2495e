// Stand-in for the game's type net.minecraft.world.entity.animal.pig.Pig: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.pig;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The pig. */
public class Pig extends net.minecraft.world.entity.animal.Animal {
    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }
}
