/*
 * Implements a standing lantern block with an AWAKENED flag. The flag is false by default, is set
 * together with a scheduled tick by the offering bowl's awakenLanterns, and is cleared again when
 * that tick fires. The flag only changes the client-side particle effects. Right-clicking with the
 * soul wand checks SoulLanternData for access, then opens SoulLanternNetwork at this position.
 * Right-clicking with a moondew flask applies the player's progress to the flask and opens a
 * MoondewFlaskMenu bound to the hand and position. The block stays placed only on a sturdy top
 * face, dirt-tagged blocks, moss or pale moss.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.MoondewFlaskItem;
import com.telrenor.ghostworks.menu.MoondewFlaskMenu;
import com.telrenor.ghostworks.network.SoulLanternNetwork;
import com.telrenor.ghostworks.world.SoulLanternData;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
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

public class FaeLanternBlock extends Block
{
    public static final MapCodec<FaeLanternBlock> CODEC = simpleCodec(FaeLanternBlock::new);
    public static final BooleanProperty AWAKENED = BooleanProperty.create("awakened");
    /**
     * Coordinates are in sixteenths of a block. The outline is a centred 10×10 column from x/z 3
     * to 13, running the full height.
     */
    private static final VoxelShape SHAPE = box(3, 0, 3, 13, 16, 13);

    public FaeLanternBlock(final Properties properties)
    {
        super(properties);
        // A newly placed lantern starts dormant.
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
        // Support is accepted if the block below has a sturdy top face, or is in the dirt tag, or
        // is moss or pale moss.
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
    protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random)
    {
        // The guard skips a redundant block update when the flag is already false. UPDATE_CLIENTS
        // sends the change to clients, whose animateTick reads it.
        if (state.getValue(AWAKENED))
        {
            level.setBlock(pos, state.setValue(AWAKENED, false), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
                                          final Player player, final InteractionHand hand, final BlockHitResult hitResult)
    {
        if (stack.is(Ghostworks.SOUL_WAND.get()))
        {
            if (player instanceof ServerPlayer serverPlayer)
            {
                final SoulLanternData data = SoulLanternData.get(serverPlayer.level());
                // A player without access gets a message and FAIL, and no sound plays and no
                // network screen opens.
                if (!data.canUseSource(serverPlayer, pos))
                {
                    player.sendSystemMessage(Component.translatable("message.ghostworks.soul_lantern_private"));
                    return InteractionResult.FAIL;
                }

                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.9F, 1.25F);
                SoulLanternNetwork.open(serverPlayer, hand, pos);
            }
            // Only the server checks access. The client has no SoulLanternData here and always
            // reports SUCCESS.
            return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
        }
        // Any item other than the wand or the flask is passed on untouched.
        if (!stack.is(Ghostworks.MOONDEW_FLASK.get()))
        {
            return InteractionResult.PASS;
        }

        if (player instanceof ServerPlayer serverPlayer)
        {
            // Progress is written to the flask before the menu opens, so the menu sees the updated
            // stack.
            MoondewFlaskItem.applyPlayerProgress(player, stack);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0F, 1.45F);
            level.playSound(null, pos, SoundEvents.ALLAY_AMBIENT_WITH_ITEM, SoundSource.BLOCKS, 0.65F, 1.7F);

            // A new provider is built for each click and captures the hand and position the menu
            // works on.
            serverPlayer.openMenu(
                    new SimpleMenuProvider(
                            (containerId, inventory, menuPlayer) -> new MoondewFlaskMenu(containerId, inventory, hand, pos),
                            Component.translatable("container.ghostworks.fae_lantern")),
                    buffer -> {
                        // The client-side reader must take the values in this order: first whether
                        // the main hand was used, then the lantern position.
                        buffer.writeBoolean(hand == InteractionHand.MAIN_HAND);
                        buffer.writeBlockPos(pos);
                    });
        }

        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public void animateTick(final BlockState state, final Level level, final BlockPos pos, final RandomSource random)
    {
        // Awakened lanterns emit the tinted particle on every call, and dormant ones on about
        // half. END_ROD particles appear 1 in 2 calls when awake and 1 in 5 when dormant. ENCHANT
        // particles appear only while awake.
        final boolean awakened = state.getValue(AWAKENED);
        if (awakened || random.nextInt(2) == 0)
        {
            // Spawn points lie within ±0.225 of the centre on x and z, and 0.45 to 1.20 up.
            final double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.45;
            final double y = pos.getY() + 0.45 + random.nextDouble() * 0.75;
            final double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.45;
            level.addParticle(
                    ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.42F, 0.90F, 1.0F),
                    x, y, z, 0.0, 0.012, 0.0);
        }

        if (random.nextInt(awakened ? 2 : 5) == 0)
        {
            level.addParticle(ParticleTypes.END_ROD,
                    pos.getX() + 0.5,
                    pos.getY() + 0.90,
                    pos.getZ() + 0.5,
                    0.0,
                    0.018,
                    0.0);
        }

        if (awakened && random.nextInt(3) == 0)
        {
            // The angle places the particle on a circle of radius 0.70 around the block axis. The
            // velocity of −cos·0.025 and −sin·0.025 points back toward that axis while the
            // particle rises. At angle 0, for example, it spawns at x + 1.2 and moves −0.025 along
            // x.
            final double angle = random.nextDouble() * Math.PI * 2.0;
            level.addParticle(
                    ParticleTypes.ENCHANT,
                    pos.getX() + 0.5 + Math.cos(angle) * 0.70,
                    pos.getY() + 0.35 + random.nextDouble(),
                    pos.getZ() + 0.5 + Math.sin(angle) * 0.70,
                    -Math.cos(angle) * 0.025,
                    0.025,
                    -Math.sin(angle) * 0.025);
        }
    }
}
