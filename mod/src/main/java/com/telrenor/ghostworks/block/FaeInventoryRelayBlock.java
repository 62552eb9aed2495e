/*
 * Keeps six boolean side flags in step with the neighbouring blocks and sends item use to the
 * relay's block entity. A side is set only when the neighbour's block entity is a Container that
 * is not a FaeDeviceBlockEntity, and all three state paths (placement, onPlace and updateShape)
 * decide this through isStorage. Placement reads the flags from the target position, onPlace reads
 * them again once the block is in the level, and updateShape refreshes only the side whose
 * neighbour changed. A resonance card binds on the server, a cursed jar extracts only when the
 * relay has a bound fae, and any other item passes.
 */
package com.telrenor.ghostworks.block;

import com.mojang.serialization.MapCodec;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.FaeDeviceBlockEntity;
import com.telrenor.ghostworks.blockentity.FaeInventoryRelayBlockEntity;
import com.telrenor.ghostworks.item.ResonanceCardItem;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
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
 * Relay of the fae storage network. Each side flag shows a conduit toward an adjacent storage
 * block; a resonance card used on it binds it to the card's core, and an empty cursed jar takes
 * back a fae installed in it.
 */
public class FaeInventoryRelayBlock extends BaseEntityBlock {
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");
    /**
     * Every Direction has an entry, because updateShape looks up whichever side changed.
     * withConnections walks all entries, so the map's unspecified iteration order does not matter.
     */
    private static final Map<Direction, BooleanProperty> CONNECTIONS = Map.of(Direction.NORTH, NORTH, Direction.SOUTH, SOUTH,
            Direction.EAST, EAST, Direction.WEST, WEST, Direction.UP, UP, Direction.DOWN, DOWN);

    public FaeInventoryRelayBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Each flag is forced to false so the default state has no connections, whatever state
        // any() happens to return.
        BlockState state = stateDefinition.any();
        for (BooleanProperty connection : CONNECTIONS.values()) {
            state = state.setValue(connection, false);
        }
        registerDefaultState(state);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds the block from its properties alone; the flags are block state, not
        // codec fields.
        return simpleCodec(FaeInventoryRelayBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, EAST, WEST, UP, DOWN);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FaeInventoryRelayBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the client ticks, to draw the link beam.
        return level.isClientSide()
                ? createTickerHelper(blockEntityType, Ghostworks.FAE_INVENTORY_RELAY_BE.get(), FaeInventoryRelayBlockEntity::clientTick)
                : null;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The flags come from the neighbours of the target position before the block exists, so a
        // relay placed next to a chest starts with that side set.
        return withConnections(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The base onPlace runs first, then the flags are recomputed for placements that do not go
        // through getStateForPlacement, such as a state set directly in the level.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        BlockState connected = withConnections(state, level, pos);
        // Block states are shared instances, so the identity test shows whether any flag changed.
        // The level is written only then, with UPDATE_CLIENTS, which sends the change to clients
        // without notifying neighbours.
        if (connected != state) level.setBlock(pos, connected, Block.UPDATE_CLIENTS);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Only the changed side is recomputed. For example, placing a chest to the east sets EAST
        // to true, and breaking it sets EAST back to false.
        return state.setValue(CONNECTIONS.get(direction), isStorage(level, neighborPos));
    }

    /**
     * Sets all six flags from the current neighbours. It takes a BlockGetter so both the placement
     * context's level and onPlace's level can use it.
     */
    private static BlockState withConnections(BlockState state, BlockGetter level, BlockPos pos) {
        for (Map.Entry<Direction, BooleanProperty> connection : CONNECTIONS.entrySet()) {
            state = state.setValue(connection.getValue(), isStorage(level, pos.relative(connection.getKey())));
        }
        return state;
    }

    /**
     * A storage block is one whose block entity is a container; other fae devices never are.
     */
    private static boolean isStorage(BlockGetter level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // A missing block entity fails the instanceof test, so air and plain blocks give false.
        // Fae devices are excluded even when they are containers, so relays never show a conduit
        // toward one another.
        return blockEntity instanceof Container && !(blockEntity instanceof FaeDeviceBlockEntity);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        // With no relay block entity at the position, the use passes to other handlers.
        if (!(level.getBlockEntity(pos) instanceof FaeInventoryRelayBlockEntity relay)) {
            return InteractionResult.PASS;
        }
        if (stack.is(Ghostworks.RESONANCE_CARD.get())) {
            // Binding happens only on a ServerLevel; the client just reports success.
            if (level instanceof ServerLevel serverLevel) {
                ResonanceCardItem.bind(stack, relay, serverLevel, player);
            }
        } else if (stack.is(Ghostworks.CURSED_JAR.get()) && relay.hasBoundFae()) {
            if (!level.isClientSide()) {
                relay.extractFae(player, hand, stack);
            }
        } else {
            return InteractionResult.PASS;
        }
        // Both handled cases report success: SUCCESS on the client and SUCCESS_SERVER on the
        // server.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
