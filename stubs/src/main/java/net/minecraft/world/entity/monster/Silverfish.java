// Stand-in for the game's type net.minecraft.world.entity.monster.Silverfish: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The silverfish. */
public class Silverfish extends net.minecraft.world.entity.monster.Monster {
    public Silverfish(EntityType<? extends Silverfish> type, Level level) {
        super(type, level);
    }
}
