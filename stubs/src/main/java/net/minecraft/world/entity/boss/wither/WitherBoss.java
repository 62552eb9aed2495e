// Stand-in for the game's type net.minecraft.world.entity.boss.wither.WitherBoss: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The wither. */
public class WitherBoss extends net.minecraft.world.entity.monster.Monster {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }
}
