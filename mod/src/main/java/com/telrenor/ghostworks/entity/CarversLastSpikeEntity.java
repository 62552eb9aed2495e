package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Herbalism;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown spear that returns to its thrower. Each server tick advances a flight counter and
 * checks the owner. It starts the return on a timer, on sticking in the ground, or near the world
 * floor, then homes on the owner's eyes. A hit entity takes enchantment-adjusted damage and also
 * starts the return. Once the spear is close enough it goes into the player's inventory, or drops
 * as an item when the inventory is full or the flight is cut short. Charged spears also deal more
 * damage and apply a chill guarded by a per-target cooldown.
 */
public final class CarversLastSpikeEntity extends AbstractArrow {
    private static final EntityDataAccessor<Boolean> CHARGED = SynchedEntityData.defineId(
            CarversLastSpikeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Key in the target's persistent data holding the game time before which applyChill will not
     * fire again.
     */
    private static final String CHILL_UNTIL = "GhostworksCarverSpearChillUntil";

    /**
     * Counts server ticks since the throw and decides when the return starts and when the spear
     * gives up.
     */
    private int flightTicks;
    private boolean returning;

    public CarversLastSpikeEntity(EntityType<? extends CarversLastSpikeEntity> type, Level level) {
        super(type, level);
    }

    public CarversLastSpikeEntity(Level level, Player shooter, ItemStack stack, boolean charged) {
        super(BoneCarversTomb.LAST_SPIKE_ENTITY.get(), shooter, level, stack, null);
        this.entityData.set(CHARGED, charged);
        // Players with infinite materials get a creative-only pickup, so no item is dropped or
        // given back to them.
        this.pickup = shooter.hasInfiniteMaterials()
                ? Pickup.CREATIVE_ONLY
                : Pickup.ALLOWED;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CHARGED, false);
    }

    public boolean charged() {
        return this.entityData.get(CHARGED);
    }

    public boolean returning() {
        return returning;
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return BoneCarversTomb.LAST_SPIKE.get().getDefaultInstance();
    }

    /**
     * Enchantment damage and post-attack effects read this stack, so they use the thrown item
     * itself.
     */
    @Override
    public ItemStack getWeaponItem() {
        return this.getPickupItemStackOrigin();
    }

    /**
     * Idempotent. Turning off physics and gravity lets the returning spear pass through blocks
     * straight toward the owner.
     */
    private void beginReturn() {
        if (returning) return;
        returning = true;
        setNoPhysics(true);
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        playSound(SoundEvents.TRIDENT_RETURN, 1.0f, 0.8f);
    }

    private void dropAndFinish(ServerLevel server) {
        if (isRemoved()) return;
        if (this.pickup == Pickup.ALLOWED) {
            // Lifts the drop to at least one block above the world's minimum Y so the item does
            // not spawn below the floor.
            setPos(getX(), Math.max(server.getMinY() + 1, getY()), getZ());
            ItemEntity dropped = spawnAtLocation(server, this.getPickupItem());
            if (dropped != null) {
                dropped.setDefaultPickUpDelay();
                // Targets the drop at the owner so the item is meant for them.
                if (getOwner() instanceof Player owner) dropped.setTarget(owner.getUUID());
            }
        }
        discard();
    }

    private void recover(Player player, ServerLevel server) {
        if (isRemoved()) return;
        if (this.pickup != Pickup.ALLOWED) {
            discard();
            return;
        }
        // A full inventory falls back to dropping the item, so the spear is never lost.
        if (player.getInventory().add(this.getPickupItem())) {
            player.take(this, 1);
            discard();
        } else {
            dropAndFinish(server);
        }
    }

    @Override
    public void tick() {
        // The spear logic runs before super.tick, so a velocity set here is applied during the
        // same tick's movement.
        if (isRemoved()) return;

        if (level() instanceof ServerLevel server) {
            flightTicks++;
            Entity owner = getOwner();

            // An owner that died, left, changed dimension or became a spectator ends the flight at
            // once.
            if (owner != null && (!owner.isAlive() || owner.isRemoved() ||
                    owner.level() != level() || owner.isSpectator())) {
                dropAndFinish(server);
                return;
            }
            // Ownerless spears give up after 100 ticks. Every spear gives up at 400.
            if ((owner == null && flightTicks >= 100) || flightTicks >= 400) {
                dropAndFinish(server);
                return;
            }

            // The return starts after 24 ticks, on sticking in a block, or within 4 blocks of the
            // world floor.
            if (!returning &&
                    (flightTicks >= 24 || isInGround() || getY() < server.getMinY() + 4)) {
                beginReturn();
            }

            if (returning && owner instanceof Player player) {
                Vec3 toPlayer = player.getEyePosition().subtract(position());
                // A squared distance of 2.25 means within 1.5 blocks of the eyes.
                if (toPlayer.lengthSqr() < 2.25) {
                    recover(player, server);
                    return;
                }
                // Anything closer than 1.5 was already recovered above, so the length here is at
                // least 1.5 and the speed works out to 1.4 blocks per tick.
                setDeltaMovement(toPlayer.normalize().scale(Math.min(1.4, toPlayer.length())));
            }

            // Charged spears leave a sparse trail, one particle every third tick.
            if (charged() && flightTicks % 3 == 0) {
                server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        getX(), getY(), getZ(), 1, 0.025, 0.025, 0.025, 0.0);
            }
        }

        super.tick();
    }

    @Override
    protected EntityHitResult findHitEntity(Vec3 start, Vec3 end) {
        // A returning spear cannot hit entities on its way back.
        return returning ? null : super.findHitEntity(start, end);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (returning || !(level() instanceof ServerLevel server)) return;
        Entity target = hit.getEntity();
        Entity owner = getOwner();
        // With no owner the spear itself is credited as the attacker.
        DamageSource source = damageSources().trident(this, owner == null ? this : owner);
        // The base damage is 10 charged or 6 plain, then changed by the weapon's enchantments.
        float damage = EnchantmentHelper.modifyDamage(server, getWeaponItem(),
                target, source, charged() ? 10.0f : 6.0f);
        if (target.hurtOrSimulate(source, damage)) {
            if (target instanceof LivingEntity living) {
                // If the item breaks during post-attack effects, the spear entity is discarded.
                EnchantmentHelper.doPostAttackEffectsWithItemSourceOnBreak(
                        server, target, source, getWeaponItem(), item -> discard());
                if (charged()) applyChill(server, living);
                BoneCarverEntity.shake(living, 8, 0.65f);
            }
        }
        // The return starts even when the damage was refused.
        beginReturn();
        playSound(SoundEvents.TRIDENT_HIT, 1.0f, 0.7f);
    }

    public static void applyChill(ServerLevel server, LivingEntity target) {
        // Reads the overworld clock so the cooldown counts the same in every dimension.
        long now = server.getServer().overworld().getGameTime();
        // No chill for cold-protected or freeze-immune targets, targets already shivering, or
        // targets still on cooldown.
        if (Herbalism.protectedFromCold(target) || !target.canFreeze() ||
                target.hasEffect(BoneCarversTomb.SHIVERING) ||
                target.getPersistentData().getLongOr(CHILL_UNTIL, 0L) > now) {
            return;
        }
        // The cooldown is 160 ticks. Frozen ticks are raised to at least 80 and never lowered, and
        // shivering lasts 60 ticks at level 0.
        target.getPersistentData().putLong(CHILL_UNTIL, now + 160L);
        target.setTicksFrozen(Math.max(target.getTicksFrozen(), 80));
        target.addEffect(new MobEffectInstance(BoneCarversTomb.SHIVERING, 60, 0));
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        // Only the server starts the return, since the state lives there.
        if (!level().isClientSide()) beginReturn();
    }

    @Override
    public void playerTouch(Player player) {
        // Only a returning spear touching its own owner is picked up. Other touches do nothing.
        if (returning && ownedBy(player) && level() instanceof ServerLevel server) {
            recover(player, server);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("CarverCharged", charged());
        output.putBoolean("CarverReturning", returning);
        output.putInt("CarverFlightTicks", flightTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.entityData.set(CHARGED, input.getBooleanOr("CarverCharged", false));
        returning = input.getBooleanOr("CarverReturning", false);
        // Clamping to 0..400 keeps a loaded counter inside the range that tick's limits expect.
        flightTicks = Math.clamp(input.getIntOr("CarverFlightTicks", 0), 0, 400);
        // Re-applies the flight flags so a spear loaded mid-return keeps passing through blocks.
        setNoPhysics(returning);
        setNoGravity(returning);
    }
}
