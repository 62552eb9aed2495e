/*
 * Implements a flower that only stands on cursed grass or cursed dirt and harms living entities,
 * either with poison (VENOM) or with 2 points of magic damage (BITE). Its effect fires on contact,
 * when the entity's age is a multiple of 20 ticks, and on a third of random ticks, when it hits
 * one random living entity nearby. Both paths run only on the server and go through triggerEffect,
 * which also adds particles and a sound.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class CursedFlowerBlock extends BushBlock {
  /**
   * No per-entity timer is kept; the age check limits contact to one hit per 20 ticks.
   */
  private static final int CONTACT_COOLDOWN_TICKS = 20;

  public enum EffectType {
    VENOM,
    BITE
  }

  private final EffectType effectType;

  public CursedFlowerBlock(BlockBehaviour.Properties properties) {
    // Without a type the flower poisons.
    this(properties, EffectType.VENOM);
  }

  public CursedFlowerBlock(BlockBehaviour.Properties properties, EffectType effectType) {
    super(properties);
    this.effectType = effectType;
  }

  @Override
  protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
    return state.is(Ghostworks.CURSED_GRASS.get()) || state.is(Ghostworks.CURSED_DIRT.get());
  }

  @Override
  protected void entityInside(
      BlockState state,
      Level level,
      BlockPos pos,
      Entity entity,
      InsideBlockEffectApplier effectApplier,
      boolean isPrecise) {
    super.entityInside(state, level, pos, entity, effectApplier, isPrecise);
    if (level instanceof ServerLevel serverLevel
        && entity instanceof LivingEntity living
        && living.tickCount % CONTACT_COOLDOWN_TICKS == 0) {
      triggerEffect(serverLevel, pos, living);
    }
  }

  @Override
  protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    // Two random ticks in three do nothing.
    if (random.nextInt(3) != 0) {
      return;
    }
    // Inflating the unit block box gives a search area 3.5 blocks wide and long and 1.9 blocks
    // tall around the flower.
    List<LivingEntity> nearby = level.getEntitiesOfClass(
        LivingEntity.class,
        new AABB(pos).inflate(1.25, 0.45, 1.25),
        LivingEntity::isAlive);
    if (!nearby.isEmpty()) {
      triggerEffect(level, pos, nearby.get(random.nextInt(nearby.size())));
    }
  }

  private void triggerEffect(ServerLevel level, BlockPos pos, LivingEntity target) {
    if (effectType == EffectType.VENOM) {
      target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0, false, true, true));
      level.sendParticles(
          ParticleTypes.ENCHANTED_HIT,
          pos.getX() + 0.5,
          pos.getY() + 0.62,
          pos.getZ() + 0.5,
          8,
          0.18,
          0.20,
          0.18,
          0.025);
      level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.28F, 1.65F);
      return;
    }
    // Any type other than VENOM takes this damage path.
    target.hurtServer(level, target.damageSources().magic(), 2.0F);
    level.sendParticles(
        ParticleTypes.CRIT,
        pos.getX() + 0.5,
        pos.getY() + 0.45,
        pos.getZ() + 0.5,
        10,
        0.20,
        0.14,
        0.20,
        0.06);
    level.playSound(null, pos, SoundEvents.SPIDER_HURT, SoundSource.BLOCKS, 0.35F, 1.55F);
  }
}
