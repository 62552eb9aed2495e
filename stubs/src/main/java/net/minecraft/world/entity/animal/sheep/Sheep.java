// Stand-in for the game's type net.minecraft.world.entity.animal.sheep.Sheep: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The sheep. */
public class Sheep extends net.minecraft.world.entity.animal.Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }
}
