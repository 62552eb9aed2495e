/*
 * Runs a boss version of MoldswornSentinelEntity with much higher stats, a fixed sword, heavy
 * sounds and a green boss bar. On each server AI step it resets its speed and damage bases,
 * updates the bar's progress and name, and adds or removes nearby players from the bar. Players
 * within 50 blocks are added when they start tracking the boss and during a sweep every 10 ticks.
 * On death it clears the bar and records the defeat in RuinedCastleData at its block position
 * before the normal death handling runs.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.world.RuinedCastleData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class SentinelOverlordEntity extends MoldswornSentinelEntity {
	/**
	 * Shared by createAttributes and the periodic reset, so both use the same speed.
	 */
	private static final double MOVEMENT_SPEED = 0.30D;

	/**
	 * Progress, name and viewers are all updated from customServerAiStep and the tracking
	 * callbacks.
	 */
	private final ServerBossEvent bossEvent = new ServerBossEvent(getUUID(), Component.translatable("entity.ghostworks.sentinel_overlord"), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);

	public SentinelOverlordEntity(EntityType<? extends MoldswornSentinelEntity> type, Level level) {
		super(type, level);
		this.xpReward = 100;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return MoldswornSentinelEntity.createAttributes()
				.add(Attributes.MAX_HEALTH, 260.0D)
				.add(Attributes.ATTACK_DAMAGE, 12.0D)
				.add(Attributes.ARMOR, 13.0D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.86D)
				.add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
				.add(Attributes.FOLLOW_RANGE, 52.0D);
	}

	@Override
	protected boolean isSunSensitive() {
		return false;
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		// Every 20 ticks, if something has changed the base speed or base damage, they are put
		// back to 0.30 and 12.
		if (this.tickCount % 20 == 0) {
			AttributeInstance movementSpeed = this.getAttribute(Attributes.MOVEMENT_SPEED);
			if (movementSpeed != null && movementSpeed.getBaseValue() != MOVEMENT_SPEED) {
				movementSpeed.setBaseValue(MOVEMENT_SPEED);
			}
			AttributeInstance attackDamage = this.getAttribute(Attributes.ATTACK_DAMAGE);
			if (attackDamage != null && attackDamage.getBaseValue() != 12.0D) {
				attackDamage.setBaseValue(12.0D);
			}
		}
		// Shows health as a fraction of maximum health, clamped to 0–1. At 130 of 260 health the
		// bar stands at 0.5.
		this.bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
		// A custom name replaces the bar title. Removing the name later does not restore the
		// original title.
		if (this.getCustomName() != null) {
			this.bossEvent.setName(this.getCustomName());
		}
		// While angry, a heartbeat plays once every 45 ticks.
		if (this.isAngry() && this.tickCount % 45 == 0) {
			this.playSound(SoundEvents.WARDEN_HEARTBEAT, 1.35F, 0.68F);
		}
		if (this.tickCount % 10 == 0) {
			for (ServerPlayer player : level.players()) {
				// 2500 is 50 squared, so only living, non-spectating players within 50 blocks stay
				// on the bar, and all others are removed.
				if (player.isAlive() && !player.isSpectator() && this.distanceToSqr(player) <= 2500.0D) {
					this.bossEvent.addPlayer(player);
				} else {
					this.bossEvent.removePlayer(player);
				}
			}
		}
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		boolean hit = super.doHurtTarget(level, target);
		// The anvil clang plays only when the attack actually hits.
		if (hit) {
			this.playSound(SoundEvents.ANVIL_LAND, 0.85F, 0.62F + this.random.nextFloat() * 0.12F);
		}
		return hit;
	}

	@Override
	public void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
		ItemStack sword = Ghostworks.SENTINEL_SWORD.get().getDefaultInstance();
		this.setItemSlot(EquipmentSlot.MAINHAND, sword);
		// A drop chance of 0 means the sword is never dropped.
		this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
	}

	@Override
	protected SoundEvent getAlertSound() {
		return SoundEvents.WARDEN_ROAR;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return this.isAngry() ? SoundEvents.WITHER_AMBIENT : Ghostworks.SENTINEL_BREATHING.get();
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.WARDEN_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.WARDEN_DEATH;
	}

	@Override
	protected float getSoundVolume() {
		return 1.35F;
	}

	@Override
	public float getVoicePitch() {
		// The pitch varies randomly between 0.62 and 0.70.
		return 0.62F + this.random.nextFloat() * 0.08F;
	}

	@Override
	public void startSeenByPlayer(ServerPlayer player) {
		super.startSeenByPlayer(player);
		// Adds a nearby player as soon as tracking begins, without waiting for the next 10-tick
		// sweep.
		if (this.distanceToSqr(player) <= 2500.0D) {
			this.bossEvent.addPlayer(player);
		}
	}

	@Override
	public void stopSeenByPlayer(ServerPlayer player) {
		super.stopSeenByPlayer(player);
		this.bossEvent.removePlayer(player);
	}

	@Override
	public void die(DamageSource source) {
		// The bar is cleared and the defeat recorded before super.die runs, using the position
		// where the boss died.
		this.bossEvent.removeAllPlayers();
		if (this.level() instanceof ServerLevel serverLevel) {
			RuinedCastleData.get(serverLevel).markSentinelDefeated(serverLevel, this.blockPosition());
		}
		super.die(source);
	}
}
