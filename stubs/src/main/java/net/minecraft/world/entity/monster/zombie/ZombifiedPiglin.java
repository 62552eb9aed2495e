// Stand-in for the game's type net.minecraft.world.entity.monster.zombie.ZombifiedPiglin: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The zombified piglin. */
public class ZombifiedPiglin extends net.minecraft.world.entity.monster.zombie.Zombie {
    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
        super(type, level);
    }
}
