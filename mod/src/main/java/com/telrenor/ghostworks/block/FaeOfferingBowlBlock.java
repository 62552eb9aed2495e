/*
 * Implements an offering bowl that a single pixie dust item awakens for AWAKENED_TICKS. While
 * awake, it refuses more dust without using it up. Waking sets the bowl's AWAKENED flag, schedules
 * a tick that clears it, and wakes every fae lantern in a box around the bowl for the same span.
 * Each lantern's own scheduled tick puts that lantern back to sleep. The player receives
 * regeneration and luck, plus sounds and particles. An empty-hand click only shows a hint matching
 * the current state. The bowl survives on the same ground a fae lantern does.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FaeOfferingBowlBlock extends Block
{
    public static final MapCodec<FaeOfferingBowlBlock> CODEC = simpleCodec(FaeOfferingBowlBlock::new);
    public static final BooleanProperty AWAKENED = BooleanProperty.create("awakened");
    /**
     * The outline is a low 10×10 dish, 5 sixteenths tall.
     */
    private static final VoxelShape SHAPE = box(3, 0, 3, 13, 5, 13);
    /**
     * 20 × 120 = 2400 ticks, which is two minutes at the game's standard 20 ticks per second. It
     * is shared by the bowl and the lanterns.
     */
    private static final int AWAKENED_TICKS = 20 * 120;

    public FaeOfferingBowlBlock(final Properties properties)
    {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AWAKENED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec()
    {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context)
    {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos)
    {
        final BlockState below = level.getBlockState(pos.below());
        return below.isFaceSturdy(level, pos.below(), Direction.UP)
                || below.is(BlockTags.DIRT)
                || below.is(Blocks.MOSS_BLOCK)
                || below.is(Blocks.PALE_MOSS_BLOCK);
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(AWAKENED);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hitResult)
    {
        // Shows an overlay hint only and changes nothing, so it returns SUCCESS on both sides.
        player.sendOverlayMessage(Component.translatable(state.getValue(AWAKENED)
                ? "message.ghostworks.fae_waystation.awake"
                : "message.ghostworks.fae_waystation.offer"));
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
                                          final Player player, final InteractionHand hand, final BlockHitResult hitResult)
    {
        if (!stack.is(Ghostworks.PIXIE_DUST_ITEM.get()))
        {
            // TRY_WITH_EMPTY_HAND sends any other item on to useWithoutItem, which shows the same
            // hint.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Reached on both sides. An awake bowl keeps the dust and just repeats the awake message.
        if (state.getValue(AWAKENED))
        {
            player.sendOverlayMessage(Component.translatable("message.ghostworks.fae_waystation.awake"));
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel))
        {
            // The client stops here. Every step below runs on the server only.
            return InteractionResult.SUCCESS;
        }
        // Players in instant-build mode keep their dust.
        if (!player.getAbilities().instabuild)
        {
            stack.shrink(1);
        }
        serverLevel.setBlock(pos, state.setValue(AWAKENED, true), Block.UPDATE_CLIENTS);
        // The scheduled tick is what returns the bowl to dormant. Without it, AWAKENED would stay
        // true.
        serverLevel.scheduleTick(pos, this, AWAKENED_TICKS);
        awakenLanterns(serverLevel, pos);
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 240, 0, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.LUCK, 1200, 0, false, true, true));
        player.sendOverlayMessage(Component.translatable("message.ghostworks.fae_waystation.blessing"));
        serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1, 1.55F);
        serverLevel.playSound(null, pos, SoundEvents.ALLAY_AMBIENT_WITH_ITEM, SoundSource.BLOCKS, 0.8F, 1.75F);
        // sendParticles broadcasts the burst from the server. It makes 28 end rods spread
        // ±0.8/0.45/0.8 at speed 0.04, then 36 tinted particles spread wider at zero speed.
        serverLevel.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 0.55, pos.getZ() + 0.5,
                28, 0.8, 0.45, 0.8, 0.04);
        serverLevel.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.42F, 0.90F, 1.0F),
                pos.getX() + 0.5, pos.getY() + 0.45, pos.getZ() + 0.5,
                36, 1.25, 0.35, 1.25, 0);
        return InteractionResult.SUCCESS_SERVER;
    }

    // Wakes every fae lantern in the surrounding area for the same duration as the bowl.
    private void awakenLanterns(final ServerLevel level, final BlockPos bowlPos)
    {
        // betweenClosed includes both corners, so this checks an 11×5×11 box, that is 605
        // positions from −5 to +5 on x and z and −2 to +2 on y.
        for (final BlockPos nearby : BlockPos.betweenClosed(bowlPos.offset(-5, -2, -5), bowlPos.offset(5, 2, 5)))
        {
            final BlockState nearbyState = level.getBlockState(nearby);
            if (nearbyState.is(Ghostworks.FAE_LANTERN.get()))
            {
                level.setBlock(nearby, nearbyState.setValue(FaeLanternBlock.AWAKENED, true), Block.UPDATE_CLIENTS);
                // The tick is scheduled on the lantern block itself, because the bowl's own tick
                // resets only the bowl.
                level.scheduleTick(nearby, Ghostworks.FAE_LANTERN.get(), AWAKENED_TICKS);
            }
        }
    }

    @Override
    protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random)
    {
        // The guard avoids a needless update if the bowl is already dormant when the tick fires.
        if (state.getValue(AWAKENED))
        {
            level.setBlock(pos, state.setValue(AWAKENED, false), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void animateTick(final BlockState state, final Level level, final BlockPos pos, final RandomSource random)
    {
        // A dormant bowl shows no particles. An awake one adds an END_ROD on about half of the
        // calls, within ±0.275 of the centre and 0.30 to 0.90 up.
        if (!state.getValue(AWAKENED))
        {
            return;
        }
        if (random.nextBoolean())
        {
            level.addParticle(ParticleTypes.END_ROD,
                    pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.55,
                    pos.getY() + 0.30 + random.nextDouble() * 0.60,
                    pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.55,
                    0,
                    0.015,
                    0);
        }
    }
}
