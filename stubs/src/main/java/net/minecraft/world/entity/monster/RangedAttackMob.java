// Stand-in for the game's type net.minecraft.world.entity.monster.RangedAttackMob: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

/** A mob that attacks from afar; ranged attack goals call it to fire at the target. */
public interface RangedAttackMob {
    void performRangedAttack(LivingEntity target, float power);
}
