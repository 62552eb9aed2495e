// Stand-in for the game's type net.minecraft.world.entity.projectile.Projectile: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Something flying with an owner. Subclasses move it by its motion each tick; what the segment of that move meets
 * first (a block, or an entity that canHitEntity accepts) is handed to onHit, which calls onHitEntity or onHitBlock.
 */
public class Projectile extends Entity {
    private Entity owner;
    private UUID ownerId;

    protected Projectile() {}

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (this.owner == null && this.ownerId != null && this.level() instanceof ServerLevel level) {
            this.owner = level.getEntity(this.ownerId);
        }
        return this.owner;
    }

    public boolean ownedBy(Entity entity) {
        return entity != null && entity.getUUID().equals(this.ownerId);
    }

    /** Sets the motion toward (x, y, z) at the given speed, spread by the inaccuracy, and faces along it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize();
        double spread = 0.0075 * inaccuracy;
        Vec3 motion = new Vec3(direction.x + this.random.nextGaussian() * spread,
                direction.y + this.random.nextGaussian() * spread,
                direction.z + this.random.nextGaussian() * spread).scale(velocity);
        this.setDeltaMovement(motion);
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        this.setYRot((float) (Math.atan2(motion.x, motion.z) * (180.0 / Math.PI)));
        this.setXRot((float) (Math.atan2(motion.y, horizontal) * (180.0 / Math.PI)));
    }

    /** Shoots along the shooter's view given by the angles, adding the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float toRad = (float) (Math.PI / 180.0);
        double x = -Math.sin(yRot * toRad) * Math.cos(xRot * toRad);
        double y = -Math.sin((xRot + roll) * toRad);
        double z = Math.cos(yRot * toRad) * Math.cos(xRot * toRad);
        this.shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        this.setDeltaMovement(this.getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y,
                shooterMotion.z));
    }

    /** Moves by the motion for one tick, hitting the first thing on the way. */
    protected void moveAndHit() {
        Vec3 start = this.position();
        Vec3 end = start.add(this.getDeltaMovement());
        HitResult hit = this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            end = hit.getLocation();
        }
        EntityHitResult entityHit = this.findHitEntity(start, end);
        if (entityHit != null) {
            hit = entityHit;
        }
        this.setPos(hit.getType() == HitResult.Type.MISS ? end : hit.getLocation());
        if (hit.getType() != HitResult.Type.MISS && !this.isRemoved()) {
            this.onHit(hit);
        }
    }

    /** The nearest entity whose box the segment from start to end passes through and that this may hit. */
    protected EntityHitResult findHitEntity(Vec3 start, Vec3 end) {
        EntityHitResult nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : this.level().getEntities(this, this.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0),
                this::canHitEntity)) {
            var clip = entity.getBoundingBox().inflate(0.3).clip(start, end);
            if (clip.isPresent() && start.distanceToSqr(clip.get()) < best) {
                best = start.distanceToSqr(clip.get());
                nearest = new EntityHitResult(entity, clip.get());
            }
        }
        return nearest;
    }

    protected boolean canHitEntity(Entity entity) {
        return entity != this && entity.isAlive() && !entity.isSpectator() && entity.isPickable()
                && (this.ownerId == null || !entity.getUUID().equals(this.ownerId) || this.tickCount > 5);
    }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.storeNullable("Owner", UUIDUtil.CODEC, this.ownerId);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.ownerId = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        this.owner = null;
    }
}
