/*
 * Melee goal that splits each attack into three phases: a wind-up, one strike and a cooldown. An
 * attack starts only when the target is in reach and visible. The target is then saved and the
 * animation starts. The hit lands when the wind-up runs out, after reach, sight and life are
 * checked again, and the cooldown follows. stop clears all three so the next run starts idle.
 */
package com.telrenor.ghostworks.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.item.component.SwingAnimation;

public final class CursedAnimalAttackGoal extends MeleeAttackGoal {
    private final CursedAnimalEntity cursedAnimal;
    /**
     * The target saved when the wind-up began; the hit goes to this target even if the goal's
     * target changes meanwhile.
     */
    private LivingEntity queuedTarget;
    private int windupTicks;
    private int cooldownTicks;

    public CursedAnimalAttackGoal(CursedAnimalEntity mob) {
        super(mob, mob.getChaseSpeed(), true);
        this.cursedAnimal = mob;
    }

    @Override
    protected void checkAndPerformAttack(LivingEntity target) {
        // Each call during the cooldown uses up one tick and does nothing else.
        if (this.cooldownTicks > 0) {
            this.cooldownTicks--;
            return;
        }

        // The hit lands only when the wind-up ends, and only if the target is still in reach.
        if (this.windupTicks > 0) {
            this.windupTicks--;
            if (this.windupTicks == 0) {
                LivingEntity queued = this.queuedTarget;
                this.queuedTarget = null;
                if (queued != null
                        && queued.isAlive()
                        && this.cursedAnimal.isWithinMeleeAttackRange(queued)
                        && this.cursedAnimal.getSensing().hasLineOfSight(queued)) {
                    this.cursedAnimal.doHurtTarget(getServerLevel(this.cursedAnimal), queued);
                }
                // The cooldown starts whether the hit landed or not, so a missed strike still
                // costs a full cooldown.
                this.cooldownTicks = this.cursedAnimal.getAttackCooldownTicks();
            }
            return;
        }

        if (this.cursedAnimal.isWithinMeleeAttackRange(target)
                && this.cursedAnimal.getSensing().hasLineOfSight(target)) {
            this.queuedTarget = target;
            this.windupTicks = this.cursedAnimal.getAttackWindupTicks();
            this.cursedAnimal.beginAttackAnimation();
            this.cursedAnimal.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
        }
    }

    @Override
    public void stop() {
        // Resetting all state stops a half-done wind-up from striking when the goal starts again.
        super.stop();
        this.queuedTarget = null;
        this.windupTicks = 0;
        this.cooldownTicks = 0;
        this.cursedAnimal.cancelAttackAnimation();
    }
}
