/*
 * Defines a small persistent village mob that holds a randomly chosen, pre-damaged tool or armor
 * piece and trades it for a leaf worm. On the server, tick refills an empty main hand from
 * createRandomGnawedGear until the gecko has a worm. mobInteract then takes one worm, clears the
 * hand, sets the synced worm flag and throws the gear toward the player. The worm flag and a
 * variant in 0 to 7 live in synced entity data and are saved under their own keys. getMouthItem
 * and getVariant read them back.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class GeckoEntity extends PathfinderMob {

    /**
     * Key of the boolean written into each generated item's custom data; isGnawedGear only reports
     * true when this key holds true.
     */
    public static final String GNAWED_GEAR_MARKER = "ghostworks:gecko_gnawed";
    public static final int VARIANT_COUNT = 8;
    private static final EntityDataAccessor<Boolean> DATA_HAS_WORM = SynchedEntityData.defineId(
        GeckoEntity.class,
        EntityDataSerializers.BOOLEAN
    );
    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.defineId(
        GeckoEntity.class,
        EntityDataSerializers.INT
    );

    /**
     * createRandomGnawedGear picks uniformly from these 36 candidates: 20 tools and 16 armor
     * pieces.
     */
    private static final Item[] GEAR_POOL = {
        Items.WOODEN_SWORD,
        Items.WOODEN_PICKAXE,
        Items.WOODEN_AXE,
        Items.WOODEN_SHOVEL,
        Items.WOODEN_HOE,
        Items.STONE_SWORD,
        Items.STONE_PICKAXE,
        Items.STONE_AXE,
        Items.STONE_SHOVEL,
        Items.STONE_HOE,
        Items.GOLDEN_SWORD,
        Items.GOLDEN_PICKAXE,
        Items.GOLDEN_AXE,
        Items.GOLDEN_SHOVEL,
        Items.GOLDEN_HOE,
        Items.IRON_SWORD,
        Items.IRON_PICKAXE,
        Items.IRON_AXE,
        Items.IRON_SHOVEL,
        Items.IRON_HOE,
        Items.LEATHER_HELMET,
        Items.LEATHER_CHESTPLATE,
        Items.LEATHER_LEGGINGS,
        Items.LEATHER_BOOTS,
        Items.GOLDEN_HELMET,
        Items.GOLDEN_CHESTPLATE,
        Items.GOLDEN_LEGGINGS,
        Items.GOLDEN_BOOTS,
        Items.CHAINMAIL_HELMET,
        Items.CHAINMAIL_CHESTPLATE,
        Items.CHAINMAIL_LEGGINGS,
        Items.CHAINMAIL_BOOTS,
        Items.IRON_HELMET,
        Items.IRON_CHESTPLATE,
        Items.IRON_LEGGINGS,
        Items.IRON_BOOTS
    };

    /**
     * The superclass constructor has already defined the synced data by this point, so setVariant
     * can store a random variant from 0 to 7; readAdditionalSaveData later overwrites it for
     * loaded geckos. A zero main-hand drop chance keeps held gear from dropping, and persistence
     * keeps the gecko from despawning.
     */
    public GeckoEntity(EntityType<? extends GeckoEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setPersistenceRequired();
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setVariant(this.random.nextInt(VARIANT_COUNT));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 8.0)
            .add(Attributes.MOVEMENT_SPEED, 0.26)
            .add(Attributes.FOLLOW_RANGE, 14.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_HAS_WORM, false);
        entityData.define(DATA_VARIANT, 0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority: staying afloat in water comes first, then panicking at 1.35
        // times speed, then wandering at 0.72 while avoiding water, then looking at players within
        // 7 blocks or looking around idly.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.35));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.72));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 7.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server refills the hand, and only while there is no worm, so the hand stays
        // empty after a trade. If the hand empties any other way, new gear appears on the next
        // tick, and the drop chance is reset to zero with each new item.
        if (!this.level().isClientSide() && !this.hasWorm() && this.getMainHandItem().isEmpty()) {
            this.setItemSlot(EquipmentSlot.MAINHAND, createRandomGnawedGear());
            this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        }
    }

    public boolean hasWorm() {
        return this.entityData.get(DATA_HAS_WORM);
    }

    public int getVariant() {
        // floorMod keeps the result in 0 to 7 even if the synced value was written outside that
        // range.
        return Math.floorMod(this.entityData.get(DATA_VARIANT), VARIANT_COUNT);
    }

    public void setVariant(int variant) {
        // Wraps any int into range; for example, -1 becomes 7 and 9 becomes 1.
        this.entityData.set(DATA_VARIANT, Math.floorMod(variant, VARIANT_COUNT));
    }

    // Hashes the bell position so every village maps to a stable variant.
    public static int variantForVillage(BlockPos bell) {
        // Mixes all bits of the packed position with three xor-shifts and two multiplies. floorMod
        // then maps the possibly negative long into 0 to 7, so the same position always yields the
        // same variant.
        long mixed = bell.asLong();
        mixed ^= mixed >>> 33;
        mixed *= -49064778989728563L;
        mixed ^= mixed >>> 33;
        mixed *= -4265267296055464877L;
        mixed ^= mixed >>> 33;
        return Math.floorMod(mixed, VARIANT_COUNT);
    }

    public ItemStack getMouthItem() {
        // Once the worm is held the main hand is empty, so the worm's default stack stands in as
        // the item in the mouth.
        return this.hasWorm() ? Ghostworks.LEAF_WORM.get().getDefaultInstance() : this.getMainHandItem();
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack offered = player.getItemInHand(hand);
        // A different item, a gecko that already has a worm, or an empty hand all fall through to
        // the default interaction.
        if (!offered.is(Ghostworks.LEAF_WORM.get()) || this.hasWorm() || this.getMainHandItem().isEmpty()) {
            return super.mobInteract(player, hand);
        }

        // The client reports success without changing any state; the swap itself happens only on
        // the server below.
        if (this.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // The gear is copied before the slot is cleared, so the dropped stack does not share the
        // entity's held stack.
        ItemStack reward = this.getMainHandItem().copy();
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.entityData.set(DATA_HAS_WORM, true);
        // Players with infinite materials, such as in creative mode, keep their worm.
        if (!player.hasInfiniteMaterials()) {
            offered.shrink(1);
        }

        ItemEntity drop = this.spawnAtLocation((ServerLevel)this.level(), reward);
        if (drop != null) {
            // The drop moves horizontally toward the player at 0.12 times the unit direction, with
            // an upward speed of 0.18, and cannot be picked up for 10 ticks. If spawnAtLocation
            // returns null, these settings are skipped.
            Vec3 direction = player.position().subtract(this.position()).normalize();
            drop.setPickUpDelay(10);
            drop.setDeltaMovement(direction.x * 0.12, 0.18, direction.z * 0.12);
            drop.addTag("ghostworks:gobbling_protected");
        }
        this.playSound(SoundEvents.GENERIC_EAT.value(), 0.9F, 1.35F);
        ((ServerLevel)this.level()).sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY(0.65), this.getZ(), 7, 0.22, 0.14, 0.22, 0.01);
        return InteractionResult.SUCCESS_SERVER;
    }

    private ItemStack createRandomGnawedGear() {
        ItemStack stack = new ItemStack(GEAR_POOL[this.random.nextInt(GEAR_POOL.length)]);
        if (stack.isDamageableItem()) {
            // Damage is drawn uniformly between about 35% and 80% of max durability and is never
            // below 1. For example, a max of 59 gives round(20.65)=21 and round(47.2)=47, so
            // damage falls in 21 to 47 inclusive. The outer max keeps the nextInt bound positive
            // when the rounded limits cross.
            int minimumDamage = Math.max(1, Math.round(stack.getMaxDamage() * 0.35F));
            int maximumDamage = Math.max(minimumDamage, Math.round(stack.getMaxDamage() * 0.80F));
            stack.setDamageValue(minimumDamage + this.random.nextInt(maximumDamage - minimumDamage + 1));
        }

        // The item's own hover name is passed as an argument to the translated green name, then
        // one lore line and the custom-data marker are added.
        Component originalName = stack.getHoverName();
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("item.ghostworks.gecko_gnawed", originalName)
            .withStyle(ChatFormatting.GREEN));
        stack.set(DataComponents.LORE, new ItemLore(List.of(Component.translatable("tooltip.ghostworks.gecko_gnawed"))));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(GNAWED_GEAR_MARKER, true));
        return stack;
    }

    public static boolean isGnawedGear(ItemStack stack) {
        // Empty stacks return false; so do stacks with no custom data or no marker key, because
        // the empty default and orElse(false) both lead to false.
        return !stack.isEmpty()
            && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
            .copyTag()
            .getBoolean(GNAWED_GEAR_MARKER)
            .orElse(false);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        // Together with setPersistenceRequired, this means distance from players never removes a
        // gecko.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Melee attacks never hit, so the gecko cannot deal contact damage.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // These keys must match the ones read in readAdditionalSaveData; the variant is stored
        // already wrapped into 0 to 7.
        output.putBoolean("HasLeafWorm", this.hasWorm());
        output.putInt("GeckoVariant", this.getVariant());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.entityData.set(DATA_HAS_WORM, input.getBooleanOr("HasLeafWorm", false));
        // When no variant was saved, the home position is hashed, so geckos with the same home get
        // the same variant. Drop chance and persistence are reapplied after loading.
        this.setVariant(input.getIntOr("GeckoVariant", variantForVillage(this.getHomePosition())));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setPersistenceRequired();
    }
}
