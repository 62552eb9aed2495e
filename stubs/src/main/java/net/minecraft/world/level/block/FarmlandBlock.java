// Stand-in for the game's type net.minecraft.world.level.block.FarmlandBlock: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.BlockGetter;

/** Tilled soil; without water or a crop on it, a random tick turns it back into its soil block. */
public class FarmlandBlock extends Block {
    public static final IntegerProperty MOISTURE = BlockStateProperties.MOISTURE;
    private final Block soil;

    protected FarmlandBlock() {
        this(Blocks.DIRT, BlockBehaviour.Properties.of());
    }

    public FarmlandBlock(BlockBehaviour.Properties properties) {
        this(Blocks.DIRT, properties);
    }

    public FarmlandBlock(Block soil, BlockBehaviour.Properties properties) {
        super(properties);
        this.soil = soil;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MOISTURE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return box(0, 0, 0, 16, 15, 16);
    }

    /**
     * Unlike the game, which keeps MOISTURE topped up near water or in rain and counts it down
     * before turning the block to dirt, this stub ignores moisture and rain and reverts at once.
     */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getBlockState(pos.above()).getBlock() instanceof CropBlock) return;
        boolean wet = false;
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-4, 0, -4), pos.offset(4, 1, 4))) {
            if (level.getBlockState(near).is(Blocks.WATER)) {
                wet = true;
                break;
            }
        }
        if (!wet) level.setBlock(pos, soil.defaultBlockState(), UPDATE_ALL);
    }
}
