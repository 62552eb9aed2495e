// Stand-in for the game's type net.minecraft.world.entity.animal.cow.Cow: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The cow. */
public class Cow extends net.minecraft.world.entity.animal.Animal {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
