/*
 * Steers the crab each tick: any active attack freezes all movement, having no target falls back
 * to the standard move control, and otherwise the direction to the wanted point is split into
 * forward and sideways inputs relative to its facing.
 */
package com.telrenor.ghostworks.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;

public final class CrabMoveControl extends MoveControl<HollowbackCrab> {
    public CrabMoveControl(HollowbackCrab crab) { super(crab); }

    @Override public void tick() {
        if (mob.attack() != HollowbackCrab.Attack.NONE) { operation = Operation.WAIT; mob.setZza(0); mob.setXxa(0); mob.setSpeed(0); return; }
        if (mob.getTarget() == null) { mob.setXxa(0); super.tick(); return; }
        if (operation != Operation.MOVE_TO) { mob.setZza(0); mob.setXxa(0); return; }

        // Resetting to WAIT means the crab only keeps moving if a new wanted position is set
        // before the next tick.
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        double length = Math.hypot(dx, dz);
        if (length < 0.08D) { mob.setZza(0); mob.setXxa(0); return; }

        float yaw = mob.getYRot() * Mth.DEG_TO_RAD;
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        // With yaw 0 and the target straight along +z, forward is 1 and sideways 0.
        mob.setZza((float) ((-dx * Mth.sin(yaw) + dz * Mth.cos(yaw)) / length));
        mob.setXxa((float) ((dx * Mth.cos(yaw) + dz * Mth.sin(yaw)) / length));
        // This jumps when the target is higher than the crab can step.
        if (wantedY - mob.getY() > mob.maxUpStep()) mob.getJumpControl().jump();
    }
}
