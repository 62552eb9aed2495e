/*
 * Handles right-clicks on a block whose state lives in a FaeCoreBlockEntity, choosing an action by
 * the held item. A bound fae item is installed into the core. A cursed jar pulls the fae out when
 * one is installed. A resonance card is cleared while sneaking, or otherwise imprinted from the
 * core. An empty hand, and any item no branch takes, goes to openCore. Every branch first finds
 * the block entity at the clicked position and does world changes only on the server, while both
 * sides report success. On the client, the installed fae kind tints a particle effect.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.FaeCoreBlockEntity;
import com.telrenor.ghostworks.item.BoundFaeKind;
import com.telrenor.ghostworks.item.ResonanceCardItem;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class FaeCoreBlock extends BaseEntityBlock
{
    public static final MapCodec<FaeCoreBlock> CODEC = simpleCodec(FaeCoreBlock::new);

    public FaeCoreBlock(final Properties properties)
    {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec()
    {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state)
    {
        // The block is drawn with its baked model.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state)
    {
        return new FaeCoreBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit)
    {
        return openCore(level, pos, player);
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
                                          final Player player, final InteractionHand hand, final BlockHitResult hit)
    {
        // Without a FaeCoreBlockEntity at this position nothing can be read, so PASS hands the
        // click on to other handling.
        if (!(level.getBlockEntity(pos) instanceof FaeCoreBlockEntity core))
        {
            return InteractionResult.PASS;
        }

        if (stack.is(Ghostworks.BOUND_FAE.get()))
        {
            // installFae runs only on the server, and its boolean result gates the awakening
            // message, so a refused install sends no chat. Either way the click counts as handled.
            if (!level.isClientSide() && core.installFae(stack, player))
            {
                player.sendSystemMessage(Component.translatable("message.ghostworks.fae_core_awakened"));
            }
            return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
        }

        // The jar is taken here only while the core holds a fae. With an empty core, the jar falls
        // through to openCore, which reports the core as empty.
        if (stack.is(Ghostworks.CURSED_JAR.get()) && core.hasBoundFae())
        {
            if (!level.isClientSide())
            {
                core.extractFae(player, hand, stack);
            }
            return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
        }

        if (stack.is(Ghostworks.RESONANCE_CARD.get()))
        {
            // The card branch always returns success, so holding a card never opens the menu.
            // Sneaking clears the card on the server. Otherwise the card is imprinted only on a
            // ServerLevel with a fae installed, and is silently ignored when the core is empty.
            if (player.isShiftKeyDown())
            {
                if (!level.isClientSide())
                {
                    ResonanceCardItem.clear(stack, player);
                }
            }
            else if (level instanceof ServerLevel serverLevel && core.hasBoundFae())
            {
                ResonanceCardItem.imprint(stack, core, serverLevel, player);
            }
            return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
        }

        return openCore(level, pos, player);
    }

    /**
     * Shared by empty-hand clicks and by items no branch above claimed. It opens the core's menu
     * only when a fae is installed.
     */
    private InteractionResult openCore(final Level level, final BlockPos pos, final Player player)
    {
        if (!(level.getBlockEntity(pos) instanceof FaeCoreBlockEntity core))
        {
            return InteractionResult.PASS;
        }

        // With no fae installed, the player gets a chat message instead of a menu.
        if (!core.hasBoundFae())
        {
            if (!level.isClientSide())
            {
                player.sendSystemMessage(Component.translatable("message.ghostworks.fae_core_empty"));
            }
            return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
        }

        if (player instanceof ServerPlayer serverPlayer)
        {
            // The core itself is the menu provider. The block position is written into the extra
            // open data so the client-side menu can find the same core.
            serverPlayer.openMenu(core, buffer -> buffer.writeBlockPos(pos));
        }

        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Nullable
    @Override
    protected MenuProvider getMenuProvider(final BlockState state, final Level level, final BlockPos pos)
    {
        // Returns null when no core block entity is present at the position.
        return level.getBlockEntity(pos) instanceof FaeCoreBlockEntity core ? core : null;
    }

    @Override
    public void animateTick(final BlockState state, final Level level, final BlockPos pos, final RandomSource random)
    {
        // Runs on the client. It draws nothing without a fae kind, and skips about half of all
        // calls through the nextInt(2) check, which thins the particle stream.
        if (!(level.getBlockEntity(pos) instanceof FaeCoreBlockEntity core)
                || core.getFaeKind() == null
                || random.nextInt(2) != 0)
        {
            return;
        }

        final BoundFaeKind kind = core.getFaeKind();
        // The color is packed as 0xRRGGBB, and each byte is scaled to 0–1. For example, 0x66E5FF
        // gives red 102/255 ≈ 0.40, green 229/255 ≈ 0.90 and blue 1.0.
        final float red = ((kind.color() >> 16) & 0xFF) / 255.0F;
        final float green = ((kind.color() >> 8) & 0xFF) / 255.0F;
        final float blue = (kind.color() & 0xFF) / 255.0F;
        // The spawn point lies within ±0.275 of the block centre on x and z, and 0.70 to 1.15
        // above the block's base. It drifts slowly upward at 0.015 per tick.
        level.addParticle(
                ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, red, green, blue),
                pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.55,
                pos.getY() + 0.70 + random.nextDouble() * 0.45,
                pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.55,
                0,
                0.015,
                0);
    }
}
