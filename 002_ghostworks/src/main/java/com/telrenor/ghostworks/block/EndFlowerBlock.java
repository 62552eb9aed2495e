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
    /**
     * Fixed for each registered block, this picks the branch in every switch below, so one class
     * serves all five variants.
     */
    private final Kind kind;

    public EndFlowerBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // BushBlock checks this against the block below, so the flower can be placed and stay only
        // on these three blocks; anything else, including ordinary dirt, is refused.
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
        // The base behaviour runs first. The flower's own effects apply only on the server and
        // only to living entities, so items, projectiles and client-side copies are skipped.
        super.entityInside(state, level, pos, entity, effectApplier, isPrecise);

        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof LivingEntity living)) {
            return;
        }

        switch (kind) {
            case BLINK -> tryBlink(serverLevel, pos, living);
            case DRIFT -> refreshEffect(living, MobEffects.SLOW_FALLING, 80);
            case WATCHER -> refreshEffect(living, MobEffects.NIGHT_VISION, 140);
            case DEW -> {
                // DEW puts out fire on every tick the entity stands inside it, on top of the
                // regeneration.
                living.clearFire();
                refreshEffect(living, MobEffects.REGENERATION, 45);
            }
            case COMET -> refreshEffect(living, MobEffects.SPEED, 80);
        }
    }

    /**
     * The effect is re-added only when it is missing or has less than half of duration left;
     * DRIFT's 80, for example, re-adds once fewer than 40 ticks remain, so a new instance is not
     * created every tick. Amplifier 0 means level I, and the flags make it ambient with visible
     * particles and an icon.
     */
    private static void refreshEffect(LivingEntity living, Holder<MobEffect> effect, int duration) {
        MobEffectInstance current = living.getEffect(effect);
        if (current == null || current.getDuration() < duration / 2) {
            living.addEffect(new MobEffectInstance(effect, duration, 0, true, true, true));
        }
    }

    private static void tryBlink(ServerLevel level, BlockPos pos, LivingEntity living) {
        // Sneaking opts out. Otherwise the teleport is tried only on ticks where the entity's own
        // tick counter is a multiple of 80, so a creature standing in the flower blinks at most
        // about once every 80 ticks.
        if (living.isShiftKeyDown() || living.tickCount % 80 != 0) {
            return;
        }

        RandomSource random = level.getRandom();
        // The loop makes up to 12 attempts at a random target within 6 blocks horizontally and 3
        // vertically, since nextInt(7) - 3 gives -3 to 3. The first successful teleport plays the
        // sound and stops the loop; if every attempt fails, nothing happens.
        for (int i = 0; i < 12; i++) {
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
        // Only a DEW flower used with a glass bottle is special; any other item or kind falls back
        // to the default interaction.
        if (kind != Kind.DEW || !stack.is(Items.GLASS_BOTTLE)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        }

        // The item is read before the bottle is swapped, because using up the last bottle leaves
        // an empty stack that would no longer report the bottle for the statistic.
        Item usedItem = stack.getItem();
        // The server does the swap, the stat, the sound and the game event, while the client only
        // returns SUCCESS. The flower block itself is never changed, so it can refill bottles
        // without limit.
        if (!level.isClientSide()) {
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, PotionContents.createItemStack(Items.POTION, Potions.WATER)));
            player.awardStat(Stats.ITEM_USED.get(usedItem));
            level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8F, 1.3F);
            level.gameEvent(player, GameEvent.FLUID_PICKUP, pos);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // On each display tick a particle appears with a chance of 1 in 3 for COMET and 1 in 7 for
        // the other kinds.
        if (random.nextInt(kind == Kind.COMET ? 3 : 7) != 0) {
            return;
        }

        // The particle starts at a random spot near the middle of the block: 0.25 to 0.75 across
        // on x and z, and 0.35 to 0.85 up.
        double x = pos.getX() + 0.25 + random.nextDouble() * 0.5;
        double y = pos.getY() + 0.35 + random.nextDouble() * 0.5;
        double z = pos.getZ() + 0.25 + random.nextDouble() * 0.5;

        switch (kind) {
            case BLINK -> level.addParticle(ParticleTypes.PORTAL, x, y, z, 0.0, 0.01, 0.0);
            case DRIFT -> level.addParticle(ParticleTypes.END_ROD, x, y, z, 0.0, 0.025, 0.0);
            case WATCHER -> level.addParticle(ParticleTypes.ENCHANT, x, y, z, 0.0, 0.015, 0.0);
            case DEW -> level.addParticle(ParticleTypes.DRIPPING_WATER, x, y, z, 0.0, 0.0, 0.0);
            case COMET -> level.addParticle(ParticleTypes.END_ROD, x, y, z, 0.025, 0.045, 0.025);
        }
    }

    public enum Kind {
        BLINK,
        DRIFT,
        WATCHER,
        DEW,
        COMET
    }
}
