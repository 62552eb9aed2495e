// Stand-in for the game's type net.minecraft.world.entity.ai.control.FlyingMoveControl: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Move control of a flying mob: while it moves it has no gravity, turns toward the wanted point, pitches (by at most
 * its turn rate) and climbs or
 * sinks toward the wanted point at its flying speed (its walking speed on the ground); once it waits it falls again
 * unless it hovers in place.
 */
public class FlyingMoveControl extends MoveControl<Mob> {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (this.operation != Operation.MOVE_TO) {
            if (!this.hoversInPlace) {
                this.mob.setNoGravity(false);
            }
            this.mob.setYya(0.0F);
            this.mob.setZza(0.0F);
            return;
        }
        this.operation = Operation.WAIT;
        this.mob.setNoGravity(true);
        double dx = this.wantedX - this.mob.getX();
        double dy = this.wantedY - this.mob.getY();
        double dz = this.wantedZ - this.mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal * horizontal + dy * dy < 2.5E-7) {
            this.mob.setYya(0.0F);
            this.mob.setZza(0.0F);
            return;
        }
        if (horizontal > 1.0E-5) {
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            this.mob.setYRot(this.rotlerp(this.mob.getYRot(), yaw, 90.0F));
        }
        float speed = (float) (this.speedModifier * this.mob.getAttributeValue(
                this.mob.onGround() ? Attributes.MOVEMENT_SPEED : Attributes.FLYING_SPEED));
        this.mob.setSpeed(speed);
        float pitch = (float) -(Math.atan2(dy, horizontal) * (180.0 / Math.PI));
        this.mob.setXRot(this.rotlerp(this.mob.getXRot(), pitch, this.maxTurn));
        this.mob.setZza(speed * (float) Math.min(1.0, horizontal));
        this.mob.setYya(speed * (float) Math.max(-1.0, Math.min(1.0, dy)));
    }
}
