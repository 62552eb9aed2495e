/*
 * A passive animal that eats dropped items and turns some of them into new drops. startEating
 * starts a synced countdown of EATING_DURATION ticks, and tick counts it down on the server. On
 * the tick where it reads 1, one item is taken from the target stack and passed to digestMeal.
 * Cursed swords, bread and carrots can become special outputs; every other meal lowers
 * mealsUntilIron, and at zero iron ore is dropped and a new count is rolled. Ejected outputs carry
 * PROTECTED_ITEM_MARKER, which isEdibleDrop rejects. The excited flag is recomputed on the server
 * from nearby players, and the iron counter is saved with the entity.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.ai.GobblingFindItemGoal;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class GobblingEntity extends Animal {
    /**
     * Entity tag put on every drop from ejectOutput; isEdibleDrop refuses tagged items, so neither
     * startEating nor the swallow step will take them.
     */
    public static final String PROTECTED_ITEM_MARKER = "ghostworks:gobbling_protected";
    public static final int EATING_DURATION = 20;

    /**
     * Set by startEating and lowered once per server tick; clients get the value through the sync
     * and read it with getEatingTicks.
     */
    private static final EntityDataAccessor<Integer> DATA_EATING_TICKS = SynchedEntityData.defineId(GobblingEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_EXCITED = SynchedEntityData.defineId(GobblingEntity.class, EntityDataSerializers.BOOLEAN);

    private static final int MIN_MEALS_PER_IRON = 4;
    private static final int MAX_MEALS_PER_IRON = 9;
    public static final float GOLDEN_CARROT_CHANCE = 0.05F;

    private @Nullable ItemEntity eatingTarget;
    private boolean swallowedTarget;
    /**
     * Meals left before the next iron ore; after a load it is clamped to 1..MAX_MEALS_PER_IRON.
     */
    private int mealsUntilIron;

    public GobblingEntity(EntityType<? extends GobblingEntity> type, Level level) {
        super(type, level);
        this.xpReward = 1;
        // Rolled here so a newly spawned entity has a count; readAdditionalSaveData replaces it
        // when the entity is loaded.
        this.mealsUntilIron = nextIronMealCount();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_EATING_TICKS, 0);
        entityData.define(DATA_EXCITED, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.3));
        this.goalSelector.addGoal(2, new GobblingFindItemGoal(this));
        this.goalSelector.addGoal(3, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Runs only on the server, every fifth tick: excited is true when any non-spectator player
        // within the bounding box grown by 8 blocks holds something in either hand.
        if (!this.level().isClientSide() && this.tickCount % 5 == 0) {
            boolean excited = !this.level()
                    .getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(8.0), player -> !player.isSpectator()
                            && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty()))
                    .isEmpty();
            this.entityData.set(DATA_EXCITED, excited);
        }

        int eatingTicks = this.getEatingTicks();
        if (eatingTicks <= 0) {
            return;
        }

        // Navigation is stopped on every eating tick, so the entity stays still for the whole
        // countdown.
        this.getNavigation().stop();

        // The swallow happens once, on the last counted tick (value 1); swallowedTarget is reset
        // only by startEating, so each eating run swallows at most one item.
        if (!this.level().isClientSide() && eatingTicks == 1 && !this.swallowedTarget) {
            this.swallowedTarget = true;
            // The target is checked again because it may have been picked up, emptied or moved
            // during the countdown; 2.25 is a squared distance, so the item must be within 1.5
            // blocks.
            if (isEdibleDrop(this.eatingTarget) && this.distanceToSqr(this.eatingTarget) <= 2.25) {
                ItemStack groundStack = this.eatingTarget.getItem();
                // One item is split off as the meal and the ground stack loses one, e.g. a stack
                // of 3 bread leaves 2 on the ground and digests 1 bread.
                ItemStack swallowedMeal = groundStack.copyWithCount(1);
                groundStack.shrink(1);
                if (groundStack.isEmpty()) {
                    this.eatingTarget.discard();
                }
                this.playSound(Ghostworks.GOBBLING_EAT.get(), 0.9F, 1.05F + this.random.nextFloat() * 0.2F);
                digestMeal((ServerLevel) this.level(), swallowedMeal);
            }
        }

        // Only the server lowers the counter; at 1 it becomes 0, isEating turns false and the
        // target reference is dropped.
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_EATING_TICKS, eatingTicks - 1);
            if (eatingTicks == 1) {
                this.eatingTarget = null;
            }
        }
    }

    public void startEating(ItemEntity target) {
        if (this.isEating() || !isEdibleDrop(target)) {
            return;
        }
        this.eatingTarget = target;
        this.swallowedTarget = false;
        this.getNavigation().stop();
        this.entityData.set(DATA_EATING_TICKS, EATING_DURATION);
    }

    public boolean isEating() {
        return this.getEatingTicks() > 0;
    }

    public int getEatingTicks() {
        return this.entityData.get(DATA_EATING_TICKS);
    }

    public boolean isExcited() {
        return this.entityData.get(DATA_EXCITED);
    }

    public int getMealsUntilIron() {
        return this.mealsUntilIron;
    }

    /**
     * The carrot roll is drawn for every meal, even when it is not used. The three special meals
     * never change the iron counter, and a carrot that misses the roll yields nothing. Example:
     * counter at 1, an apple is eaten, the counter drops to 0, iron ore is ejected and a new count
     * of 4 to 9 is rolled.
     */
    private void digestMeal(ServerLevel level, ItemStack meal) {
        ItemStack specialOutput = specialOutputFor(meal, this.random.nextFloat());
        if (meal.is(Ghostworks.CURSED_SWORD.get()) || meal.is(Items.BREAD) || meal.is(Items.CARROT)) {
            if (!specialOutput.isEmpty()) {
                ejectOutput(level, specialOutput);
            }
            return;
        }

        this.mealsUntilIron--;
        if (this.mealsUntilIron > 0) {
            return;
        }

        this.mealsUntilIron = nextIronMealCount();
        ejectOutput(level, new ItemStack(Items.IRON_ORE));
    }

    /**
     * Static and side-effect free, with the roll passed in; digestMeal passes nextFloat in [0, 1),
     * so a carrot gives a golden carrot about 5% of the time. A cursed sword yields a copy of the
     * meal converted to the dungbane item with count 1.
     */
    public static ItemStack specialOutputFor(ItemStack meal, float carrotRoll) {
        if (meal.is(Ghostworks.CURSED_SWORD.get())) {
            return meal.transmuteCopy(Ghostworks.DUNGBANE.get(), 1);
        }
        if (meal.is(Items.BREAD)) {
            return new ItemStack(Ghostworks.DUNG_BREAD.get());
        }
        if (meal.is(Items.CARROT) && carrotRoll < GOLDEN_CARROT_CHANCE) {
            return new ItemStack(Items.GOLDEN_CARROT);
        }
        return ItemStack.EMPTY;
    }

    /**
     * spawnAtLocation can return null; the sound and particles still play. A spawned drop is
     * tagged, can't be picked up for 80 ticks, and is tossed up and backwards, opposite to the
     * look direction.
     */
    private void ejectOutput(ServerLevel level, ItemStack output) {
        ItemEntity drop = this.spawnAtLocation(level, output);
        if (drop != null) {
            Vec3 look = this.getLookAngle();
            drop.addTag(PROTECTED_ITEM_MARKER);
            drop.setPickUpDelay(80);
            drop.setDeltaMovement(-look.x * 0.18, 0.18, -look.z * 0.18);
        }
        this.playSound(SoundEvents.CHICKEN_EGG, 0.8F, 1.3F);
        level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.2, this.getZ(), 4, 0.18, 0.1, 0.18, 0.01);
    }

    private int nextIronMealCount() {
        // nextInt(9 - 4 + 1) is nextInt(6), giving 0..5, so the result lies in 4..9 inclusive.
        return MIN_MEALS_PER_IRON + this.random.nextInt(MAX_MEALS_PER_IRON - MIN_MEALS_PER_IRON + 1);
    }

    /**
     * A drop is edible only if it exists, is alive, is not empty, has no pickup delay, is not in
     * GOBBLING_IMMUNE_ITEMS and does not carry the protection tag.
     */
    public static boolean isEdibleDrop(@Nullable ItemEntity item) {
        return item != null
                && item.isAlive()
                && !item.getItem().isEmpty()
                && !item.hasPickUpDelay()
                && !item.getItem().is(Ghostworks.GOBBLING_IMMUNE_ITEMS)
                && !item.entityTags().contains(PROTECTED_ITEM_MARKER);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Any stack with a consumable component counts as breeding food, not just a fixed list of
        // items.
        return stack.has(DataComponents.CONSUMABLE);
    }

    @Override
    protected void playEatingSound() {
        this.playSound(Ghostworks.GOBBLING_EAT.get(), 0.7F, 1.15F);
    }

    @Override
    public @Nullable GobblingEntity getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return Ghostworks.GOBBLING.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return Ghostworks.GOBBLING_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return Ghostworks.GOBBLING_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Ghostworks.GOBBLING_DEATH.get();
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Always returns false, so the entity never deals melee damage.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("MealsUntilIronOre", this.mealsUntilIron);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Older saves stored the counter under a different key; use it as the fallback
        int legacy = input.getIntOr("MealsUntilIronNugget", nextIronMealCount());
        // The new key wins when present; otherwise the legacy value is used, or a fresh roll when
        // neither key exists. The clamp makes a saved 0 or a negative value give ore on the next
        // counted meal, and turns a saved 15 into 9.
        int saved = input.getIntOr("MealsUntilIronOre", legacy);
        this.mealsUntilIron = Math.clamp(saved, 1, MAX_MEALS_PER_IRON);
    }
}
