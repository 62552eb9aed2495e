/*
 * A cursed spider variant that holds a bow and adds a bow-attack goal to the parent's goals. It
 * fires poison arrows aimed above the target to allow for drop. Each shot sets a synced recoil
 * countdown, which the server lowers once per tick. getBowRecoil turns that countdown into a
 * fraction from 0 to 1 for smooth use between ticks.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class GravebowSkitterfiendEntity extends CursedSpiderEntity implements RangedAttackMob {
    private static final int BOW_RECOIL_DURATION = 16;
    /**
     * Set to BOW_RECOIL_DURATION on each shot and lowered by one per server tick until it reaches
     * 0.
     */
    private static final EntityDataAccessor<Integer> DATA_BOW_RECOIL = SynchedEntityData.defineId(GravebowSkitterfiendEntity.class, EntityDataSerializers.INT);

    public GravebowSkitterfiendEntity(EntityType<? extends Spider> type, Level level) {
        super(type, level);
        this.xpReward = 18;
        // The bow in the main hand is also passed to each Arrow as the weapon stack.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_BOW_RECOIL, 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && entityData.get(DATA_BOW_RECOIL) > 0) {
            entityData.set(DATA_BOW_RECOIL, entityData.get(DATA_BOW_RECOIL) - 1);
        }
    }

    public float getBowRecoil(float partialTicks) {
        // Ticks left, minus partialTicks, over 16, clamped to [0, 1]. Example: 16 left with
        // partial 0 gives 1.0; 8 left with partial 0.5 gives 7.5/16, about 0.47.
        return Mth.clamp((entityData.get(DATA_BOW_RECOIL) - partialTicks) / BOW_RECOIL_DURATION, 0.0F, 1.0F);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Added at priority 2 on top of the parent's goals: move speed 1.0, at least 45 ticks
        // between shots, 15-block attack radius.
        this.goalSelector.addGoal(2, new RangedBowAttackGoal<>(this, 1.0, 45, 15.0F));
    }

    @Override
    public String getBodyTextureName() {
        return "gravebow_skitterfiend";
    }

    @Override
    public Item getHeadItem() {
        return Ghostworks.GRAVEBOW_SKITTERFIEND_HEAD.get();
    }

    @Override
    public boolean displaysBow() {
        return true;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Arrows are only created on the server.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        ItemStack arrowStack = new ItemStack(Items.ARROW);
        Arrow arrow = new Arrow(level(), this, arrowStack, getMainHandItem());
        double x = target.getX() - this.getX();
        // Aims at 45% of the target's height, measured from the arrow's spawn height rather than
        // the spider's feet.
        double y = target.getY(0.45) - arrow.getY();
        double z = target.getZ() - this.getZ();
        double horizontal = Math.sqrt(x * x + z * z);

        // Poison lasts 140 ticks; amplifier 1 is level II.
        arrow.addEffect(new MobEffectInstance(MobEffects.POISON, 140, 1));
        arrow.setBaseDamage(4.0);
        // Raising the aim by 0.18 per block of horizontal distance allows for arrow drop, e.g. a
        // target 10 blocks away is aimed 1.8 blocks higher. The arrow flies at speed 1.6 with
        // spread 7.
        arrow.shoot(x, y + horizontal * 0.18, z, 1.6F, 7.0F);
        serverLevel.addFreshEntity(arrow);
        entityData.set(DATA_BOW_RECOIL, BOW_RECOIL_DURATION);
        // The pitch is 1 divided by a value in [0.8, 1.2), so it varies between about 0.83 and
        // 1.25.
        this.playSound(SoundEvents.ARROW_SHOOT, 1.0F, 1.0F / (this.getRandom().nextFloat() * 0.4F + 0.8F));
    }
}
