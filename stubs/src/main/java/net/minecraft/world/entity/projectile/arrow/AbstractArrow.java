// Stand-in for the game's type net.minecraft.world.entity.projectile.arrow.AbstractArrow: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An arrow-like projectile: it flies by its motion under gravity, damages the first entity it hits (its speed times
 * the base damage) and is gone, or sticks in the first block it hits; stuck, it can be picked up by a player who
 * touches it, as its pickup rule allows. Without physics it passes through blocks.
 */
public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean inGround;
    private ItemStack pickupItemStack;
    private ItemStack firedFromWeapon;

    protected AbstractArrow() {}

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = this.getDefaultPickupItem();
        this.firedFromWeapon = ItemStack.EMPTY;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? ItemStack.EMPTY : firedFromWeapon.copy();
        this.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.setOwner(owner);
        if (owner instanceof Player player) {
            this.pickup = player.hasInfiniteMaterials() ? Pickup.CREATIVE_ONLY : Pickup.ALLOWED;
        }
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected ItemStack getPickupItem() {
        return this.pickupItemStack.copy();
    }

    public ItemStack getPickupItemStackOrigin() {
        return this.pickupItemStack;
    }

    public ItemStack getWeaponItem() {
        return this.firedFromWeapon;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public boolean isInGround() {
        return this.inGround;
    }

    public void setNoPhysics(boolean noPhysics) {
        this.noPhysics = noPhysics;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved()) {
            return;
        }
        if (this.inGround && !this.noPhysics) {
            if (!this.level().isClientSide()) {
                for (Player player : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(0.5),
                        Entity::isAlive)) {
                    this.playerTouch(player);
                }
            }
            return;
        }
        this.inGround = false;
        if (this.noPhysics) {
            Vec3 start = this.position();
            Vec3 end = start.add(this.getDeltaMovement());
            EntityHitResult hit = this.findHitEntity(start, end);
            this.setPos(hit == null ? end : hit.getLocation());
            if (hit != null) {
                this.onHit(hit);
            }
        } else {
            this.moveAndHit();
        }
        if (!this.inGround) {
            // Drag here is 0.99 even in water, unlike the game, which slows arrows in water by a
            // stronger factor.
            Vec3 motion = this.getDeltaMovement().scale(0.99);
            this.setDeltaMovement(this.isNoGravity() ? motion : motion.add(0.0, -0.05, 0.0));
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = this.getOwner();
        // The stub adds no critical-arrow bonus, piercing or fire, unlike the game's arrow hit.
        int damage = (int) Math.ceil(Math.max(this.getDeltaMovement().length() * this.baseDamage, 0.0));
        if (this.level() instanceof ServerLevel level
                && target.hurtServer(level, this.damageSources().arrow(this, owner == null ? this : owner), damage)) {
            if (target instanceof LivingEntity living) {
                this.doPostHurtEffects(living);
            }
            this.discard();
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
        }
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // A stuck arrow never despawns in this stub, unlike the game, which removes arrows after
        // they have lain in the ground for a while.
        this.inGround = true;
        this.setDeltaMovement(Vec3.ZERO);
        this.setPos(result.getLocation());
    }

    @Override
    public void playerTouch(Player player) {
        if (this.level().isClientSide() || !this.inGround && !this.noPhysics || !this.ownedByOrFree(player)) {
            return;
        }
        boolean taken = switch (this.pickup) {
            case ALLOWED -> player.getInventory().add(this.getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            case DISALLOWED -> false;
        };
        if (taken) {
            player.take(this, 1);
            this.discard();
        }
    }

    private boolean ownedByOrFree(Player player) {
        return this.getOwner() == null || this.ownedBy(player) || this.inGround;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("inGround", this.inGround);
        output.putByte("pickup", (byte) this.pickup.ordinal());
        output.putDouble("damage", this.baseDamage);
        output.store("item", ItemStack.CODEC, this.pickupItemStack);
        if (!this.firedFromWeapon.isEmpty()) {
            output.store("weapon", ItemStack.CODEC, this.firedFromWeapon);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.inGround = input.getBooleanOr("inGround", false);
        this.pickup = Pickup.values()[Math.floorMod(input.getByteOr("pickup", (byte) 0), Pickup.values().length)];
        this.baseDamage = input.getDoubleOr("damage", 2.0);
        this.pickupItemStack = input.read("item", ItemStack.CODEC).orElse(this.getDefaultPickupItem());
        this.firedFromWeapon = input.read("weapon", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
