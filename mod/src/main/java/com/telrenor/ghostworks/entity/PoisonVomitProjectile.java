/*
 * Runs a slow-falling slime-ball projectile that leaves a green trail and poisons on impact. A
 * direct hit on a living entity other than the owner deals 3 damage and, if that damage lands,
 * applies poison and nausea. Any impact, on a block or an entity, also poisons every living entity
 * except the owner in a box around the hit point, sends a particle burst and a squish sound, and
 * then discards the projectile on the server.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class PoisonVomitProjectile extends ThrowableItemProjectile {
	/**
	 * Flat damage dealt only to the entity struck directly.
	 */
	private static final float DAMAGE = 3.0F;

	public PoisonVomitProjectile(EntityType<? extends PoisonVomitProjectile> type, Level level) {
		super(type, level);
	}

	public PoisonVomitProjectile(Level level, LivingEntity owner) {
		// The owner stored here is later left out of both the direct hit and the splash, and, if
		// it is a LivingEntity, it is credited for the damage.
		super(Ghostworks.POISON_VOMIT_PROJECTILE.get(), owner, level, new ItemStack(Items.SLIME_BALL));
	}

	@Override
	protected Item getDefaultItem() {
		return Items.SLIME_BALL;
	}

	@Override
	protected double getDefaultGravity() {
		// This low gravity gives the projectile a flatter arc.
		return 0.025D;
	}

	@Override
	public void tick() {
		super.tick();
		// Every tick adds a green effect particle at the current position. The extra slime
		// particle comes every second tick.
		this.level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.28F, 0.82F, 0.12F),
				this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
		if (this.tickCount % 2 == 0) {
			this.level().addParticle(ParticleTypes.ITEM_SLIME, this.getX(), this.getY(), this.getZ(),
					0.0D, 0.0D, 0.0D);
		}
	}

	@Override
	protected void onHitEntity(EntityHitResult hitResult) {
		super.onHitEntity(hitResult);
		if (!(this.level() instanceof ServerLevel serverLevel) || !(hitResult.getEntity() instanceof LivingEntity target)) {
			return;
		}

		Entity owner = this.getOwner();
		// The thrower cannot hit itself, and entities that are already dead are skipped.
		if (target == owner || !target.isAlive()) {
			return;
		}

		// A living owner makes the damage a mob projectile credited to it. Otherwise the damage
		// counts as magic.
		boolean hurt = owner instanceof LivingEntity livingOwner
				? target.hurtServer(serverLevel, this.damageSources().mobProjectile(this, livingOwner), DAMAGE)
				: target.hurtServer(serverLevel, this.damageSources().magic(), DAMAGE);
		// Effects follow only when hurtServer reports that the damage was applied.
		if (hurt) {
			poison(target);
		}
	}

	@Override
	protected void onHit(HitResult hitResult) {
		// super.onHit sends entity hits to onHitEntity first, so direct damage comes before the
		// splash.
		super.onHit(hitResult);
		if (this.level() instanceof ServerLevel serverLevel) {
			// The splash box is 4.5 blocks wide, 2.5 blocks tall and 4.5 blocks deep, centred on
			// the impact point.
			AABB splash = new AABB(hitResult.getLocation().subtract(2.25D, 1.25D, 2.25D),
					hitResult.getLocation().add(2.25D, 1.25D, 2.25D));
			Entity owner = this.getOwner();
			for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, splash,
					entity -> entity.isAlive() && entity != owner)) {
				poison(target);
			}

			serverLevel.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.32F, 0.9F, 0.1F),
					hitResult.getLocation().x, hitResult.getLocation().y, hitResult.getLocation().z,
					38, 0.7D, 0.3D, 0.7D, 0.04D);
			serverLevel.sendParticles(ParticleTypes.ITEM_SLIME, hitResult.getLocation().x, hitResult.getLocation().y,
					hitResult.getLocation().z, 22, 0.55D, 0.25D, 0.55D, 0.08D);
			serverLevel.playSound(null, hitResult.getLocation().x, hitResult.getLocation().y, hitResult.getLocation().z,
					SoundEvents.SLIME_SQUISH_SMALL, SoundSource.HOSTILE, 1.0F, 0.62F);
		}
		if (!this.level().isClientSide()) {
			// Removal happens on the server side only.
			this.discard();
		}
	}

	private static void poison(LivingEntity target) {
		// Gives Poison for 180 ticks at amplifier 1, which is level II, and Nausea for 100 ticks
		// at level I, each with visible particles and an icon.
		target.addEffect(new MobEffectInstance(MobEffects.POISON, 180, 1, false, true, true));
		target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0, false, true, true));
	}
}
