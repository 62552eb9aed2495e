// Stand-in for the game's type net.minecraft.world.entity.animal.parrot.Parrot: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.parrot;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The parrot. */
public class Parrot extends net.minecraft.world.entity.TamableAnimal {
    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }
}
