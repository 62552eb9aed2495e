/*
 * Implements a passive mob that, on each main-hand interaction, sends the player one line from a
 * scripted sequence and plays a villager sound. The mob draws a short list of story ids once and
 * saves it. Each player's place in that list is kept in the player's own persistent data, under a
 * key built from this mob's UUID, so every player hears the sequence separately. After the stories
 * come two complaints and a "forgot" line, then random stories or rambles with no end. A synced
 * talking timer is set on each interaction and counted down on the server.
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

/** Passive storyteller who tells one memory per interaction, then complains, forgets and rambles. */
public final class OldVillagerEntity extends PathfinderMob {
    /**
     * Story ids run from 1 to 40; ids 25 to 30 are kept for the first story.
     */
    private static final int STORY_POOL_SIZE = 40;

    /**
     * Synced so clients can read the talking state; only the server writes it.
     */
    private static final EntityDataAccessor<Integer> DATA_TALKING_TICKS =
        SynchedEntityData.defineId(OldVillagerEntity.class, EntityDataSerializers.INT);

    /**
     * Holds up to five story ids; a storyCount of 0 means the list has not been drawn yet.
     */
    private final int[] storyIds = new int[5];
    private int storyCount;

    public OldVillagerEntity(EntityType<? extends OldVillagerEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        // Together with removeWhenFarAway returning false, this keeps the mob from despawning.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.24D)
            .add(Attributes.FOLLOW_RANGE, 20.0D);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TALKING_TICKS, 0);
    }

    public int getTalkingTicks() { return entityData.get(DATA_TALKING_TICKS); }

    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Lower numbers take priority: floating first, then panicking at 1.25 speed after damage,
        // then fleeing monsters within 9 blocks, and only then wandering and looking around.
        goalSelector.addGoal(1, new PanicGoal(this, 1.25D));
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Monster.class, 9.0F, 0.8D, 1.15D));
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.72D));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.62D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            int timer = getTalkingTicks();
            if (timer > 0) entityData.set(DATA_TALKING_TICKS, timer - 1);
        }
    }

    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The off-hand call is passed so one click is handled once. The client only reports
        // success and leaves all state changes to the server.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (level().isClientSide()) return InteractionResult.SUCCESS;

        ensureStories();
        getNavigation().stop();
        getLookControl().setLookAt(player, 30.0F, 30.0F);
        entityData.set(DATA_TALKING_TICKS, 70);

        String key = "ghostworks:elder_" + getUUID();
        // Each player's place starts at 0. With storyCount 4, indices 0 to 3 give stories, 4 and 5
        // the two complaints, 6 the forgot line, and 7 or more the random branch.
        int index = player.getPersistentData().getIntOr(key, 0);
        String message;
        boolean complaint = false;
        int statementId = -1;
        if (index < storyCount) {
            statementId = storyIds[index];
            message = "message.ghostworks.old_villager.story." + statementId;
        } else if (index == storyCount) {
            message = "message.ghostworks.old_villager.snappy.1";
            complaint = true;
        } else if (index == storyCount + 1) {
            message = "message.ghostworks.old_villager.snappy.2";
            complaint = true;
        } else if (index == storyCount + 2) {
            message = "message.ghostworks.old_villager.forgot";
        } else {
            int variant = random.nextInt(4);
            if (variant == 0) {
                statementId = random.nextBoolean()
                    ? 31 + Math.floorMod(getUUID().hashCode(), 6)
                    : 37 + Math.floorMod(getUUID().hashCode(), 4);
                message = "message.ghostworks.old_villager.story." + statementId;
            } else {
                message = "message.ghostworks.old_villager.ramble." + (1 + random.nextInt(8));
            }
        }
        // The cap at storyCount + 3 stops the stored index from growing once the random branch is
        // reached.
        player.getPersistentData().putInt(key, Math.min(index + 1, storyCount + 3));
        // statementId stays -1 for complaint, forgot and ramble lines, and -1 unlocks nothing.
        unlockGuideEntry(player, statementId);
        player.sendSystemMessage(
            Component.translatable("message.ghostworks.old_villager.name")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal(" "))
                .append(Component.translatable(message).withStyle(ChatFormatting.GRAY))
        );
        // Complaints play at a fixed low pitch of 0.72; all other lines vary between 0.82 and
        // 0.94.
        playSound(complaint ? SoundEvents.VILLAGER_NO : SoundEvents.VILLAGER_YES, 0.72F,
            complaint ? 0.72F : 0.82F + random.nextFloat() * 0.12F);
        return InteractionResult.SUCCESS_SERVER;
    }

    private static void unlockGuideEntry(Player player, int statementId) {
        // Maps a story id to a value for the guide's discover call, and several ids share a value.
        // Any id not listed, 37 to 40 among them, gives 0, and then nothing is sent.
        int discovery = switch (statementId) {
            case 1, 2 -> 262144;
            case 4, 5, 6, 14 -> 64;
            case 7 -> 4096;
            case 8 -> 16384;
            case 9 -> 32768;
            case 10 -> 8192;
            case 11 -> 65536;
            case 12 -> 131072;
            case 18, 19, 20, 21 -> 128;
            case 23, 24 -> 2048;
            case 31, 32, 33, 34, 35, 36 -> 1048576;
            default -> 0;
        };
        if (discovery != 0) GhostworksGuideItem.discover(player, discovery);
    }

    private void ensureStories() {
        // Draws nothing while storyCount is nonzero. A load that restores a count of 0 leaves the
        // list to be drawn here again.
        if (storyCount > 0) return;
        // The first story is always one of 25-30; the rest come shuffled from the other ids.
        List<Integer> ids = new ArrayList<>(STORY_POOL_SIZE - 10);
        // The pool holds the 34 ids outside 25 to 30, so the later stories never repeat the first
        // one or each other.
        for (int i = 1; i <= STORY_POOL_SIZE; i++) if (i < 25 || i > 30) ids.add(i);
        Collections.shuffle(ids, new Random(random.nextLong()));
        // Picks 3 to 5 stories, which fits the five slots of storyIds.
        storyCount = 3 + random.nextInt(3);
        storyIds[0] = 25 + random.nextInt(6);
        for (int i = 1; i < storyCount; i++) storyIds[i] = ids.get(i - 1);
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.VILLAGER_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.VILLAGER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.VILLAGER_DEATH; }
    @Override public boolean removeWhenFarAway(double distance) { return false; }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Draws the list before saving, so even a mob nobody has talked to saves a fixed list.
        ensureStories();
        output.putInt("StoryCount", storyCount);
        for (int i = 0; i < storyCount; i++) output.putInt("Story" + i, storyIds[i]);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Clamping keeps a missing or bad count within 0 to 5 and each id within 1 to 40. A
        // missing id falls back to its slot number plus one.
        storyCount = Math.clamp(input.getIntOr("StoryCount", 0), 0, storyIds.length);
        for (int i = 0; i < storyCount; i++) storyIds[i] = Math.clamp(input.getIntOr("Story" + i, i + 1), 1, STORY_POOL_SIZE);
        this.setPersistenceRequired();
    }
}
