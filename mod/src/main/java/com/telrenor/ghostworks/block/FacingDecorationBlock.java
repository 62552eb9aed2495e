/*
 * A decorative block that faces one of the four horizontal directions and whose outline comes from
 * a Shape chosen when the block is built. The constructor builds the north-facing shape and
 * rotates it once into a map keyed by direction, so getShape is a simple lookup on the FACING
 * state. Placement turns the block toward the player, and rotate and mirror keep FACING consistent
 * when the block is transformed.
 */
package com.telrenor.ghostworks.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FacingDecorationBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Holds one shape for each horizontal direction, computed once per block instance and shared
     * by all of its states.
     */
    private final Map<Direction, VoxelShape> shapes;

    public FacingDecorationBlock(BlockBehaviour.Properties properties, Shape shape) {
        super(properties);
        // The built shape is taken as the north-facing one, and the default state is NORTH to
        // match, so a state that has not been turned shows the shape as written.
        this.shapes = Shapes.rotateHorizontal(shape(shape));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * Coordinates are in sixteenths of a block (0 to 16), given as minX, minY, minZ, maxX, maxY,
     * maxZ. The switch covers every Shape, so a new constant will not compile until it gets a case
     * here.
     */
    private static VoxelShape shape(Shape shape) {
        return switch (shape) {
            // For example, BRACKET has a base 10 wide and 4 high that reaches 12 deep from the
            // north edge, and an upright 4 wide that rises to 14 along that same edge.
            case BRACKET -> Shapes.or(
                    box(3.0, 0.0, 0.0, 13.0, 4.0, 12.0),
                    box(6.0, 4.0, 0.0, 10.0, 14.0, 5.0));
            case BENCH -> Shapes.or(
                    box(1.0, 5.0, 2.0, 15.0, 8.0, 14.0),
                    box(1.0, 8.0, 12.0, 15.0, 15.0, 15.0),
                    box(2.0, 0.0, 3.0, 5.0, 5.0, 13.0),
                    box(11.0, 0.0, 3.0, 14.0, 5.0, 13.0));
            case TABLE -> Shapes.or(
                    box(1.0, 10.0, 1.0, 15.0, 14.0, 15.0),
                    box(2.0, 0.0, 2.0, 5.0, 10.0, 5.0),
                    box(11.0, 0.0, 2.0, 14.0, 10.0, 5.0),
                    box(2.0, 0.0, 11.0, 5.0, 10.0, 14.0),
                    box(11.0, 0.0, 11.0, 14.0, 10.0, 14.0));
            case SHELF -> Shapes.or(
                    box(1.0, 2.0, 11.0, 15.0, 5.0, 16.0),
                    box(1.0, 8.0, 11.0, 15.0, 11.0, 16.0),
                    box(1.0, 14.0, 11.0, 15.0, 16.0, 16.0));
            case PLANTER -> Shapes.or(
                    box(1.0, 0.0, 2.0, 15.0, 9.0, 14.0),
                    box(2.0, 9.0, 3.0, 14.0, 12.0, 13.0));
            case SIGN -> Shapes.or(
                    box(1.0, 5.0, 6.0, 15.0, 14.0, 10.0),
                    box(7.0, 0.0, 7.0, 9.0, 5.0, 9.0));
            case HANGING_SIGN -> box(1.0, 5.0, 6.0, 15.0, 13.0, 10.0);
            case STOOL -> Shapes.or(
                    box(2.0, 6.0, 2.0, 14.0, 11.0, 14.0),
                    box(5.0, 0.0, 5.0, 11.0, 6.0, 11.0));
            case STEP_STONE -> box(1.0, 0.0, 1.0, 15.0, 4.0, 15.0);
            case ROCK -> Shapes.or(
                    box(2.0, 0.0, 2.0, 14.0, 7.0, 14.0),
                    box(4.0, 7.0, 4.0, 12.0, 11.0, 12.0));
            case DRIFTWOOD -> Shapes.or(
                    box(1.0, 1.0, 5.0, 15.0, 6.0, 11.0),
                    box(3.0, 4.0, 2.0, 7.0, 9.0, 7.0),
                    box(10.0, 3.0, 9.0, 14.0, 8.0, 15.0));
            case POST -> Shapes.or(
                    box(7.0, 0.0, 7.0, 9.0, 14.0, 9.0),
                    box(5.0, 12.0, 6.0, 11.0, 15.0, 10.0));
            case KOI -> box(3.0, 1.0, 5.0, 13.0, 5.0, 11.0);
            case FOUNTAIN -> Shapes.or(
                    box(1.0, 0.0, 1.0, 15.0, 4.0, 15.0),
                    box(5.0, 4.0, 5.0, 11.0, 12.0, 11.0),
                    box(3.0, 10.0, 3.0, 13.0, 14.0, 13.0));
            case DOORFRAME -> Shapes.or(
                    box(0.0, 0.0, 0.0, 3.0, 16.0, 4.0),
                    box(13.0, 0.0, 0.0, 16.0, 16.0, 4.0),
                    box(0.0, 13.0, 0.0, 16.0, 16.0, 4.0));
            case WINDOW -> Shapes.or(
                    box(0.0, 0.0, 6.0, 3.0, 16.0, 10.0),
                    box(13.0, 0.0, 6.0, 16.0, 16.0, 10.0),
                    box(0.0, 0.0, 6.0, 16.0, 3.0, 10.0),
                    box(0.0, 13.0, 6.0, 16.0, 16.0, 10.0));
            case SHUTTERS -> box(0.0, 0.0, 6.0, 16.0, 16.0, 10.0);
            case ARCH -> Shapes.or(
                    box(0.0, 0.0, 0.0, 4.0, 16.0, 6.0),
                    box(12.0, 0.0, 0.0, 16.0, 16.0, 6.0),
                    box(0.0, 11.0, 0.0, 16.0, 16.0, 6.0));
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces back toward the player who places it: a player looking east places a
        // block facing west.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is turned into the rotation that the mirror implies for the current facing,
        // then applied through rotate above, so FACING stays the only property to update.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or the setValue calls in the constructor and in
        // placement would fail.
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING is limited to the four horizontal directions, which are the keys of the rotated
        // map. Unless the block's properties turn collision off, this same shape also serves as
        // the collision box by default.
        return shapes.get(state.getValue(FACING));
    }

    /**
     * Each constant names one outline built in shape(); it changes only the hitbox, not the state
     * or the rotation.
     */
    public enum Shape {
        BRACKET,
        BENCH,
        TABLE,
        SHELF,
        PLANTER,
        SIGN,
        HANGING_SIGN,
        STOOL,
        STEP_STONE,
        ROCK,
        DRIFTWOOD,
        POST,
        KOI,
        FOUNTAIN,
        DOORFRAME,
        WINDOW,
        SHUTTERS,
        ARCH
    }
}
