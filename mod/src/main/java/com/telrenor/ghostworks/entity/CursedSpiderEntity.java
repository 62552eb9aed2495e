/*
 * Runs a spider mob whose variant comes from its registered entity type path, and which can lose
 * its head as an item, get it back, and fight other spiders over it. Each server tick first copies
 * the headless and sitting flags from persistent data into synced entity data. It then runs, in
 * order: the one-time spawn effects, the variant ability and stalking, the half-health head drop,
 * the headless fleeing, head-seeking and duelling, the pet-owner logic, and the ambient particles
 * and sounds. A sitting pet skips everything except the ambient effects. Handing a headless spider
 * its own head makes the giver its owner, stored as UUID text in persistent data, and that owner
 * can then toggle sitting by interacting with it. Losing the head again, or regaining it from the
 * ground or a duel, clears the ownership.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedTrapBlockEntity;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public class CursedSpiderEntity extends Spider {
    /**
     * Used both to build an elite's custom name in markElite and to recognise elites in
     * isEliteSpider, so any spider whose custom name starts with this prefix counts as elite even
     * without the tag.
     */
    private static final String ELITE_NAME_PREFIX = "Dread ";
    private static final String ELITE_TAG = "GhostworksEliteSpider";
    /**
     * Persistent copy of the headless state. syncHeadlessFromPersistentData copies it into
     * DATA_HEADLESS on every server tick, so this copy is the one that wins when the two differ.
     */
    private static final String HEAD_DROPPED_TAG = "GhostworksSpiderHeadDropped";
    /**
     * Set only when a player hands a headless spider its head. Together with a head on the body,
     * this flag is what makes the spider a pet.
     */
    private static final String PLAYER_GIVEN_HEAD_TAG = "GhostworksPlayerGivenHead";
    /**
     * Owner UUID kept as text. isOwnedBy compares it as a string, and getOwnerPlayer parses it and
     * deletes it when it does not parse.
     */
    private static final String OWNER_UUID_TAG = "GhostworksSpiderOwner";
    private static final String SITTING_TAG = "GhostworksSpiderSitting";
    /**
     * Synced to clients, so client-side callers of isHeadless and shouldShowCursedHead see the
     * server's state. setHeadless always writes it together with HEAD_DROPPED_TAG.
     */
    private static final EntityDataAccessor<Boolean> DATA_HEADLESS =
            SynchedEntityData.defineId(CursedSpiderEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced sitting state. syncSittingFromPersistentData and readAdditionalSaveData force it to
     * false for any spider that is not a player-owned pet.
     */
    private static final EntityDataAccessor<Boolean> DATA_SITTING =
            SynchedEntityData.defineId(CursedSpiderEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Codes returned by getVariant from the entity type path. CINDER is also the fallback for any
     * path that getVariant does not list.
     */
    private static final int VARIANT_CINDER = 0;
    private static final int VARIANT_EBON = 1;
    private static final int VARIANT_VESPER = 2;
    private static final int VARIANT_NOCTHAR = 3;
    private static final int VARIANT_MAW = 4;
    private static final int VARIANT_GRAVEBOW = 5;
    /**
     * In blocks. It is compared against squared distance, so the real test is 16 * 16 = 256.
     */
    private static final int VARIANT_ABILITY_RANGE = 16;
    /**
     * Ticks between variant abilities for a normal spider; elites use 26 fewer, which is 62.
     */
    private static final int VARIANT_ABILITY_COOLDOWN = 88;
    /**
     * Ambient particles appear on one tick in three, with the phase taken from the entity id.
     */
    private static final int MELT_PARTICLE_INTERVAL = 3;
    /**
     * Ticks a headless spider waits after a duel before it can start another. A search that finds
     * no rival waits only 25.
     */
    private static final int HEAD_DUEL_COOLDOWN = 80;
    /**
     * These ranges inflate the bounding box on every side, so the searches reach slightly further
     * along diagonals than along the axes.
     */
    private static final double HEAD_DUEL_RANGE = 4.5D;
    private static final double HEAD_ITEM_SEARCH_RANGE = 8.0D;
    /**
     * Compared squared: a head within 2.1025 squared distance counts as reached.
     */
    private static final double HEAD_ITEM_PICKUP_RANGE = 1.45D;
    /**
     * Follow band: beyond 7 blocks the pet walks to its owner, inside 3 blocks it stops, and in
     * between its path is left as it is.
     */
    private static final double OWNER_FOLLOW_START_DISTANCE = 7.0D;
    private static final double OWNER_FOLLOW_STOP_DISTANCE = 3.0D;

    /**
     * Tick counters. Each is decremented by the method that uses it, once per call, and is reset
     * when that method acts.
     */
    private int variantAbilityCooldown;
    private int stalkCooldown;
    private int meltSoundCooldown;
    private int headDuelCooldown;
    private int headPickupCooldown;
    private int ownerAssistCooldown;
    /**
     * Kept only in memory and never written to the save, so a spider loaded from disk starts with
     * false again.
     */
    private boolean spawnEntrancePlayed;

    public CursedSpiderEntity(EntityType<? extends Spider> type, Level level) {
        super(type, level);
        this.xpReward = 12;
        // Random starting delays: 35 to 89 ticks here, then 55 to 119 for stalking, 35 to 89 for
        // the melt sound, 30 to 89 for duels, 8 to 25 for head pickup and 20 to 49 for owner
        // assist.
        this.variantAbilityCooldown = 35 + this.getRandom().nextInt(55);
        this.stalkCooldown = 55 + this.getRandom().nextInt(65);
        this.meltSoundCooldown = 35 + this.getRandom().nextInt(55);
        this.headDuelCooldown = 30 + this.getRandom().nextInt(60);
        this.headPickupCooldown = 8 + this.getRandom().nextInt(18);
        this.ownerAssistCooldown = 20 + this.getRandom().nextInt(30);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base stats for a normal spider. markElite later overwrites three of these base values on
        // an existing instance.
        return Spider.createAttributes()
                .add(Attributes.MAX_HEALTH, 32.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.25D);
    }

    public String getBodyTextureName() {
        // The variants with no class of their own (Cinderfang, Vesper, Maw) go by their entity type's name.
        return BuiltInRegistries.ENTITY_TYPE.getKey(this.getType()).getPath();
    }

    public Item getHeadItem() {
        // The item id is the type path plus "_head"; for example, "ebon_rotmaw" gives
        // "ebon_rotmaw_head", passed through Ghostworks.id. The same item is matched when a player
        // restores the head and when the spider searches the ground.
        return BuiltInRegistries.ITEM.getValue(Ghostworks.id(this.getBodyTextureName() + "_head"));
    }

    public float getVisualScale() {
        // Elite scaling multiplies by 1.32, so the body goes from 1.0 to 1.32 and the head from
        // 1.04 to about 1.373.
        return this.eliteScale(1.0F);
    }

    public float getVisualHeightScale() {
        return 1.0F;
    }

    public float getHeadScale() {
        return this.eliteScale(1.04F);
    }

    public float getHeadYOffset() {
        return 0.80F;
    }

    public float getHeadZOffset() {
        return -0.23F;
    }

    public boolean displaysBow() {
        return false;
    }

    public boolean shouldShowCursedHead() {
        return !this.isHeadless();
    }

    public boolean hasSpawnDropAnimation() {
        return true;
    }

    /**
     * These protected switches gate parts of tick and die. Each returns true in this class, and
     * subclasses may override them to turn a behaviour off.
     */
    protected boolean usesSpawnEntranceEffects() {
        return true;
    }

    protected boolean usesAmbientCursedEffects() {
        return true;
    }

    protected boolean usesVariantCombatEffects() {
        return true;
    }

    protected boolean dropsCursedHead() {
        return true;
    }

    public boolean isHeadless() {
        return this.getEntityData().get(DATA_HEADLESS);
    }

    public boolean hasPlayerGivenHead() {
        return this.getPersistentData().getBoolean(PLAYER_GIVEN_HEAD_TAG).orElse(false);
    }

    public boolean isPlayerOwnedPet() {
        // Both conditions are needed. tickHeadlessBehavior clears the player-given flag as soon as
        // the head is lost, so losing the head ends ownership for good.
        return this.hasPlayerGivenHead() && !this.isHeadless();
    }

    public boolean isOwnedBy(LivingEntity entity) {
        // Compares the entity's UUID text with the stored owner string, and only while the spider
        // is a pet. A stale owner string on a non-pet therefore matches no one.
        return entity != null
                && this.isPlayerOwnedPet()
                && this.getPersistentData().getStringOr(OWNER_UUID_TAG, "").equals(entity.getUUID().toString());
    }

    public boolean isSitting() {
        return this.getEntityData().get(DATA_SITTING);
    }

    public void markElite() {
        // Order matters: the health base is raised to 58 before setHealth. Healing to getMaxHealth
        // first would only reach the old 32. The XP reward goes from 12 to 30 on the first call,
        // and every further call adds another 18.
        this.getPersistentData().putBoolean(ELITE_TAG, true);
        this.setPersistenceRequired();
        this.setCustomName(Component.literal(ELITE_NAME_PREFIX + this.getEliteTitle()));
        this.setCustomNameVisible(true);
        this.xpReward += 18;
        this.setAttributeBase(Attributes.MAX_HEALTH, 58.0D);
        this.setAttributeBase(Attributes.ATTACK_DAMAGE, 9.0D);
        this.setAttributeBase(Attributes.KNOCKBACK_RESISTANCE, 0.55D);
        this.setHealth(this.getMaxHealth());
    }

    public boolean isEliteSpider() {
        // The tag is checked first; a custom name starting with the elite prefix also counts, so
        // naming a spider that way makes it elite for scaling, cooldowns and effects.
        if (this.getPersistentData().getBoolean(ELITE_TAG).orElse(false)) {
            return true;
        }

        return this.hasCustomName()
                && this.getCustomName() != null
                && this.getCustomName().getString().startsWith(ELITE_NAME_PREFIX);
    }

    protected float eliteScale(float baseScale) {
        return this.isEliteSpider() ? baseScale * 1.32F : baseScale;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Both flags start false; the server tick then overwrites them from persistent data.
        entityData.define(DATA_HEADLESS, false);
        entityData.define(DATA_SITTING, false);
    }

    @Override
    public void tick() {
        super.tick();

        // All behaviour runs on the server, and only for spiders that are alive and present. The
        // client receives only the synced flags and the particles and sounds the server sends.
        if (!this.isDeadOrDying() && !this.isRemoved() && this.level() instanceof ServerLevel serverLevel) {
            // Syncing comes first so every step below reads the persistent copy, including right
            // after load or after other code has written a tag directly.
            this.syncHeadlessFromPersistentData();
            this.syncSittingFromPersistentData();

            if (!this.spawnEntrancePlayed) {
                if (this.usesSpawnEntranceEffects()) {
                    this.playSpawnEntrance(serverLevel);
                }
                // Set even when the entrance hook is off, so the check happens only once per
                // instance.
                this.spawnEntrancePlayed = true;
            }

            if (this.isSitting()) {
                this.setTarget(null);
                this.getNavigation().stop();
                // Keeps only vertical motion so a sitting pet still falls. Returning here skips
                // abilities, the head break, the headless logic and owner following.
                this.setDeltaMovement(this.getDeltaMovement().multiply(0.0D, 1.0D, 0.0D));

                if (this.usesAmbientCursedEffects()) {
                    this.tickMeltingEffects(serverLevel);
                }
                return;
            }

            if (this.usesVariantCombatEffects()) {
                this.tickVariantAbility(serverLevel);
                this.tickHorrorStalk(serverLevel);
            }

            if (this.dropsCursedHead()) {
                this.tickHeadBreak(serverLevel);
            }

            this.tickHeadlessBehavior(serverLevel);
            this.tickOwnerBehavior(serverLevel);

            if (this.usesAmbientCursedEffects()) {
                this.tickMeltingEffects(serverLevel);
            }
        } else if (this.isDeadOrDying() || this.isRemoved()) {
            // Dead or removed spiders stop moving on either side. A live client-side spider does
            // nothing in this method beyond the parent tick.
            this.getNavigation().stop();
            this.setDeltaMovement(Vec3.ZERO);
        }
    }

    @Override
    public void setTarget(LivingEntity target) {
        // A pet never takes its owner as target, whichever goal picks them, so it neither bites
        // nor casts its ability on them.
        super.setTarget(this.isOwnedBy(target) ? null : target);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);

        // Bite effects apply only when the parent attack reports a hit, and only to living
        // targets.
        if (hurt && target instanceof LivingEntity livingEntity) {
            this.applyBiteEffects(level, livingEntity);
        }

        return hurt;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Restoring needs the held stack to be this spider's own head item. These checks run only
        // on the server; on the client the call falls through to the parent logic.
        if (!this.level().isClientSide() && this.isHeadless() && stack.is(this.getHeadItem())) {
            this.restoreHeadFromPlayer(player, hand, stack);
            return InteractionResult.SUCCESS_SERVER;
        }

        if (!this.level().isClientSide() && this.isPlayerOwnedPet() && this.isOwnedBy(player)) {
            // Only the owner toggles sitting. The sound plays at a lower pitch when the spider
            // sits and a higher one when it follows.
            this.setSitting(!this.isSitting());
            player.sendSystemMessage(Component.literal(this.isSitting() ? "Spider sitting." : "Spider following."));
            this.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.45F, this.isSitting() ? 0.8F : 1.25F);
            return InteractionResult.SUCCESS_SERVER;
        }

        return super.mobInteract(player, hand);
    }

    @Override
    public void die(DamageSource damageSource) {
        // A spider that reaches death still headed drops its head here, unless a cursed trap
        // killed it. Examples are one taken from above half health in one blow, or a sitting pet,
        // whose tick skips the head break.
        if (this.dropsCursedHead() && this.level() instanceof ServerLevel serverLevel
                && !CursedTrapBlockEntity.wasKilledByTrap(this)
                && !this.isHeadless()) {
            this.dropHeadAndBecomeHeadless(serverLevel);
        }

        super.die(damageSource);
    }

    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        // Clears the stored fall distance and reports no damage, whatever the height.
        this.resetFallDistance();
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Adds the hazards below to whatever the parent already ignores. Together with fireImmune,
        // this covers fire, suffocation, cramming, plant and hot-floor damage, freezing,
        // stalagmites and falling blocks.
        return super.isInvulnerableTo(level, source) || this.isEnvironmentalHazard(source);
    }

    private boolean isEnvironmentalHazard(DamageSource source) {
        return source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.CACTUS)
                || source.is(DamageTypes.SWEET_BERRY_BUSH)
                || source.is(DamageTypes.HOT_FLOOR)
                || source.is(DamageTypes.FREEZE)
                || source.is(DamageTypes.STALAGMITE)
                || source.is(DamageTypes.FALLING_BLOCK)
                || source.is(DamageTypes.FALLING_ANVIL)
                || source.is(DamageTypes.FALLING_STALACTITE);
    }

    protected SoundEvent getAmbientSound() {
        // The keys match getVariant; the default branch serves the Cinder variant and any other
        // type path.
        return switch (this.getBodyTextureName()) {
            case "ebon_rotmaw" -> SoundEvents.WITHER_SKELETON_AMBIENT;
            case "vesper_blightfang" -> SoundEvents.ENCHANTMENT_TABLE_USE;
            case "nocthar_webreaver" -> SoundEvents.WITHER_AMBIENT;
            case "maw_of_nethervine" -> SoundEvents.BUCKET_EMPTY_LAVA;
            case "gravebow_skitterfiend" -> SoundEvents.BREWING_STAND_BREW;
            default -> SoundEvents.BOTTLE_FILL_DRAGONBREATH;
        };
    }

    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.WITHER_SKELETON_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_SHOOT;
    }

    protected float getSoundVolume() {
        return 0.85F;
    }

    public float getVoicePitch() {
        // Pitch falls between 0.48 and 0.80.
        return 0.48F + this.getRandom().nextFloat() * 0.32F;
    }

    private void tickMeltingEffects(ServerLevel level) {
        // Emits on one tick in three; floorMod keeps the phase in 0..2 even for a negative id. For
        // example, id 7 gives phase 1, so particles appear on ticks 1, 4, 7 and so on.
        if (this.tickCount % MELT_PARTICLE_INTERVAL == Math.floorMod(this.getId(), MELT_PARTICLE_INTERVAL)) {
            // Horizontal offsets span up to 29% of the width either side. Heights run from 0.08
            // above the feet to 76% of the box height above that.
            double spread = this.getBbWidth() * 0.58D;
            double x = this.getX() + (this.getRandom().nextDouble() - 0.5D) * spread;
            double y = this.getY() + 0.08D + this.getRandom().nextDouble() * this.getBbHeight() * 0.76D;
            double z = this.getZ() + (this.getRandom().nextDouble() - 0.5D) * spread;

            this.emitAmbientDimensionParticles(level, x, y, z);

            // About one time in three, adds a smoke puff and a glow puff on top of the dimension
            // particles.
            if (this.getRandom().nextInt(3) == 0) {
                level.sendParticles(
                        ParticleTypes.SMOKE,
                        x,
                        y,
                        z,
                        1,
                        0.05D,
                        0.04D,
                        0.05D,
                        0.006D
                );
                level.sendParticles(
                        this.getDimensionalGlow(level),
                        x,
                        y + 0.08D,
                        z,
                        1,
                        0.03D,
                        0.03D,
                        0.03D,
                        0.0D
                );
            }
        }

        // This counter runs on every call, including while sitting. After a sound plays it resets
        // to somewhere between 42 and 111 ticks.
        if (this.meltSoundCooldown > 0) {
            this.meltSoundCooldown--;
            return;
        }

        this.playSound(
                this.getMeltSound(),
                0.38F + this.getRandom().nextFloat() * 0.24F,
                0.38F + this.getRandom().nextFloat() * 0.42F
        );
        this.meltSoundCooldown = 42 + this.getRandom().nextInt(70);
    }

    private void emitAmbientDimensionParticles(ServerLevel level, double x, double y, double z) {
        // Themed by dimension: dripping lava and flame in the Nether, reverse portal in the End,
        // enchanted hit elsewhere. The last two also get a glow from getDimensionalGlow.
        if (level.dimension() == Level.NETHER) {
            level.sendParticles(ParticleTypes.DRIPPING_LAVA, x, y, z, 1, 0.02D, 0.04D, 0.02D, 0.0D);
            level.sendParticles(ParticleTypes.FLAME, x, y + 0.04D, z, 1, 0.04D, 0.02D, 0.04D, 0.006D);
        } else if (level.dimension() == Level.END) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y + 0.05D, z, 1, 0.04D, 0.02D, 0.04D, 0.01D);
            level.sendParticles(this.getDimensionalGlow(level), x, y + 0.08D, z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        } else {
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, x, y + 0.04D, z, 1, 0.05D, 0.03D, 0.05D, 0.01D);
            level.sendParticles(this.getDimensionalGlow(level), x, y + 0.08D, z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    private SoundEvent getMeltSound() {
        return switch (this.getBodyTextureName()) {
            case "ebon_rotmaw" -> SoundEvents.PISTON_CONTRACT;
            case "vesper_blightfang" -> SoundEvents.BOTTLE_FILL_DRAGONBREATH;
            case "nocthar_webreaver" -> SoundEvents.WITHER_SKELETON_HURT;
            case "maw_of_nethervine" -> SoundEvents.BUCKET_EMPTY_LAVA;
            case "gravebow_skitterfiend" -> SoundEvents.FIRE_EXTINGUISH;
            default -> SoundEvents.BREWING_STAND_BREW;
        };
    }

    private void tickHeadBreak(ServerLevel level) {
        // Breaks the head off once health is at or below half the maximum: 16 of 32 for a normal
        // spider, 29 of 58 for an elite. The check is skipped while a cursed trap is searing the
        // spider.
        if (this.isHeadless()
                || CursedTrapBlockEntity.isBeingSearedByTrap(this)
                || this.getHealth() > this.getMaxHealth() * 0.5F
                || this.isDeadOrDying()) {
            return;
        }

        this.dropHeadAndBecomeHeadless(level);
    }

    private void dropHeadAndBecomeHeadless(ServerLevel level) {
        // Marking the spider headless first also ends any sitting, through setHeadless.
        this.setHeadless(true);

        ItemEntity droppedHead = new ItemEntity(
                level,
                this.getX(),
                this.getY(0.92D),
                this.getZ(),
                new ItemStack(this.getHeadItem())
        );
        // Tosses the head up by 0.28 to 0.40, with up to 0.14 of sideways motion on each
        // horizontal axis.
        droppedHead.setDeltaMovement(
                (this.getRandom().nextDouble() - 0.5D) * 0.28D,
                0.28D + this.getRandom().nextDouble() * 0.12D,
                (this.getRandom().nextDouble() - 0.5D) * 0.28D
        );
        level.addFreshEntity(droppedHead);

        level.sendParticles(
                ParticleTypes.POOF,
                this.getX(),
                this.getY(0.82D),
                this.getZ(),
                18,
                0.42D,
                0.22D,
                0.42D,
                0.03D
        );
        level.sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                this.getX(),
                this.getY(0.78D),
                this.getZ(),
                12,
                0.30D,
                0.18D,
                0.30D,
                0.04D
        );

        this.playSound(SoundEvents.ITEM_BREAK.value(), 0.90F, 0.58F + this.getRandom().nextFloat() * 0.16F);
    }

    private void setHeadless(boolean headless) {
        // Writes the synced value and the persistent tag together. Otherwise the next tick's sync
        // would restore the old tag value.
        this.getEntityData().set(DATA_HEADLESS, headless);
        this.getPersistentData().putBoolean(HEAD_DROPPED_TAG, headless);

        if (headless) {
            // A headless spider never stays sitting.
            this.setSitting(false);
        }
    }

    private void syncHeadlessFromPersistentData() {
        // A missing tag reads as false, so spiders with no saved state have heads.
        boolean savedHeadless = this.getPersistentData().getBoolean(HEAD_DROPPED_TAG).orElse(false);

        if (this.getEntityData().get(DATA_HEADLESS) != savedHeadless) {
            this.getEntityData().set(DATA_HEADLESS, savedHeadless);
        }
    }

    private void setSitting(boolean sitting) {
        // Like setHeadless, this writes both copies so the per-tick sync keeps the new value.
        this.getEntityData().set(DATA_SITTING, sitting);
        this.getPersistentData().putBoolean(SITTING_TAG, sitting);

        if (sitting) {
            this.setTarget(null);
            this.getNavigation().stop();
        }
    }

    private void syncSittingFromPersistentData() {
        boolean savedSitting = this.getPersistentData().getBoolean(SITTING_TAG).orElse(false);

        // Sitting saved on a non-pet is ignored. A leftover true tag is then removed from
        // persistent data.
        if (!this.isPlayerOwnedPet()) {
            savedSitting = false;
        }

        if (this.getEntityData().get(DATA_SITTING) != savedSitting) {
            this.getEntityData().set(DATA_SITTING, savedSitting);
        }

        if (!savedSitting && this.getPersistentData().getBoolean(SITTING_TAG).orElse(false)) {
            this.getPersistentData().remove(SITTING_TAG);
        }
    }

    private void tickHeadlessBehavior(ServerLevel level) {
        if (!this.isHeadless()) {
            return;
        }

        // Losing the head ends any pet bond: both ownership tags are removed and the current
        // target is dropped.
        if (this.hasPlayerGivenHead()) {
            this.getPersistentData().remove(PLAYER_GIVEN_HEAD_TAG);
            this.getPersistentData().remove(OWNER_UUID_TAG);
            this.setTarget(null);
        }

        // Head search: after walking toward a found head it checks again in 8 ticks, and with no
        // head found it waits 18. Finding a head returns early, so duels and fleeing wait until no
        // matching head is within search range.
        if (this.headPickupCooldown > 0) {
            this.headPickupCooldown--;
        } else {
            ItemEntity droppedHead = this.findNearbyDroppedHead(level);

            if (droppedHead != null) {
                // A head within 1.45 blocks is taken at once; a farther one is walked to at speed
                // 1.24.
                if (this.distanceToSqr(droppedHead) <= HEAD_ITEM_PICKUP_RANGE * HEAD_ITEM_PICKUP_RANGE) {
                    this.restoreHeadFromDroppedItem(level, droppedHead);
                    return;
                }

                this.getNavigation().moveTo(droppedHead, 1.24D);
                this.headPickupCooldown = 8;
                return;
            }

            this.headPickupCooldown = 18;
        }

        // Looks for a headed spider within 4.5 blocks. After a duel it waits 80 ticks; after an
        // empty search it retries in 25.
        if (this.headDuelCooldown > 0) {
            this.headDuelCooldown--;
        } else {
            CursedSpiderEntity headedSpider = this.findNearbyHeadedSpider(level);

            if (headedSpider != null) {
                this.resolveHeadDuel(level, headedSpider);
                this.headDuelCooldown = HEAD_DUEL_COOLDOWN;
                return;
            }

            this.headDuelCooldown = 25;
        }

        // The threat is the mob that last hurt the spider, or else its own target. The spider
        // flees and drops its target, so a headless spider does not fight.
        LivingEntity threat = this.getLastHurtByMob();

        if (threat == null) {
            threat = this.getTarget();
        }

        if (threat != null && threat.isAlive()) {
            this.runAwayFrom(threat, 1.38D);
            this.setTarget(null);
        } else if (this.getRandom().nextInt(45) == 0) {
            this.getNavigation().moveTo(
                    this.getX() + (this.getRandom().nextDouble() - 0.5D) * 10.0D,
                    this.getY(),
                    this.getZ() + (this.getRandom().nextDouble() - 0.5D) * 10.0D,
                    1.12D
            );
        }
    }

    private void tickOwnerBehavior(ServerLevel level) {
        if (!this.isPlayerOwnedPet() || this.isSitting()) {
            return;
        }

        // The owner is looked up only in this level. If the owner is elsewhere, offline, dead or
        // spectating, the pet does nothing here.
        Player owner = this.getOwnerPlayer(level).orElse(null);

        if (owner == null || !owner.isAlive() || owner.isSpectator()) {
            return;
        }

        // Every 20 ticks, after the random first delay, the pet takes the mob its owner last hurt,
        // or else the mob that last hurt the owner, if isValidOwnerTarget accepts it. Otherwise it
        // keeps its current target.
        if (this.ownerAssistCooldown > 0) {
            this.ownerAssistCooldown--;
        } else {
            LivingEntity ownerTarget = owner.getLastHurtMob();
            LivingEntity ownerThreat = owner.getLastHurtByMob();

            if (this.isValidOwnerTarget(ownerTarget, owner)) {
                this.setTarget(ownerTarget);
            } else if (this.isValidOwnerTarget(ownerThreat, owner)) {
                this.setTarget(ownerThreat);
            }

            this.ownerAssistCooldown = 20;
        }

        // A living target takes priority over following.
        if (this.getTarget() != null && this.getTarget().isAlive()) {
            return;
        }

        // Squared distances are compared with 49 and 9, the squares of the follow start and stop
        // distances.
        double distance = this.distanceToSqr(owner);
        if (distance > OWNER_FOLLOW_START_DISTANCE * OWNER_FOLLOW_START_DISTANCE) {
            this.getNavigation().moveTo(owner, 1.18D);
        } else if (distance < OWNER_FOLLOW_STOP_DISTANCE * OWNER_FOLLOW_STOP_DISTANCE) {
            this.getNavigation().stop();
        }
    }

    private void restoreHeadFromPlayer(Player player, InteractionHand hand, ItemStack stack) {
        // Clearing the headless state first lets isPlayerOwnedPet turn true once the flag below is
        // set. setPersistenceRequired keeps the new pet from despawning.
        this.setHeadless(false);
        this.getPersistentData().putBoolean(PLAYER_GIVEN_HEAD_TAG, true);
        this.getPersistentData().putString(OWNER_UUID_TAG, player.getUUID().toString());
        this.setSitting(false);
        this.setPersistenceRequired();
        this.setTarget(null);

        // In creative mode (instabuild) the held head is not used up.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        this.finishHeadRestore();

        if (this.level() instanceof ServerLevel serverLevel) {
            ColorParticleOption bond = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.25F, 0.85F, 1.0F);
            serverLevel.sendParticles(
                    bond,
                    this.getX(),
                    this.getY(0.82D),
                    this.getZ(),
                    18,
                    0.35D,
                    0.22D,
                    0.35D,
                    0.0D
            );
        }
    }

    private void restoreHeadFromDroppedItem(ServerLevel level, ItemEntity droppedHead) {
        // Does nothing unless the item entity still holds this spider's head.
        ItemStack stack = droppedHead.getItem();

        if (stack.isEmpty() || !stack.is(this.getHeadItem())) {
            return;
        }

        // Takes one head off the stack. The item entity is removed when the stack empties, and
        // otherwise is given the shrunk stack back.
        stack.shrink(1);
        if (stack.isEmpty()) {
            droppedHead.discard();
        } else {
            droppedHead.setItem(stack);
        }

        this.setHeadless(false);
        // A head taken from the ground makes the spider wild: no owner is recorded.
        this.getPersistentData().remove(PLAYER_GIVEN_HEAD_TAG);
        this.getPersistentData().remove(OWNER_UUID_TAG);
        this.setSitting(false);
        this.setTarget(null);
        this.finishHeadRestore();

        ColorParticleOption reclaimed = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.58F, 0.0F, 0.82F);
        level.sendParticles(
                reclaimed,
                this.getX(),
                this.getY(0.82D),
                this.getZ(),
                16,
                0.35D,
                0.22D,
                0.35D,
                0.0D
        );
    }

    private void finishHeadRestore() {
        // Heals by the larger of 4 or 22% of max health, but to at least 56% of max and never
        // above max. For max 32 and health 10: 10 + 7.04 = 17.04, raised to the floor of 17.92.
        // From health 30: 37.04, capped at 32.
        this.setHealth(Math.min(this.getMaxHealth(), Math.max(this.getHealth() + Math.max(4.0F, this.getMaxHealth() * 0.22F), this.getMaxHealth() * 0.56F)));
        this.level().broadcastEntityEvent(this, (byte) 7);
        this.playSound(SoundEvents.ARMOR_EQUIP_NETHERITE.value(), 0.75F, 1.18F);
    }

    private CursedSpiderEntity findNearbyHeadedSpider(ServerLevel level) {
        // Takes the nearest spider by squared distance. The filter excludes only itself and dead,
        // removed or headless spiders, so pets and elites can be challenged too.
        AABB searchBox = this.getBoundingBox().inflate(HEAD_DUEL_RANGE);

        return level.getEntitiesOfClass(
                        CursedSpiderEntity.class,
                        searchBox,
                        spider -> spider != this
                                && spider.isAlive()
                                && !spider.isRemoved()
                                && !spider.isHeadless()
                ).stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private ItemEntity findNearbyDroppedHead(ServerLevel level) {
        // Takes the nearest matching head item within 8 blocks of the box, by squared distance.
        AABB searchBox = this.getBoundingBox().inflate(HEAD_ITEM_SEARCH_RANGE);

        return level.getEntitiesOfClass(
                        ItemEntity.class,
                        searchBox,
                        itemEntity -> itemEntity.isAlive()
                                && !itemEntity.isRemoved()
                                && !itemEntity.getItem().isEmpty()
                                && itemEntity.getItem().is(this.getHeadItem())
                ).stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private void resolveHeadDuel(ServerLevel level, CursedSpiderEntity headedSpider) {
        // Re-checks both spiders, since either may have died or changed state since the search.
        if (!this.isAlive() || this.isRemoved() || !headedSpider.isAlive() || headedSpider.isRemoved() || headedSpider.isHeadless()) {
            return;
        }

        // The spiders target each other and both swing; the outcome is still decided by chance,
        // not by damage dealt.
        this.setTarget(headedSpider);
        headedSpider.setTarget(this);
        this.swing(InteractionHand.MAIN_HAND);
        headedSpider.swing(InteractionHand.MAIN_HAND);

        // The headless challenger wins one time in three, and the headed defender two times in
        // three.
        boolean challengerWins = this.getRandom().nextInt(3) == 0;
        CursedSpiderEntity winner = challengerWins ? this : headedSpider;
        CursedSpiderEntity loser = challengerWins ? headedSpider : this;

        level.sendParticles(
                ParticleTypes.CRIT,
                loser.getX(),
                loser.getY(0.60D),
                loser.getZ(),
                16,
                0.40D,
                0.25D,
                0.40D,
                0.08D
        );

        if (challengerWins) {
            // When the challenger wins, the defender is marked headless just before it is removed,
            // and the challenger takes a head, heals and becomes wild.
            headedSpider.setHeadless(true);
            this.setHeadless(false);
            this.getPersistentData().remove(PLAYER_GIVEN_HEAD_TAG);
            this.getPersistentData().remove(OWNER_UUID_TAG);
            this.setTarget(null);
            this.finishHeadRestore();
        }

        // The loser is discarded rather than killed, so die never runs for it and no head is
        // dropped from it.
        loser.discard();
        winner.playSound(SoundEvents.ZOMBIE_ATTACK_IRON_DOOR, 0.65F, 0.65F);
    }

    private void runAwayFrom(LivingEntity threat, double speed) {
        Vec3 away = this.position().subtract(threat.position()).normalize();

        // When the two positions nearly coincide there is no usable direction, so a random
        // horizontal one is picked instead.
        if (away.lengthSqr() < 0.01D) {
            away = new Vec3(this.getRandom().nextDouble() - 0.5D, 0.0D, this.getRandom().nextDouble() - 0.5D).normalize();
        }

        // The goal is 9 blocks times the horizontal part of the 3D unit vector, so a threat mostly
        // above or below shortens the run.
        this.getNavigation().moveTo(
                this.getX() + away.x * 9.0D,
                this.getY(),
                this.getZ() + away.z * 9.0D,
                speed
        );
    }

    private Optional<Player> getOwnerPlayer(ServerLevel level) {
        String uuidText = this.getPersistentData().getStringOr(OWNER_UUID_TAG, "");
        // With no stored owner there is nothing to look up.
        if (uuidText.isEmpty()) {
            return Optional.empty();
        }

        try {
            return Optional.ofNullable(level.getPlayerByUUID(UUID.fromString(uuidText)));
        } catch (IllegalArgumentException ignored) {
            // Malformed owner text is removed, so it is not parsed again on every tick.
            this.getPersistentData().remove(OWNER_UUID_TAG);
            return Optional.empty();
        }
    }

    private boolean isValidOwnerTarget(LivingEntity target, Player owner) {
        // Rejects a dead or missing target, the spider itself, the owner, any pet spider, and any
        // player that owner.canHarmPlayer refuses.
        return target != null
                && target.isAlive()
                && target != this
                && target != owner
                && !(target instanceof CursedSpiderEntity spider && spider.isPlayerOwnedPet())
                && (!(target instanceof Player playerTarget) || owner.canHarmPlayer(playerTarget));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Sitting is written to the save output as well as to persistent data.
        output.putBoolean(SITTING_TAG, this.isSitting());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Reads the save key first, falling back to the persistent tag when the key is absent.
        // Either way, sitting is kept only for a pet.
        boolean sitting = input.getBooleanOr(SITTING_TAG, this.getPersistentData().getBoolean(SITTING_TAG).orElse(false));
        this.getEntityData().set(DATA_SITTING, sitting && this.isPlayerOwnedPet());
        this.getPersistentData().putBoolean(SITTING_TAG, sitting && this.isPlayerOwnedPet());
    }

    private void tickVariantAbility(ServerLevel level) {
        // Once the counter reaches 0 it stays there while no target qualifies, so the ability
        // fires on the first tick a target does.
        if (this.variantAbilityCooldown > 0) {
            this.variantAbilityCooldown--;
            return;
        }

        LivingEntity target = this.getTarget();
        // The target must be alive, within 16 blocks (256 squared) and in line of sight.
        if (target == null
                || !target.isAlive()
                || this.distanceToSqr(target) > VARIANT_ABILITY_RANGE * VARIANT_ABILITY_RANGE
                || !this.hasLineOfSight(target)) {
            return;
        }

        switch (this.getVariant()) {
            case VARIANT_EBON -> this.spreadRot(level, target);
            case VARIANT_VESPER -> this.venomLunge(level, target);
            case VARIANT_NOCTHAR -> this.weaveWebTrap(level, target);
            case VARIANT_MAW -> this.pullWithNethervine(level, target);
            case VARIANT_GRAVEBOW -> this.fireGraveVolley(level, target);
            default -> this.breatheCinder(level, target);
        }

        this.variantAbilityCooldown = this.isEliteSpider()
                ? VARIANT_ABILITY_COOLDOWN - 26
                : VARIANT_ABILITY_COOLDOWN;
    }

    private void tickHorrorStalk(ServerLevel level) {
        LivingEntity target = this.getTarget();
        // Range is checked before the cooldown, so the cooldown counts down only while a living
        // target is within 22 blocks.
        if (target == null
                || !target.isAlive()
                || this.distanceToSqr(target) > 22.0D * 22.0D) {
            return;
        }

        if (this.stalkCooldown > 0) {
            this.stalkCooldown--;
            return;
        }

        Vec3 toSpider = this.position().subtract(target.position()).normalize();
        // Dot product of the target's gaze and the direction from the target to the spider. It is
        // 1 when the target looks straight at the spider and -1 when it faces away.
        double watched = target.getLookAngle().normalize().dot(toSpider);

        // Below 0.18, meaning the spider is more than about 80 degrees off the gaze, the target
        // gets Darkness and the spider sidesteps. Otherwise the target gets Weakness.
        if (watched < 0.18D) {
            target.addEffect(new MobEffectInstance(
                    MobEffects.DARKNESS,
                    this.isEliteSpider() ? 90 : 55,
                    0,
                    false,
                    true,
                    true
            ));

            // The sidestep is perpendicular to the line between them in the horizontal plane, 0.32
            // to a random side.
            Vec3 sidestep = new Vec3(-toSpider.z, 0.0D, toSpider.x).scale(this.getRandom().nextBoolean() ? 0.32D : -0.32D);
            this.push(sidestep.x, 0.04D, sidestep.z);
            level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(0.45D), this.getZ(), 8, 0.45D, 0.18D, 0.45D, 0.02D);
            this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 0.55F, 0.42F + this.getRandom().nextFloat() * 0.16F);
        } else {
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, false, true, true));
            this.playSound(SoundEvents.SPIDER_AMBIENT, 0.65F, 0.35F + this.getRandom().nextFloat() * 0.18F);
        }

        // The next stalk waits 74 ticks for elites and 110 for normal spiders.
        this.stalkCooldown = this.isEliteSpider() ? 74 : 110;
    }

    protected void applyBiteEffects(ServerLevel level, LivingEntity target) {
        // Amplifier 0 is effect level I, and elites add one level. Durations are in ticks at 20
        // per second; for example, Vesper poison is 160 ticks (8 s) at level II, or level III for
        // an elite.
        int eliteBonus = this.isEliteSpider() ? 1 : 0;

        switch (this.getVariant()) {
            case VARIANT_EBON -> {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, eliteBonus, false, true, true));
                target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 120, eliteBonus, false, true, true));
            }
            case VARIANT_VESPER -> target.addEffect(new MobEffectInstance(MobEffects.POISON, 160, 1 + eliteBonus, false, true, true));
            case VARIANT_NOCTHAR -> {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 120, 2 + eliteBonus, false, true, true));
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 55, 0, false, true, true));
            }
            case VARIANT_MAW -> {
                target.addEffect(new MobEffectInstance(MobEffects.HUNGER, 130, eliteBonus, false, true, true));
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, eliteBonus, false, true, true));
                // Maw bites also pull the target toward the spider with force 0.46.
                this.pullTarget(target, 0.46D);
            }
            case VARIANT_GRAVEBOW -> {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 90, eliteBonus, false, true, true));
                target.addEffect(new MobEffectInstance(MobEffects.UNLUCK, 160, 0, false, true, true));
            }
            default -> {
                // Cinder is the fallback for every unlisted type: fire for 4 seconds, or 7 for
                // elites.
                target.igniteForSeconds(this.isEliteSpider() ? 7.0F : 4.0F);
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 90, eliteBonus, false, true, true));
            }
        }

        this.emitAbilityParticles(level, target, 8);
    }

    private void breatheCinder(ServerLevel level, LivingEntity target) {
        // The beam runs from 72% of the spider's height to the target's eyes, at 19 evenly spaced
        // points where i/18 goes from 0 to 1 inclusive.
        Vec3 start = new Vec3(this.getX(), this.getY(0.72D), this.getZ());
        Vec3 end = target.getEyePosition();
        Vec3 path = end.subtract(start);
        ColorParticleOption ember = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.18F, 0.02F);

        for (int i = 0; i <= 18; i++) {
            Vec3 point = start.add(path.scale(i / 18.0D));
            level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 2, 0.04D, 0.04D, 0.04D, 0.01D);
            level.sendParticles(ParticleTypes.SMOKE, point.x, point.y, point.z, 1, 0.05D, 0.05D, 0.05D, 0.01D);
            level.sendParticles(ember, point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }

        target.igniteForSeconds(this.isEliteSpider() ? 9.0F : 5.0F);
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, this.isEliteSpider() ? 1 : 0, false, true, true));
        // Fire is placed around the target's feet, provided griefing is allowed.
        this.scorchGround(level, target.blockPosition());
        this.playSound(SoundEvents.BLAZE_SHOOT, 0.9F, 0.55F);
    }

    private void spreadRot(ServerLevel level, LivingEntity target) {
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 150, this.isEliteSpider() ? 1 : 0, false, true, true));
        target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 180, this.isEliteSpider() ? 1 : 0, false, true, true));
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 110, 1, false, true, true));
        this.emitRotCloud(level, target.position());
        this.playSound(SoundEvents.WITHER_SKELETON_AMBIENT, 0.85F, 0.48F);
    }

    private void venomLunge(ServerLevel level, LivingEntity target) {
        // Leaps toward the target with strength 0.72 (1.05 for elites) plus 0.22 upward. The
        // direction is normalised in 3D, so the horizontal push is smaller when the target is
        // above or below.
        Vec3 leap = target.position().subtract(this.position()).normalize().scale(this.isEliteSpider() ? 1.05D : 0.72D);
        this.push(leap.x, 0.22D, leap.z);
        target.addEffect(new MobEffectInstance(MobEffects.POISON, 170, this.isEliteSpider() ? 2 : 1, false, true, true));
        target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 70, 0, false, true, true));

        ColorParticleOption venom = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.30F, 1.0F, 0.16F);
        level.sendParticles(venom, this.getX(), this.getY(0.60D), this.getZ(), 18, 0.50D, 0.18D, 0.50D, 0.02D);
        this.playSound(SoundEvents.SPIDER_HURT, 1.0F, 1.45F);
    }

    private void weaveWebTrap(ServerLevel level, LivingEntity target) {
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 170, this.isEliteSpider() ? 4 : 3, false, true, true));
        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 70, 0, false, true, true));

        // Webs need EventHooks.canEntityGrief to allow it; the effects above apply regardless.
        boolean canGrief = EventHooks.canEntityGrief(level, this);

        // A 3 by 2 by 3 box of 18 positions around the target's feet and head level. Each loaded
        // air block inside the border becomes a cobweb with chance 1/3, or 1/2 for elites.
        for (BlockPos pos : BlockPos.betweenClosed(
                target.blockPosition().offset(-1, 0, -1),
                target.blockPosition().offset(1, 1, 1)
        )) {
            if (canGrief
                    && level.hasChunkAt(pos)
                    && level.getWorldBorder().isWithinBounds(pos)
                    && this.getRandom().nextInt(this.isEliteSpider() ? 2 : 3) == 0
                    && level.getBlockState(pos).isAir()) {
                level.setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState());
            }
        }

        level.sendParticles(
                ParticleTypes.POOF,
                target.getX(),
                target.getY(0.55D),
                target.getZ(),
                18,
                0.70D,
                0.35D,
                0.70D,
                0.02D
        );
        this.playSound(SoundEvents.COBWEB_PLACE, 0.9F, 0.62F);
    }

    private void pullWithNethervine(ServerLevel level, LivingEntity target) {
        // The pull is 0.56, or 0.82 for elites, plus 0.12 upward through pullTarget.
        this.pullTarget(target, this.isEliteSpider() ? 0.82D : 0.56D);
        target.addEffect(new MobEffectInstance(MobEffects.HUNGER, 160, this.isEliteSpider() ? 1 : 0, false, true, true));
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1, false, true, true));

        Vec3 start = target.position();
        Vec3 end = this.position().add(0.0D, 0.45D, 0.0D);
        Vec3 path = end.subtract(start);
        ColorParticleOption vine = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.08F, 0.55F, 0.18F);

        // Thirteen points drawn from the target to the spider, raised 0.4.
        for (int i = 0; i <= 12; i++) {
            Vec3 point = start.add(path.scale(i / 12.0D));
            level.sendParticles(vine, point.x, point.y + 0.4D, point.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }

        this.playSound(SoundEvents.VINE_PLACE, 0.9F, 0.42F);
    }

    private void fireGraveVolley(ServerLevel level, LivingEntity target) {
        int count = this.isEliteSpider() ? 5 : 3;

        for (int i = 0; i < count; i++) {
            ItemStack arrowStack = new ItemStack(Items.ARROW);
            Arrow arrow = new Arrow(level, this, arrowStack, this.getMainHandItem());
            // Spread offsets are centred on zero: -0.22, 0, 0.22 for three arrows, and -0.44 to
            // 0.44 for five. The offset is added to x and subtracted from z, so the fan lies along
            // a diagonal.
            double spread = (i - (count - 1) * 0.5D) * 0.22D;
            double x = target.getX() - this.getX() + spread;
            // arrow.getY() is the height the arrow was created at next to the shooter, so y is the
            // climb to 45% of the target's height.
            double y = target.getY(0.45D) - arrow.getY();
            double z = target.getZ() - this.getZ() - spread;
            double horizontal = Math.sqrt(x * x + z * z);

            // These effects ride on the arrow and are given to what it hits.
            arrow.addEffect(new MobEffectInstance(MobEffects.WITHER, 120, this.isEliteSpider() ? 1 : 0));
            arrow.addEffect(new MobEffectInstance(MobEffects.UNLUCK, 160, 0));
            arrow.setBaseDamage(this.isEliteSpider() ? 5.5D : 3.5D);
            // The aim is raised by 18% of the horizontal distance to offset the arrow's drop.
            // Speed is 1.45 and inaccuracy 10.
            arrow.shoot(x, y + horizontal * 0.18D, z, 1.45F, 10.0F);
            level.addFreshEntity(arrow);
        }

        level.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY(0.75D), this.getZ(), 14, 0.40D, 0.25D, 0.40D, 0.04D);
        this.playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 0.42F);
    }

    private void playSpawnEntrance(ServerLevel level) {
        // Main bursts use 24 particles (42 for elites); secondary bursts use half (12 or 21) or a
        // third (8 or 14).
        int count = this.isEliteSpider() ? 42 : 24;

        if (level.dimension() == Level.NETHER) {
            level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(0.50D), this.getZ(), count, 0.90D, 0.45D, 0.90D, 0.06D);
            level.sendParticles(ParticleTypes.DRIPPING_LAVA, this.getX(), this.getY(0.80D), this.getZ(), count / 2, 0.45D, 0.25D, 0.45D, 0.0D);
            level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(0.20D), this.getZ(), count / 2, 0.70D, 0.16D, 0.70D, 0.03D);
        } else if (level.dimension() == Level.END) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY(0.50D), this.getZ(), count, 0.90D, 0.45D, 0.90D, 0.08D);
            level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(0.82D), this.getZ(), count / 3, 0.55D, 0.24D, 0.55D, 0.025D);
            level.sendParticles(this.getDimensionalGlow(level), this.getX(), this.getY(0.80D), this.getZ(), count / 2, 0.60D, 0.25D, 0.60D, 0.0D);
        } else {
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, this.getX(), this.getY(0.50D), this.getZ(), count, 0.75D, 0.35D, 0.75D, 0.06D);
            level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY(0.20D), this.getZ(), count / 2, 0.55D, 0.16D, 0.55D, 0.03D);
            level.sendParticles(this.getDimensionalGlow(level), this.getX(), this.getY(0.80D), this.getZ(), count / 2, 0.55D, 0.24D, 0.55D, 0.0D);
        }

        this.playSound(
                this.isEliteSpider() ? SoundEvents.WITHER_SPAWN : SoundEvents.SCULK_SHRIEKER_SHRIEK,
                this.isEliteSpider() ? 1.0F : 0.48F,
                this.isEliteSpider() ? 0.72F : 0.50F
        );
    }

    private void scorchGround(ServerLevel level, BlockPos center) {
        // Without griefing permission no fire is placed at all.
        if (!EventHooks.canEntityGrief(level, this)) {
            return;
        }

        // Covers the 3 by 3 positions at the target's foot level. Fire goes in the block itself if
        // it is air, else in the one above, and only on an air spot inside the border with a solid
        // block below.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-1, 0, -1), center.offset(1, 0, 1))) {
            if (!level.hasChunkAt(pos)) {
                continue;
            }

            BlockPos firePos = level.getBlockState(pos).isAir() ? pos : pos.above();
            if (level.getWorldBorder().isWithinBounds(firePos)
                    && level.getBlockState(firePos).isAir()
                    && level.getBlockState(firePos.below()).isSolid()) {
                level.setBlockAndUpdate(firePos, Blocks.FIRE.defaultBlockState());
            }
        }
    }

    private void setAttributeBase(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = this.getAttribute(attribute);
        // An attribute the spider lacks is skipped.
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    private void pullTarget(LivingEntity target, double force) {
        // The pull direction is normalised in 3D, then given a fixed 0.12 upward push in place of
        // its vertical part.
        Vec3 pull = this.position().subtract(target.position()).normalize().scale(force);
        target.push(pull.x, 0.12D, pull.z);
    }

    private void emitAbilityParticles(ServerLevel level, LivingEntity target, int count) {
        // The glow burst uses the full count, and the themed burst uses half: 8 and 4 for a bite.
        level.sendParticles(this.getDimensionalGlow(level), target.getX(), target.getY(0.60D), target.getZ(), count, 0.35D, 0.20D, 0.35D, 0.0D);

        if (level.dimension() == Level.NETHER) {
            level.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY(0.50D), target.getZ(), count / 2, 0.25D, 0.15D, 0.25D, 0.02D);
        } else if (level.dimension() == Level.END) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), target.getY(0.50D), target.getZ(), count / 2, 0.25D, 0.15D, 0.25D, 0.02D);
        } else {
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, target.getX(), target.getY(0.50D), target.getZ(), count / 2, 0.25D, 0.15D, 0.25D, 0.02D);
        }
    }

    /**
     * Glow colours as RGB: fiery in the Nether, violet in the End, teal elsewhere.
     */
    private ColorParticleOption getDimensionalGlow(ServerLevel level) {
        if (level.dimension() == Level.NETHER) {
            return ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.24F, 0.02F);
        }

        if (level.dimension() == Level.END) {
            return ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.46F, 0.0F, 0.90F);
        }

        return ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.12F, 0.62F, 0.72F);
    }

    private void emitRotCloud(ServerLevel level, Vec3 center) {
        ColorParticleOption rot = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.18F, 0.05F, 0.10F);
        level.sendParticles(rot, center.x, center.y + 0.5D, center.z, 22, 0.70D, 0.28D, 0.70D, 0.0D);
        level.sendParticles(ParticleTypes.SMOKE, center.x, center.y + 0.3D, center.z, 12, 0.60D, 0.20D, 0.60D, 0.02D);
    }

    private int getVariant() {
        // The type path decides the variant code shared by abilities, bites and elite titles.
        // Unlisted paths fall back to Cinder.
        return switch (this.getBodyTextureName()) {
            case "ebon_rotmaw" -> VARIANT_EBON;
            case "vesper_blightfang" -> VARIANT_VESPER;
            case "nocthar_webreaver" -> VARIANT_NOCTHAR;
            case "maw_of_nethervine" -> VARIANT_MAW;
            case "gravebow_skitterfiend" -> VARIANT_GRAVEBOW;
            default -> VARIANT_CINDER;
        };
    }

    private String getEliteTitle() {
        // The title is appended to the elite prefix in markElite; for example, an elite Ebon is
        // named "Dread Rotmaw Carapace".
        return switch (this.getVariant()) {
            case VARIANT_EBON -> "Rotmaw Carapace";
            case VARIANT_VESPER -> "Vesper Venomlord";
            case VARIANT_NOCTHAR -> "Nocthar Loom-Terror";
            case VARIANT_MAW -> "Maw of the Rooted Deep";
            case VARIANT_GRAVEBOW -> "Gravebow Marrow-Sire";
            default -> "Cinderfang Matriarch";
        };
    }
}
