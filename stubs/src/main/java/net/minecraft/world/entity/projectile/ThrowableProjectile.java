// Stand-in for the game's type net.minecraft.world.entity.projectile.ThrowableProjectile: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A thrown projectile: each tick it moves by its motion (hitting what is on the way), slows, and falls by its gravity. */
public class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile() {}

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved()) {
            return;
        }
        this.moveAndHit();
        Vec3 motion = this.getDeltaMovement().scale(this.isInWater() ? 0.8 : 0.99);
        if (!this.isNoGravity()) {
            motion = motion.add(0.0, -this.getDefaultGravity(), 0.0);
        }
        this.setDeltaMovement(motion);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }
}
