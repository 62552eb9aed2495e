// Stand-in for the game's type net.minecraft.world.entity.animal.wolf.Wolf: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The wolf. */
public class Wolf extends net.minecraft.world.entity.TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }
}
