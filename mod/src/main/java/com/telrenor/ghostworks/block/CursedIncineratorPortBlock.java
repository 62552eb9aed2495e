/*
 * Generic base for incinerator shell blocks that carry a block entity of type T. The subclass
 * supplies the entity type lazily along with an optional server ticker, and both newBlockEntity
 * and getTicker read that supplier only when the game asks. Placement and removal on the server
 * call CursedIncineratorMultiblock.updateVisuals at the position, and while FORMED is true
 * animateTick draws the interior fire. Empty-hand uses open the block entity's menu when it
 * implements MenuProvider.
 */
package com.telrenor.ghostworks.block;

import com.mojang.serialization.MapCodec;
import com.telrenor.ghostworks.blockentity.CursedIncineratorMultiblock;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A part of the cursed incinerator shell that has a block entity. Like the casing, it re-evaluates
 * the structure when placed or removed and shows the interior fire while FORMED; it ticks its
 * entity on the server and opens its menu if it has one. The entity drops its contents itself
 * when the block goes.
 */
public abstract class CursedIncineratorPortBlock<T extends BlockEntity> extends BaseEntityBlock {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    private final Supplier<? extends BlockEntityType<T>> type;
    /**
     * Null means the block entity does not tick at all; see getTicker.
     */
    @Nullable
    private final BlockEntityTicker<T> serverTicker;

    protected CursedIncineratorPortBlock(BlockBehaviour.Properties properties, Supplier<? extends BlockEntityType<T>> type,
            @Nullable BlockEntityTicker<T> serverTicker) {
        super(properties);
        this.type = type;
        this.serverTicker = serverTicker;
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The unit codec yields this same block instance without reading any data.
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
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
        // There is no ticker on the client or when none was given. createTickerHelper also returns
        // null when blockEntityType differs from this block's type, so serverTicker is only ever
        // used for a matching type.
        return level.isClientSide() || serverTicker == null ? null : createTickerHelper(blockEntityType, type.get(), serverTicker);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof MenuProvider port)) return InteractionResult.PASS;
        // The menu is opened only on the server, and the block position is written into the open
        // request for the client.
        if (player instanceof ServerPlayer serverPlayer) serverPlayer.openMenu(port, buffer -> buffer.writeBlockPos(pos));
        // Both sides report success, so no further handler runs for this click.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Structure re-evaluation runs only on the server, after the block is already in the
        // level.
        if (!level.isClientSide()) CursedIncineratorMultiblock.updateVisuals(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // This runs after the block is gone, so updateVisuals sees the position without this part.
        // It only ever receives a ServerLevel, so no side check is needed.
        CursedIncineratorMultiblock.updateVisuals(level, pos);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The 12 is passed unchanged to animateInteriorFire, and a part that is not formed shows
        // no fire.
        if (state.getValue(FORMED)) CursedIncineratorMultiblock.animateInteriorFire(level, pos, random, 12);
    }
}
