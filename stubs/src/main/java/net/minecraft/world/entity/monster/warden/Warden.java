// Stand-in for the game's type net.minecraft.world.entity.monster.warden.Warden: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The warden. */
public class Warden extends net.minecraft.world.entity.monster.Monster {
    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }
}
