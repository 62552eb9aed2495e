/*
 * A thrown prismarine-crystal bullet whose charge, clamped to 0..1 when built and synced to
 * clients, scales its damage, trail particles and impact splash. Each tick, on both sides, it adds
 * trail particles, with more kinds at higher charge. Hitting a living entity on the server deals
 * damage through a custom damage source, and if that damage lands on a mob, a 70% roll knocks one
 * armor piece loose as a dropped item. Any hit then sends splash particles and a sound on the
 * server and discards the bullet there.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.effect.CursedDamageSources;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class WaterBulletProjectile extends ThrowableItemProjectile {
    /**
     * Damage runs from this value at charge 0 up to FULL_CHARGE_DAMAGE at charge 1.
     */
    public static final float BASE_DAMAGE = 6.0F;
    public static final float FULL_CHARGE_DAMAGE = 20.0F;
    /**
     * Chance per damaging hit on a mob that one armor piece is knocked off.
     */
    private static final float ARMOR_DISLODGE_CHANCE = 0.7F;
    /**
     * Synced entity data, so client-side tick can read the charge for its particles.
     */
    private static final EntityDataAccessor<Float> CHARGE =
            SynchedEntityData.defineId(WaterBulletProjectile.class, EntityDataSerializers.FLOAT);
    /**
     * Slots searched for armor to knock off: the four humanoid armor slots plus BODY.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
            EquipmentSlot.BODY
    };

    public WaterBulletProjectile(EntityType<? extends WaterBulletProjectile> type, Level level) {
        super(type, level);
    }

    public WaterBulletProjectile(Level level, LivingEntity owner) {
        // A bullet built this way has charge 0 and deals BASE_DAMAGE.
        this(level, owner, 0.0F);
    }

    public WaterBulletProjectile(Level level, LivingEntity owner, float charge) {
        super(Ghostworks.WATER_BULLET_PROJECTILE.get(), owner, level, new ItemStack(Items.PRISMARINE_CRYSTALS));
        // Clamped so damage stays within the two constants, e.g. 1.4 becomes 1.0 and -0.2 becomes
        // 0.0.
        this.entityData.set(CHARGE, Mth.clamp(charge, 0.0F, 1.0F));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default 0, so bullets built by the type-only constructor start at base damage until
        // charge is set.
        builder.define(CHARGE, 0.0F);
    }

    public float getCharge() {
        return this.entityData.get(CHARGE);
    }

    public float getAttackDamage() {
        // Linear blend of the two constants, e.g. charge 0.5 gives 6 + 0.5 × 14 = 13 damage.
        return Mth.lerp(this.getCharge(), BASE_DAMAGE, FULL_CHARGE_DAMAGE);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.PRISMARINE_CRYSTALS;
    }

    @Override
    protected double getDefaultGravity() {
        // Very small gravity, so the bullet drops only slightly over its flight.
        return 0.002D;
    }

    @Override
    public void tick() {
        super.tick();
        float charge = this.getCharge();
        this.level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.22F, 0.78F, 1.0F), this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
        this.level().addParticle(ParticleTypes.BUBBLE, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
        if (charge >= 0.25F) {
            // White sparks are scattered up to ±0.08 × charge blocks on each axis, so a full
            // charge spreads them ±0.08.
            this.level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 1.0F, 1.0F), this.getX() + (this.random.nextDouble() - 0.5D) * charge * 0.16D, this.getY() + (this.random.nextDouble() - 0.5D) * charge * 0.16D, this.getZ() + (this.random.nextDouble() - 0.5D) * charge * 0.16D, 0.0D, 0.0D, 0.0D);
        }
        // End-rod sparkles only at high charge, and only every other tick.
        if (charge >= 0.75F && this.tickCount % 2 == 0) {
            this.level().addParticle(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        super.onHitEntity(hitResult);

        // The client and non-living targets get only the base hit handling.
        if (!(this.level() instanceof ServerLevel serverLevel) || !(hitResult.getEntity() instanceof LivingEntity target)) {
            return;
        }

        Entity owner = this.getOwner();

        // Skips dead targets, the shooter itself and a target in another level.
        if (!target.isAlive() || target == owner || target.level() != serverLevel) {
            return;
        }

        // Falls back to the bullet as the causing entity when there is no owner.
        Entity causingEntity = owner == null ? this : owner;
        boolean hurt = target.hurtServer(serverLevel, CursedDamageSources.source(serverLevel, CursedDamageSources.UNDERTOW_BOLT, this, causingEntity), this.getAttackDamage());
        // Only runs when hurtServer reported that damage was applied, and only for mobs, so
        // players never lose armor this way.
        if (hurt && target instanceof Mob mob && this.random.nextFloat() < ARMOR_DISLODGE_CHANCE) {
            this.dislodgeOneArmorPiece(serverLevel, mob);
        }
    }

    /**
     * Picks one worn armor piece at random, empties its slot and throws it out as an item with a
     * splash and a sound; does nothing when no armor is worn.
     */
    private void dislodgeOneArmorPiece(ServerLevel level, Mob mob) {
        List<EquipmentSlot> equipped = new ArrayList<>();

        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack armor = mob.getItemBySlot(slot);
            // Counts a slot only if it holds a non-empty stack that has the equippable component.
            if (!armor.isEmpty() && armor.has(DataComponents.EQUIPPABLE)) {
                equipped.add(slot);
            }
        }

        if (equipped.isEmpty()) {
            return;
        }

        // Uniform pick among the occupied slots.
        EquipmentSlot slot = equipped.get(this.random.nextInt(equipped.size()));
        // Copied before the slot is cleared, so the dropped item keeps the stack.
        ItemStack armor = mob.getItemBySlot(slot).copy();
        mob.setItemSlot(slot, ItemStack.EMPTY);
        // Sets that slot's death-drop chance to zero.
        mob.setDropChance(slot, 0.0F);

        // spawnAtLocation may return null; then the item gets no pickup delay or toss.
        ItemEntity dropped = mob.spawnAtLocation(level, armor);
        if (dropped != null) {
            dropped.setPickUpDelay(10);
            // Tossed upward at 0.28 with a horizontal drift of up to ±0.14 on each axis.
            dropped.setDeltaMovement((this.random.nextDouble() - 0.5D) * 0.28D, 0.28D, (this.random.nextDouble() - 0.5D) * 0.28D);
        }

        // 34 splash particles centred at 65% of the mob's height.
        level.sendParticles(ParticleTypes.SPLASH, mob.getX(), mob.getY(0.65D), mob.getZ(), 34, 0.55D, 0.55D, 0.55D, 0.12D);
        level.playSound(null, mob.blockPosition(), SoundEvents.ARMOR_EQUIP_GENERIC.value(), SoundSource.PLAYERS, 0.9F, 0.62F);
    }

    @Override
    protected void onHit(HitResult hitResult) {
        // The base call sends entity hits to onHitEntity, so damage is applied before this splash
        // and the discard.
        super.onHit(hitResult);

        if (this.level() instanceof ServerLevel serverLevel) {
            float charge = this.getCharge();
            // Particle counts grow with charge: at 0 there are 24 splashes and 16 bubble pops, at
            // 1 there are 46 and 30.
            serverLevel.sendParticles(ParticleTypes.SPLASH, hitResult.getLocation().x, hitResult.getLocation().y, hitResult.getLocation().z, 24 + Mth.floor(charge * 22.0F), 0.35D + charge * 0.25D, 0.28D + charge * 0.18D, 0.35D + charge * 0.25D, 0.1D);
            serverLevel.sendParticles(ParticleTypes.BUBBLE_POP, hitResult.getLocation().x, hitResult.getLocation().y, hitResult.getLocation().z, 16 + Mth.floor(charge * 14.0F), 0.30D + charge * 0.20D, 0.22D + charge * 0.14D, 0.30D + charge * 0.20D, 0.05D);
            if (charge >= 0.25F) {
                // At 0.25 this gives 8 + 6 = 14 white sparks, and 32 at full charge.
                serverLevel.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 1.0F, 1.0F), hitResult.getLocation().x, hitResult.getLocation().y, hitResult.getLocation().z, 8 + Mth.floor(charge * 24.0F), 0.16D + charge * 0.28D, 0.16D + charge * 0.28D, 0.16D + charge * 0.28D, 0.015D);
            }
            serverLevel.playSound(null, hitResult.getLocation().x, hitResult.getLocation().y, hitResult.getLocation().z, SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 0.8F, 1.45F);
        }
        if (!this.level().isClientSide()) {
            // Removed on the server only, and normal entity sync removes it on clients.
            this.discard();
        }
    }
}
