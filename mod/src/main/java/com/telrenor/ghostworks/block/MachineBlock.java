package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.blockentity.CursedQuarryBlockEntity;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Block of a facing machine whose behaviour lives in its block entity: it places the entity, ticks
 * it on the server and opens its menu with the position written for the client. The entity drops
 * its contents itself when the block goes.
 */
public class MachineBlock<T extends BlockEntity> extends HorizontalFacingEntityBlock {
    private final Supplier<? extends BlockEntityType<? extends T>> type;
    @Nullable
    private final BlockEntityTicker<T> serverTicker;

    public MachineBlock(BlockBehaviour.Properties properties, Supplier<? extends BlockEntityType<? extends T>> type,
            @Nullable BlockEntityTicker<T> serverTicker) {
        super(properties);
        this.type = type;
        this.serverTicker = serverTicker;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Nullable
    @Override
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> blockEntityType) {
        return level.isClientSide() || serverTicker == null ? null : createTickerHelper(blockEntityType, type.get(), serverTicker);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof MenuProvider machine)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) {
            // The first player who may interact with an ownerless quarry becomes its owner.
            if (machine instanceof CursedQuarryBlockEntity quarry) quarry.claimOwner(serverPlayer);
            serverPlayer.openMenu(machine, buffer -> buffer.writeBlockPos(pos));
        }
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
