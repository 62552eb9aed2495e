/*
 * Mob shared by several cursed animal types; most behavior branches on getType(), with PANDA or
 * any other type falling to the final case. Server ticks count down a synced attack-animation
 * counter that the attack goal sets through beginAttackAnimation and clients read. A mob bound to
 * a gravebound home is discarded once it leaves a fixed box around that home. When a player kills
 * it, the death raises a per-player, per-home kill count and reports it to GraveboundEntity.
 * Successful melee hits roll a type-specific curse effect, and cows and pigs also knock the target
 * back.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.chicken.ChickenSoundVariant;
import net.minecraft.world.entity.animal.chicken.ChickenSoundVariants;
import net.minecraft.world.entity.animal.cow.CowSoundVariant;
import net.minecraft.world.entity.animal.cow.CowSoundVariants;
import net.minecraft.world.entity.animal.pig.PigSoundVariant;
import net.minecraft.world.entity.animal.pig.PigSoundVariants;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class CursedAnimalEntity extends PathfinderMob {
	public static final String HEMORRHAGE_PULSES_TAG = "GhostworksHemorrhagePulses";
	public static final String HEMORRHAGE_REFRESH_AT_TAG = "GhostworksHemorrhageRefreshAt";
	private static final String GRAVEBOUND_KILLS_PREFIX = "ghostworks:gravebound_creatures_slain_";
	/**
	 * Synced so clients see the same countdown for attack animation; only server code writes it.
	 */
	private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS = SynchedEntityData.defineId(CursedAnimalEntity.class, EntityDataSerializers.INT);
	private BlockPos graveboundHome;
	private boolean graveboundKillRecorded;

	public CursedAnimalEntity(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
		xpReward = 8;
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(2, new CursedAnimalAttackGoal(this));
		goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.78D));
		goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
		goalSelector.addGoal(8, new RandomLookAroundGoal(this));
		targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_ATTACK_TICKS, 0);
	}

	@Override
	public void tick() {
		// The countdown runs on the server only; clients receive the value through entity data
		// sync.
		super.tick();
		if (!level().isClientSide() && getAttackAnimationTicks() > 0)
			getEntityData().set(DATA_ATTACK_TICKS, getAttackAnimationTicks() - 1);
		if (level().isClientSide() && random.nextInt(28) == 0) level().addParticle(random.nextBoolean() ? ParticleTypes.MYCELIUM : ParticleTypes.SMOKE, getRandomX(0.6D), getRandomY(), getRandomZ(0.6D), 0.0D, 0.01D, 0.0D);
		// The box is not centered: x within 66, z from 72 below to 58 above home, y from 4 below
		// to 122 above.
		if (!level().isClientSide() && graveboundHome != null && (Math.abs(getX() - graveboundHome.getX()) > 66.0D || getZ() - graveboundHome.getZ() < -72.0D
				|| getZ() - graveboundHome.getZ() > 58.0D || getY() < graveboundHome.getY() - 4 || getY() > graveboundHome.getY() + 122))
			discard();
	}

	public void bindGravebound(BlockPos home) {
		// Stored immutable so later changes to a mutable BlockPos passed in cannot move the home.
		graveboundHome = home.immutable();
	}

	public boolean belongsToGravebound(BlockPos home) {
		return home.equals(graveboundHome);
	}

	/**
	 * Read from the player's persistent data, defaulting to 0 when no kill was recorded for this
	 * home.
	 */
	public static int graveboundKills(Player player, BlockPos home) {
		return player.getPersistentData().getIntOr(graveboundKillKey(home), 0);
	}

	private static String graveboundKillKey(BlockPos home) {
		// One key per home, built from the packed long of the position, so each home keeps a
		// separate count.
		return GRAVEBOUND_KILLS_PREFIX + home.asLong();
	}

	@Override
	public void die(DamageSource source) {
		// The flag keeps repeated die calls from counting twice. Only player kills of bound mobs
		// on a server count.
		if (!graveboundKillRecorded && graveboundHome != null && source.getEntity() instanceof Player player && level() instanceof ServerLevel server) {
			graveboundKillRecorded = true;
			// Capped at 999: a stored 999 stays 999 after another kill.
			int slain = Math.min(999, graveboundKills(player, graveboundHome) + 1);
			player.getPersistentData().putInt(graveboundKillKey(graveboundHome), slain);
			GraveboundEntity.creatureSlain(server, player, graveboundHome, blockPosition(), slain);
		}
		super.die(source);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		if (graveboundHome != null) output.store("GraveboundCaveHome", BlockPos.CODEC, graveboundHome);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// A missing entry leaves the mob unbound, so it neither counts kills nor leaves by
		// distance.
		graveboundHome = input.read("GraveboundCaveHome", BlockPos.CODEC).orElse(null);
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		boolean hit = super.doHurtTarget(level, target);
		if (hit && target instanceof LivingEntity living) applyAttackEffect(level, living);
		// Push scales with the horizontal offset and is not normalized: a target 2 blocks east of
		// a cow gets x push 2*0.65=1.3, a pig gives 0.76.
		if (hit && (getType() == Ghostworks.CURSED_COW.get() || getType() == Ghostworks.CURSED_PIG.get())) {
			double strength = getType() == Ghostworks.CURSED_COW.get() ? 0.65D : 0.38D;
			target.push((target.getX() - getX()) * strength, 0.16D, (target.getZ() - getZ()) * strength);
		}
		if (hit) playSound(attackSound(), 0.9F, 0.8F + random.nextFloat() * 0.25F);
		return hit;
	}

	private void applyAttackEffect(ServerLevel level, LivingEntity target) {
		float roll = random.nextFloat();
		float localDifficulty = level.getCurrentDifficultyAt(blockPosition()).getEffectiveDifficulty();
		// Effect length grows with local difficulty: 2.5 gives 160+55=215 ticks, and anything from
		// 5.455 up hits the 280 cap.
		int duration = Mth.clamp(160 + Math.round(localDifficulty * 22.0F), 160, 280);
		// One roll picks at most one curse. Chicken: 60% flesh rot, 25% bone fever, 15% nothing.
		// Cow: 40% hemorrhage, 25% death mark. Pig: 45% flesh rot, 30% hemorrhage.
		if (getType() == Ghostworks.CURSED_CHICKEN.get()) {
			if (roll < 0.60F) target.addEffect(new MobEffectInstance(Ghostworks.FLESH_ROT, duration, 0));
			else if (roll < 0.85F) target.addEffect(new MobEffectInstance(Ghostworks.BONE_FEVER, duration, 0));
		} else if (getType() == Ghostworks.CURSED_COW.get()) {
			if (roll < 0.40F) applyHemorrhage(target, duration);
			else if (roll < 0.65F) target.addEffect(new MobEffectInstance(Ghostworks.DEATH_MARK, duration, 0));
		} else if (getType() == Ghostworks.CURSED_PIG.get()) {
			if (roll < 0.45F) target.addEffect(new MobEffectInstance(Ghostworks.FLESH_ROT, duration, 0));
			else if (roll < 0.75F) applyHemorrhage(target, duration);
		} else {
			// Any other type: 35% bone fever, 30% death mark, and separately a 12% chance the
			// attacker itself gets PUTRID for 240 ticks.
			if (roll < 0.35F) target.addEffect(new MobEffectInstance(Ghostworks.BONE_FEVER, duration, 0));
			else if (roll < 0.65F) target.addEffect(new MobEffectInstance(Ghostworks.DEATH_MARK, duration, 0));
			if (random.nextFloat() < 0.12F) addEffect(new MobEffectInstance(Ghostworks.PUTRID, 240, 0));
		}
	}

	/**
	 * Besides the effect, writes a pulse count of 4 and a game time 20 ticks ahead under the
	 * public tag keys, so other code can drive the pulses.
	 */
	private static void applyHemorrhage(LivingEntity target, int duration) {
		target.addEffect(new MobEffectInstance(Ghostworks.HEMORRHAGE, duration, 0));
		target.getPersistentData().putInt(HEMORRHAGE_PULSES_TAG, 4);
		target.getPersistentData().putLong(HEMORRHAGE_REFRESH_AT_TAG, target.level().getGameTime() + 20L);
	}

	public int getAttackAnimationTicks() {
		return getEntityData().get(DATA_ATTACK_TICKS);
	}

	/**
	 * Starts the counter at the full length (wind-up plus 6), which tick then reduces by one per
	 * server tick until 0.
	 */
	public void beginAttackAnimation() {
		getEntityData().set(DATA_ATTACK_TICKS, getAttackAnimationTotalTicks());
	}

	public void cancelAttackAnimation() {
		getEntityData().set(DATA_ATTACK_TICKS, 0);
	}

	/**
	 * Wind-up per type: chicken 3, cow 8, pig 6, others 7, so totals are 9, 14, 12 and 13.
	 */
	public int getAttackWindupTicks() {
		if (getType() == Ghostworks.CURSED_CHICKEN.get()) return 3;
		if (getType() == Ghostworks.CURSED_COW.get()) return 8;
		if (getType() == Ghostworks.CURSED_PIG.get()) return 6;
		return 7;
	}

	public int getAttackAnimationTotalTicks() {
		return getAttackWindupTicks() + 6;
	}

	public int getAttackCooldownTicks() {
		if (getType() == Ghostworks.CURSED_CHICKEN.get()) return 11;
		if (getType() == Ghostworks.CURSED_COW.get()) return 22;
		if (getType() == Ghostworks.CURSED_PIG.get()) return 18;
		return 25;
	}

	public double getChaseSpeed() {
		if (getType() == Ghostworks.CURSED_CHICKEN.get()) return 1.28D;
		if (getType() == Ghostworks.CURSED_PANDA.get()) return 1.03D;
		return 1.12D;
	}

	/**
	 * Cows and pandas always spawn alone. Chickens use their own limit; every other type uses the
	 * pig limit. Both are capped by the shared limit, so a chicken limit of 5 with a shared 3
	 * gives 3.
	 */
	public int getMaxSpawnClusterSize() {
		if (getType() == Ghostworks.CURSED_COW.get() || getType() == Ghostworks.CURSED_PANDA.get()) return 1;
		int configured = getType() == Ghostworks.CURSED_CHICKEN.get() ? GhostworksConfig.CURSED_CHICKEN_MAX_GROUP.get() : GhostworksConfig.CURSED_PIG_MAX_GROUP.get();
		return Math.min(configured, GhostworksConfig.CURSED_ANIMAL_MAX_GROUP.get());
	}

	protected SoundEvent attackSound() {
		if (getType() == Ghostworks.CURSED_CHICKEN.get()) return SoundEvents.CHICKEN_SOUNDS.get(ChickenSoundVariants.SoundSet.CLASSIC).adultSounds().hurtSound().value();
		if (getType() == Ghostworks.CURSED_COW.get()) return SoundEvents.COW_SOUNDS.get(CowSoundVariants.SoundSet.CLASSIC).hurtSound().value();
		if (getType() == Ghostworks.CURSED_PIG.get()) return SoundEvents.PIG_SOUNDS.get(PigSoundVariants.SoundSet.CLASSIC).adultSounds().hurtSound().value();
		return SoundEvents.PANDA_BITE;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		if (getType() == Ghostworks.CURSED_CHICKEN.get()) return SoundEvents.CHICKEN_SOUNDS.get(ChickenSoundVariants.SoundSet.CLASSIC).adultSounds().ambientSound().value();
		if (getType() == Ghostworks.CURSED_COW.get()) return SoundEvents.COW_SOUNDS.get(CowSoundVariants.SoundSet.CLASSIC).ambientSound().value();
		if (getType() == Ghostworks.CURSED_PIG.get()) return SoundEvents.PIG_SOUNDS.get(PigSoundVariants.SoundSet.CLASSIC).adultSounds().ambientSound().value();
		return SoundEvents.PANDA_AMBIENT;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return attackSound();
	}

	@Override
	protected SoundEvent getDeathSound() {
		if (getType() == Ghostworks.CURSED_CHICKEN.get()) return SoundEvents.CHICKEN_SOUNDS.get(ChickenSoundVariants.SoundSet.CLASSIC).adultSounds().deathSound().value();
		if (getType() == Ghostworks.CURSED_COW.get()) return SoundEvents.COW_SOUNDS.get(CowSoundVariants.SoundSet.CLASSIC).deathSound().value();
		if (getType() == Ghostworks.CURSED_PIG.get()) return SoundEvents.PIG_SOUNDS.get(PigSoundVariants.SoundSet.CLASSIC).adultSounds().deathSound().value();
		return SoundEvents.PANDA_DEATH;
	}
}
