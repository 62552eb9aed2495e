/*
 * Implements an End flower that stands on end stone, voidsoil or resonant end stone, and whose
 * Kind sets what happens to living entities inside it and which particles it shows. On the server,
 * BLINK tries a short random teleport, and every other kind keeps a level-one beneficial effect
 * topped up through refreshEffect. DEW also puts out fire and turns a glass bottle used on it into
 * a water bottle.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;

public class EndFlowerBlock extends BushBlock {

  public enum Kind {
    BLINK,
    DRIFT,
    WATCHER,
    DEW,
    COMET
  }

  private final Kind kind;

  public EndFlowerBlock(BlockBehaviour.Properties properties, Kind kind) {
    super(properties);
    this.kind = kind;
  }

  @Override
  protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
    return state.is(Blocks.END_STONE)
        || state.is(Ghostworks.VOIDSOIL.get())
        || state.is(Ghostworks.RESONANT_END_STONE.get());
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
    if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof LivingEntity living)) {
      return;
    }
    switch (kind) {
      case BLINK -> tryBlink(serverLevel, pos, living);
      // Each kind gives its own effect duration, which refreshEffect also uses to decide when to
      // reapply it.
      case DRIFT -> refreshEffect(living, MobEffects.SLOW_FALLING, 80);
      case WATCHER -> refreshEffect(living, MobEffects.NIGHT_VISION, 140);
      case DEW -> {
        // Entities in the dew flower stop burning as well as regenerating.
        living.clearFire();
        refreshEffect(living, MobEffects.REGENERATION, 45);
      }
      case COMET -> refreshEffect(living, MobEffects.SPEED, 80);
    }
  }

  /**
   * Reapplies the effect only when it is missing or has less than half its duration left, so it is
   * not re-added every tick: with 80 ticks, renewal starts once fewer than 40 remain.
   */
  private static void refreshEffect(
      LivingEntity living,
      Holder<MobEffect> effect,
      int duration) {
    MobEffectInstance current = living.getEffect(effect);
    if (current == null || current.getDuration() < duration / 2) {
      living.addEffect(new MobEffectInstance(effect, duration, 0, true, true, true));
    }
  }

  private static void tryBlink(ServerLevel level, BlockPos pos, LivingEntity living) {
    // Sneaking entities are never moved, and the age check allows at most one attempt per 80
    // ticks.
    if (living.isShiftKeyDown() || living.tickCount % 80 != 0) {
      return;
    }
    RandomSource random = level.getRandom();
    // Up to 12 targets are tried, up to 6 blocks away horizontally and -3 to +3 whole blocks
    // vertically, and the sound plays at the flower only after a successful teleport.
    for (int attempt = 0; attempt < 12; attempt++) {
      double x = living.getX() + (random.nextDouble() - 0.5) * 12.0;
      double y = living.getY() + random.nextInt(7) - 3.0;
      double z = living.getZ() + (random.nextDouble() - 0.5) * 12.0;
      if (living.randomTeleport(x, y, z, true)) {
        level.playSound(null, pos, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.BLOCKS, 0.55F, 1.35F);
        return;
      }
    }
  }

  @Override
  protected InteractionResult useItemOn(
      ItemStack stack,
      BlockState state,
      Level level,
      BlockPos pos,
      Player player,
      InteractionHand hand,
      BlockHitResult hitResult) {
    // Only the dew flower fills bottles; every other item and kind takes the default handling.
    if (kind == Kind.DEW && stack.is(Items.GLASS_BOTTLE)) {
      // The item is read before the hand is replaced, so the use stat counts the bottle and not
      // the potion.
      Item usedItem = stack.getItem();
      if (!level.isClientSide()) {
        // ItemUtils.createFilledResult swaps one glass bottle for a water bottle.
        player.setItemInHand(
            hand,
            ItemUtils.createFilledResult(
                stack,
                player,
                PotionContents.createItemStack(Items.POTION, Potions.WATER)));
        player.awardStat(Stats.ITEM_USED.get(usedItem));
        level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8F, 1.3F);
        level.gameEvent(player, GameEvent.FLUID_PICKUP, pos);
      }
      // SUCCESS is returned on both sides; the client changes nothing, and the server makes the
      // swap.
      return InteractionResult.SUCCESS;
    }
    return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
  }

  @Override
  public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    // Comet flowers show particles on a third of display ticks, and the other kinds on a seventh.
    if (random.nextInt(kind == Kind.COMET ? 3 : 7) != 0) {
      return;
    }
    // Particles start inside the middle half of the block horizontally, from 0.35 to 0.85 up.
    double x = pos.getX() + 0.25 + random.nextDouble() * 0.5;
    double y = pos.getY() + 0.35 + random.nextDouble() * 0.5;
    double z = pos.getZ() + 0.25 + random.nextDouble() * 0.5;
    switch (kind) {
      case BLINK -> level.addParticle(ParticleTypes.PORTAL, x, y, z, 0.0, 0.01, 0.0);
      case DRIFT -> level.addParticle(ParticleTypes.END_ROD, x, y, z, 0.0, 0.025, 0.0);
      case WATCHER -> level.addParticle(ParticleTypes.ENCHANT, x, y, z, 0.0, 0.015, 0.0);
      case DEW -> level.addParticle(ParticleTypes.DRIPPING_WATER, x, y, z, 0.0, 0.0, 0.0);
      // Comet particles drift diagonally upward, whereas the other kinds rise straight up or, for
      // dew, stay still.
      case COMET -> level.addParticle(ParticleTypes.END_ROD, x, y, z, 0.025, 0.045, 0.025);
    }
  }
}
