// Stand-in for the game's type net.minecraft.world.entity.ai.control.MoveControl: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Records where the mob was asked to move and how fast. Its tick turns the mob toward that point and sets its forward
 * speed (the mob's travel then moves it), jumps toward a point above its step height, then consumes the request.
 */
public class MoveControl<T extends Mob> {
    protected final T mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(T mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.operation = Operation.MOVE_TO;
    }

    public void setWait() {
        this.operation = Operation.WAIT;
    }

    public void tick() {
        if (this.operation != Operation.MOVE_TO) {
            this.mob.setZza(0.0F);
            return;
        }
        this.operation = Operation.WAIT;
        double dx = this.wantedX - this.mob.getX();
        double dz = this.wantedZ - this.mob.getZ();
        if (dx * dx + dz * dz < 2.5E-7) {
            this.mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        this.mob.setYRot(this.rotlerp(this.mob.getYRot(), yaw, 90.0F));
        float speed = (float) (this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        this.mob.setSpeed(speed);
        this.mob.setZza(speed);
        // A wanted point higher than a step, close by, is jumped onto.
        if (this.wantedY - this.mob.getY() > this.mob.maxUpStep()
                && dx * dx + dz * dz < Math.max(1.0F, this.mob.getBbWidth() * this.mob.getBbWidth())) {
            this.mob.getJumpControl().jump();
        }
    }

    /** Turns from one angle toward another by at most the given step, in degrees. */
    protected float rotlerp(float from, float to, float maxStep) {
        float delta = to - from;
        delta = delta - 360.0F * (float) Math.floor((delta + 180.0F) / 360.0F);
        delta = Math.max(-maxStep, Math.min(maxStep, delta));
        float result = from + delta;
        return result - 360.0F * (float) Math.floor((result + 180.0F) / 360.0F);
    }

    public enum Operation {
        WAIT,
        MOVE_TO
    }
}
