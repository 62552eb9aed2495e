/*
 * Defines a small breedable animal whose behaviour splits on its registered entity type. The End
 * type eats chorus fruit, uses the End spawn check, portal particles and a chime. Other types eat
 * mushrooms and spawn on ordinary animal ground in low light. A synced sitting flag ties the
 * private RandomSitGoal to tick and hurtServer: the goal sets the flag and counts down, tick
 * freezes horizontal motion while it is set, and taking damage clears it so the goal ends.
 * Offspring take the type of the parent whose getBreedOffspring runs, so verdant and duscap lines
 * stay apart.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class DuscapMushlingEntity extends Animal {
    private static final Ingredient MUSHROOM_FOOD = Ingredient.of(Items.BROWN_MUSHROOM, Items.RED_MUSHROOM);
    /**
     * Chorus fruit only, used for the End variant's tempt goal; isFood additionally accepts
     * reverse chorus fruit for breeding.
     */
    private static final Ingredient END_FOOD = Ingredient.of(Items.CHORUS_FRUIT);

    /**
     * Synced so the sitting state set by the server-side goal is also visible on clients; it
     * starts false in defineSynchedData.
     */
    private static final EntityDataAccessor<Boolean> DATA_SITTING =
            SynchedEntityData.defineId(DuscapMushlingEntity.class, EntityDataSerializers.BOOLEAN);

    public DuscapMushlingEntity(EntityType<? extends DuscapMushlingEntity> type, Level level) {
        super(type, level);
        this.xpReward = 1;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 14.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_SITTING, false);
    }

    public boolean isSitting() {
        return this.entityData.get(DATA_SITTING);
    }

    private void setSitting(boolean sitting) {
        this.entityData.set(DATA_SITTING, sitting);
    }

    /**
     * Overworld-style placement check. Spawn eggs, commands and breeding skip every test. Natural
     * spawns need animal-spawnable ground below, a light level of at most 10 and air in both the
     * spawn block and the one above, giving a two-block gap.
     */
    public static boolean checkSpawnRules(
            EntityType<DuscapMushlingEntity> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE
                || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.BREEDING) {
            return true;
        }

        // The light read subtracts no sky darkening, so full daylight counts. Open ground at noon
        // with sky light 15 fails, while shade at 8 passes.
        return level.getBlockState(pos.below()).is(BlockTags.ANIMALS_SPAWNABLE_ON)
                && level.getRawBrightness(pos, 0) <= 10
                && level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir();
    }

    /**
     * End placement check. Structure spawns also pass unchecked. Otherwise the ground must be end
     * stone or one of three mod blocks, with the same two-block air gap and no light test.
     */
    public static boolean checkEndSpawnRules(
            EntityType<DuscapMushlingEntity> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE
                || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.BREEDING
                || reason == EntitySpawnReason.STRUCTURE) {
            return true;
        }

        BlockState ground = level.getBlockState(pos.below());
        return (ground.is(Blocks.END_STONE)
                || ground.is(Ghostworks.VOIDSOIL.get())
                || ground.is(Ghostworks.RESONANT_END_STONE.get())
                || ground.is(Ghostworks.HOLLOW_CHORUS_PLANKS.get()))
                && level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir();
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Lower numbers win, so panic (1) pre-empts tempting, breeding and sitting (4) when they
        // compete for movement.
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.35));
        // The tempt food is chosen once, at goal registration, from the entity type.
        this.goalSelector.addGoal(2, new TemptGoal(this, 1.08, isEndVariant() ? END_FOOD : MUSHROOM_FOOD, false));
        this.goalSelector.addGoal(3, new BreedGoal(this, 0.9));
        this.goalSelector.addGoal(4, new RandomSitGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.72));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 7.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();

        // Zeroes only horizontal velocity, so a sitting mushling still falls. Navigation is
        // stopped each tick so no path set earlier carries it off.
        if (isSitting()) {
            getNavigation().stop();
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(0.0, motion.y, 0.0);
        }

        // Particles are client-only: a 1-in-32 chance per tick for the End variant and 1-in-42
        // otherwise, spawned at three quarters of body height with a slow upward drift.
        if (level().isClientSide() && random.nextInt(isEndVariant() ? 32 : 42) == 0) {
            level().addParticle(
                    isEndVariant() ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.SPORE_BLOSSOM_AIR,
                    getRandomX(0.65),
                    getY() + getBbHeight() * 0.75,
                    getRandomZ(0.65),
                    0.0,
                    0.005,
                    0.0
            );
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Clearing the flag before damage ends the sit goal, whose canContinueToUse requires
        // isSitting. It also lifts the motion freeze in tick so panic can move the mob.
        setSitting(false);
        return super.hurtServer(level, source, damage);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return isEndVariant()
                ? stack.is(Items.CHORUS_FRUIT) || stack.is(Ghostworks.REVERSE_CHORUS_FRUIT.get())
                : MUSHROOM_FOOD.test(stack);
    }

    @Override
    public @Nullable DuscapMushlingEntity getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // End type breeds End mushlings, verdant breeds verdant, and every other type breeds
        // duscap; the partner's type is not consulted.
        var offspringType = isEndVariant()
                ? Ghostworks.END_MUSHLING.get()
                : getType() == Ghostworks.VERDANT_MUSHLING.get()
                    ? Ghostworks.VERDANT_MUSHLING.get()
                    : Ghostworks.DUSCAP_MUSHLING.get();
        // May yield null, as the return annotation allows.
        return offspringType.create(level, EntitySpawnReason.BREEDING);
    }

    /**
     * The End variant is decided only by registered type identity; verdant and duscap both count
     * as non-End.
     */
    public boolean isEndVariant() {
        return getType() == Ghostworks.END_MUSHLING.get();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return isEndVariant() ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.FROG_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SLIME_HURT_SMALL;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH_SMALL;
    }

    @Override
    protected float getSoundVolume() {
        return 0.42f;
    }

    /**
     * Occasionally makes an idle, grounded adult sit still for a while, driving the synced sitting
     * flag.
     */
    private static final class RandomSitGoal extends Goal {
        private final DuscapMushlingEntity mushling;
        private int sittingTicks;
        private int cooldown = 180;

        private RandomSitGoal(DuscapMushlingEntity mushling) {
            this.mushling = mushling;
            // MOVE and LOOK flags block lower-priority strolling and looking goals while sitting.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // The post-decrement runs on every canUse call, even when another condition fails.
            // From 180 it counts down, then keeps sinking below zero until the mob is grounded,
            // calm, adult, dry and idle.
            if (cooldown-- > 0 || !mushling.onGround() || mushling.isInLove() || mushling.isBaby() || mushling.isInWater()) {
                return false;
            }

            if (!mushling.getNavigation().isDone()) {
                return false;
            }

            // The cooldown resets to 220–579 whether or not the 1-in-4 roll succeeds, so on
            // average one window in four leads to sitting.
            cooldown = 220 + mushling.getRandom().nextInt(360);
            return mushling.getRandom().nextInt(4) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when the countdown reaches zero, when damage has cleared the flag, or once the
            // mob is in water.
            return sittingTicks > 0 && mushling.isSitting() && !mushling.isInWater();
        }

        @Override
        public void start() {
            // 100–280 calls of this goal's tick; nextInt(181) gives 0–180.
            sittingTicks = 100 + mushling.getRandom().nextInt(181);
            mushling.setSitting(true);
            mushling.getNavigation().stop();
        }

        @Override
        public void tick() {
            sittingTicks--;
            mushling.getNavigation().stop();
        }

        @Override
        public void stop() {
            // Clearing the flag here also releases the horizontal freeze applied in the entity's
            // tick.
            mushling.setSitting(false);
        }
    }
}
