// Stand-in for the game's type net.minecraft.world.entity.Mob: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import java.util.EnumMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A living entity with AI: goals registered on creation and ticked with the target selector in the server AI
 * step, a target, controls and navigation, spawn finishing, interaction, persistence and equipment drop chances.
 */
public class Mob extends LivingEntity {
    private static final float DEFAULT_DROP_CHANCE = 0.085F;

    protected final GoalSelector goalSelector;
    protected final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected MoveControl<?> moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;
    /** Ticks of AI since a player was last within the category's no-despawn distance. */
    private int noActionTime;
    private boolean noAi;
    private boolean canPickUpLoot;
    private boolean aggressive;
    private final EnumMap<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private BlockPos homePosition = BlockPos.ZERO;
    private int homeRadius = -1;

    protected Mob() {
        this(null, null);
    }

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl<>(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    /** Attributes of a mob: a living entity's plus follow range. */
    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /** Whether a mob may spawn here: the block below is not air. */
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return reason == EntitySpawnReason.SPAWNER || !level.getBlockState(pos.below()).isAir();
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl<?> getMoveControl() {
        return moveControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    /** The AI of one tick: target selector, goals, navigation, the mob's own step, then the controls. */
    @Override
    protected void serverAiStep() {
        noActionTime++;
        if (noAi) {
            return;
        }
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep((ServerLevel) level());
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    /** A mob with no AI does not move, not even falling. */
    @Override
    public boolean isEffectiveAi() {
        return super.isEffectiveAi() && !noAi;
    }

    // ---- target ----

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        double reach = getBbWidth() * 2.0F * getBbWidth() * 2.0F + entity.getBbWidth();
        return distanceToSqr(entity) <= Math.max(reach, 4.0);
    }

    // ---- spawning ----

    /** Finishes a newly spawned mob; the spawn group data passes through. */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData spawnGroupData) {
        return spawnGroupData;
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    /** Whether the mob's box is free of blocks at its position. */
    public boolean checkSpawnObstruction(LevelReader level) {
        BlockPos feet = blockPosition();
        return level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir();
    }

    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
        return true;
    }

    /** How many of the mob a natural spawn places at one spot. */
    public int getMaxSpawnClusterSize() {
        return 4;
    }

    // ---- interaction ----

    /** A player's use of the mob reaches {@link #mobInteract}. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean canBeLeashed() {
        return false;
    }

    // ---- persistence ----

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean requiresCustomPersistence() {
        return false;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    /**
     * A mob that may despawn (not persistence-required, no custom persistence) and that the nearest player is beyond its
     * category's despawn distance from leaves at once, if {@link #removeWhenFarAway} agrees; beyond the no-despawn distance,
     * after 600 ticks of AI, at a chance of 1 in 800 a tick; nearer, its count of ticks starts over.
     */
    @Override
    public void checkDespawn() {
        if (isPersistenceRequired() || requiresCustomPersistence()) {
            noActionTime = 0;
            return;
        }
        Player player = level().getNearestPlayer(this, -1.0);
        if (player == null || getType() == null) {
            return;
        }
        double distance = player.distanceToSqr(this);
        int far = getType().getCategory().getDespawnDistance();
        int near = getType().getCategory().getNoDespawnDistance();
        if (distance > far * far && removeWhenFarAway(distance)
                || noActionTime > 600 && distance > near * near && random.nextInt(800) == 0 && removeWhenFarAway(distance)) {
            discard();
        } else if (distance < near * near) {
            noActionTime = 0;
        }
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public boolean wantsToPickUp(ServerLevel level, ItemStack stack) {
        return canPickUpLoot;
    }

    // ---- home ----

    public BlockPos getHomePosition() {
        return homePosition;
    }

    public int getHomeRadius() {
        return homeRadius;
    }

    public boolean hasHome() {
        return homeRadius != -1;
    }

    public void setHomeTo(BlockPos pos, int radius) {
        this.homePosition = pos;
        this.homeRadius = radius;
    }

    public void clearHome() {
        this.homeRadius = -1;
    }

    public boolean isWithinHome(BlockPos pos) {
        return homeRadius == -1 || homePosition.distSqr(pos) < (double) (homeRadius * homeRadius);
    }

    // ---- drops and sounds ----

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public void setGuaranteedDrop(EquipmentSlot slot) {
        dropChances.put(slot, 2.0F);
    }

    /**
     * Equipment falls with its drop chance when a player hit the mob recently; a guaranteed drop always falls.
     * Subclasses that override this without calling it keep their equipment.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource source,
            boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = dropChances.getOrDefault(slot, DEFAULT_DROP_CHANCE);
            if (!stack.isEmpty() && (recentlyHit || chance > 1.0F) && random.nextFloat() < chance) {
                spawnAtLocation(level, stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected int getExperienceReward(ServerLevel level, Entity killer) {
        return xpReward;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    public void playAmbientSound() {
    }

    // ---- save and load ----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        output.putBoolean("NoAI", noAi);
        output.putBoolean("CanPickUpLoot", canPickUpLoot);
        if (hasHome()) {
            output.putInt("HomeRadius", homeRadius);
            output.putLong("HomePos", homePosition.asLong());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        noAi = input.getBooleanOr("NoAI", false);
        canPickUpLoot = input.getBooleanOr("CanPickUpLoot", false);
        homeRadius = input.getIntOr("HomeRadius", -1);
        homePosition = BlockPos.of(input.getLongOr("HomePos", BlockPos.ZERO.asLong()));
    }
}
