// Stand-in for the game's type net.minecraft.world.entity.ai.control.LookControl: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Records the point the mob was asked to look at; its tick turns the head (and pitch) toward it. */
public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z) {
        this.setLookAt(x, y, z, 10.0F, 40.0F);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    public void tick() {
        // Once the cooldown has run out, this stub leaves the head where it is. The game's
        // LookControl instead turns the head back toward the body. The stub also never limits the
        // head's turn relative to the body.
        if (this.lookAtCooldown <= 0) {
            return;
        }
        this.lookAtCooldown--;
        double dx = this.wantedX - this.mob.getX();
        double dy = this.wantedY - this.mob.getEyeY();
        double dz = this.wantedZ - this.mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5) {
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            this.mob.setYHeadRot(turn(this.mob.getYHeadRot(), yaw, this.yMaxRotSpeed));
        }
        float pitch = (float) -(Math.atan2(dy, horizontal) * (180.0 / Math.PI));
        this.mob.setXRot(turn(this.mob.getXRot(), pitch, this.xMaxRotAngle));
    }

    private static float turn(float from, float to, float maxStep) {
        float delta = to - from;
        delta = delta - 360.0F * (float) Math.floor((delta + 180.0F) / 360.0F);
        return from + Math.max(-maxStep, Math.min(maxStep, delta));
    }
}
