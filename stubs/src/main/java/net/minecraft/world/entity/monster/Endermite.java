// Stand-in for the game's type net.minecraft.world.entity.monster.Endermite: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The endermite. */
public class Endermite extends net.minecraft.world.entity.monster.Monster {
    public Endermite(EntityType<? extends Endermite> type, Level level) {
        super(type, level);
    }
}
