/*
 * Runs a non-despawning elder that, when a player uses the main hand on it, tells that player a
 * fixed sequence of stories and then falls into canned replies. Each player's place in the
 * sequence lives in the player's persistent data under a key built from this elder's UUID, so
 * every elder keeps separate progress for every player. The story list is generated lazily by
 * ensureStories, written out by addAdditionalSaveData and restored by readAdditionalSaveData, so
 * the sequence stays the same across reloads. Some stories also unlock guide discovery flags, and
 * a synced talking counter is set on each interaction and counted down on the server.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.item.GhostworksGuideItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class OldVillagerEntity extends PathfinderMob {
	/**
	 * Upper bound used only when loading story ids. Generated ids come from 1–24 for the later
	 * slots and 25–30 for the opening slot, so 30 covers both ranges.
	 */
	private static final int STORY_POOL_SIZE = 30;

	/**
	 * Set to 70 on each interaction and decremented once per server tick until it reaches 0.
	 * Clients read the synced value through getTalkingTicks.
	 */
	private static final EntityDataAccessor<Integer> DATA_TALKING_TICKS = SynchedEntityData.defineId(OldVillagerEntity.class, EntityDataSerializers.INT);

	/**
	 * Holds up to five story ids. storyCount is 0 until stories are generated and then lies
	 * between 3 and 5.
	 */
	private final int[] storyIds = new int[5];
	private int storyCount;

	public OldVillagerEntity(EntityType<? extends OldVillagerEntity> type, Level level) {
		super(type, level);
		this.xpReward = 0;
		// Together with removeWhenFarAway returning false, this keeps the elder from despawning.
		this.setPersistenceRequired();
	}

	public static AttributeSupplier.Builder createAttributes() {
		return PathfinderMob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 20.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.24D)
				.add(Attributes.FOLLOW_RANGE, 20.0D);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_TALKING_TICKS, 0);
	}

	public int getTalkingTicks() {
		return this.entityData.get(DATA_TALKING_TICKS);
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new PanicGoal(this, 1.25D));
		this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Monster.class, 9.0F, 0.8D, 1.15D));
		this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.72D));
		this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.62D));
		this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
	}

	@Override
	public void tick() {
		super.tick();
		if (!this.level().isClientSide()) {
			int talkingTicks = this.getTalkingTicks();
			if (talkingTicks > 0) {
				// Only the server writes the counter, and the synced data carries each new value
				// to clients. It never drops below 0.
				this.entityData.set(DATA_TALKING_TICKS, talkingTicks - 1);
			}
		}
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		if (hand != InteractionHand.MAIN_HAND) {
			// Returning PASS for the off hand means the story logic runs once per click rather
			// than once for each hand.
			return InteractionResult.PASS;
		}
		if (this.level().isClientSide()) {
			// The client only reports success, and every change to progress or data happens in the
			// server branch below.
			return InteractionResult.SUCCESS;
		}

		// Stories must exist before storyIds is indexed by the player's progress.
		this.ensureStories();
		this.getNavigation().stop();
		this.getLookControl().setLookAt(player, 30.0F, 30.0F);
		this.entityData.set(DATA_TALKING_TICKS, 70);

		String progressKey = "ghostworks:elder_" + this.getUUID();
		int progress = player.getPersistentData().getIntOr(progressKey, 0);
		int revealedStory = -1;
		boolean irritated = false;
		String translationKey;
		// Progress selects the reply. With storyCount 4, values 0–3 give the four stories, 4 gives
		// snappy.1, 5 gives snappy.2, 6 gives forgot, and 7 or higher gives a ramble.
		if (progress < this.storyCount) {
			revealedStory = this.storyIds[progress];
			translationKey = "message.ghostworks.old_villager.story." + revealedStory;
			progress++;
		} else if (progress == this.storyCount) {
			translationKey = "message.ghostworks.old_villager.snappy.1";
			progress++;
			irritated = true;
		} else if (progress == this.storyCount + 1) {
			translationKey = "message.ghostworks.old_villager.snappy.2";
			progress++;
			irritated = true;
		} else if (progress == this.storyCount + 2) {
			translationKey = "message.ghostworks.old_villager.forgot";
			progress++;
		} else {
			// In the ramble state progress does not change, so later clicks keep drawing one of
			// eight random ramble keys.
			translationKey = "message.ghostworks.old_villager.ramble." + (1 + this.random.nextInt(8));
		}

		// Capping at storyCount + 3 makes the ramble state the last stored value, so the number
		// stops growing after the forgot line.
		player.getPersistentData().putInt(progressKey, Math.min(progress, this.storyCount + 3));
		// For replies that are not stories, revealedStory stays -1, falls to the default case and
		// unlocks nothing.
		unlockGuideEntry(player, revealedStory);
		player.sendSystemMessage(Component.translatable("message.ghostworks.old_villager.name")
				.withStyle(ChatFormatting.GOLD)
				.append(Component.literal(" "))
				.append(Component.translatable(translationKey).withStyle(ChatFormatting.GRAY)));
		// Irritated replies play a low "no" sound at pitch 0.72. Other replies play "yes" at a
		// pitch between 0.82 and 0.94.
		this.playSound(irritated ? SoundEvents.VILLAGER_NO : SoundEvents.VILLAGER_YES, 0.72F, irritated ? 0.72F : 0.82F + this.random.nextFloat() * 0.12F);
		return InteractionResult.SUCCESS_SERVER;
	}

	/**
	 * Maps a story id to a single discovery flag passed to GhostworksGuideItem.discover. Several
	 * stories share a flag, and ids with no case, including the opening ids 25–30, yield 0 and
	 * skip the call.
	 */
	private static void unlockGuideEntry(Player player, int storyId) {
		// Guide discovery bit flags unlocked by the given story
		int discovery = switch (storyId) {
			case 4, 5, 6, 14 -> 64;
			case 7 -> 4096;
			case 8 -> 16384;
			case 9 -> 32768;
			case 10 -> 8192;
			case 11 -> 65536;
			case 12 -> 131072;
			case 1, 2 -> 262144;
			case 18, 19, 20, 21 -> 128;
			case 23, 24 -> 2048;
			default -> 0;
		};
		if (discovery != 0) {
			GhostworksGuideItem.discover(player, discovery);
		}
	}

	private void ensureStories() {
		// A nonzero count means stories were already generated or loaded, so they are never
		// regenerated.
		if (this.storyCount > 0) {
			return;
		}

		List<Integer> candidates = new ArrayList<>(24);
		for (int id = 1; id <= 24; id++) {
			candidates.add(id);
		}
		// The shuffle is seeded from the entity's random, so slots 1 and later get distinct ids
		// from 1–24 with no repeats.
		Collections.shuffle(candidates, new Random(this.random.nextLong()));
		this.storyCount = 3 + this.random.nextInt(3);
		// Slot 0 always holds an opening story from 25–30. With storyCount 4, for example, slots
		// 1–3 take the first three shuffled ids.
		this.storyIds[0] = 25 + this.random.nextInt(6);
		for (int index = 1; index < this.storyCount; index++) {
			this.storyIds[index] = candidates.get(index - 1);
		}
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return SoundEvents.VILLAGER_AMBIENT;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.VILLAGER_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.VILLAGER_DEATH;
	}

	@Override
	public boolean removeWhenFarAway(double distanceSquared) {
		return false;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// Generating before writing means an elder nobody has talked to still saves a fixed list,
		// so its sequence does not change after a reload.
		this.ensureStories();
		output.putInt("StoryCount", this.storyCount);
		for (int index = 0; index < this.storyCount; index++) {
			output.putInt("Story" + index, this.storyIds[index]);
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// The count is clamped to the array length of 5. A missing count reads as 0, so a new list
		// is generated on the next interaction.
		this.storyCount = Math.clamp(input.getIntOr("StoryCount", 0), 0, this.storyIds.length);
		for (int index = 0; index < this.storyCount; index++) {
			// Each id is clamped into 1–30. A missing id defaults to index + 1.
			this.storyIds[index] = Math.clamp(input.getIntOr("Story" + index, index + 1), 1, STORY_POOL_SIZE);
		}
		this.setPersistenceRequired();
	}
}
