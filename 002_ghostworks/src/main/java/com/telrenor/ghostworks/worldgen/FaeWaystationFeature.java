package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places a fae lantern and offering bowl on natural dirt-like ground, with a mossy clearing and
 * two stepping stones.
 */
public final class FaeWaystationFeature extends Feature<NoneFeatureConfiguration> {
    // INTENT: Flowers scattered through the small clearing around the waystation.
    private static final List<BlockState> FLOWERS = List.of(
        Blocks.BLUE_ORCHID.defaultBlockState(),
        Blocks.ALLIUM.defaultBlockState(),
        Blocks.AZURE_BLUET.defaultBlockState(),
        Blocks.CORNFLOWER.defaultBlockState(),
        Blocks.LILY_OF_THE_VALLEY.defaultBlockState());

    public FaeWaystationFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();

        BlockPos center = findGround(level, context.origin().getX(), context.origin().getZ());
        if (!isNaturalGround(level.getBlockState(center)))
            return false;

        BlockPos lanternPos = center.above();
        BlockState lantern = Ghostworks.FAE_LANTERN.get().defaultBlockState();
        // Every check runs before softenClearing, so a rejected site leaves the terrain untouched.
        if (!canReplace(level, lanternPos) || !lantern.canSurvive(level, lanternPos))
            return false;

        Direction bowlDirection = Direction.from2DDataValue(random.nextInt(4));
        // The bowl sits two blocks out in a random cardinal direction, at that column's own ground
        // height.
        BlockPos bowlGround = findGround(level,
                center.getX() + bowlDirection.getStepX() * 2,
                center.getZ() + bowlDirection.getStepZ() * 2);
        BlockPos bowlPos = bowlGround.above();

        // INTENT: Require the bowl spot itself to be placeable before changing any terrain.
        BlockState bowl = Ghostworks.FAE_OFFERING_BOWL.get().defaultBlockState();
        if (!isNaturalGround(level.getBlockState(bowlGround)) || !canReplace(level, bowlPos)
                || !bowl.canSurvive(level, bowlPos))
            return false;

        // The clearing is softened before the lantern is placed so that decorations cannot take
        // the lantern or bowl spots. The center cell is skipped, and the bowl spot is filled
        // afterwards whatever the clearing put there.
        softenClearing(level, center, random);
        level.setBlock(lanternPos, lantern, Block.UPDATE_CLIENTS);
        level.setBlock(bowlPos, bowl, Block.UPDATE_CLIENTS);
        // The stones go perpendicular to the bowl, one on each side of the lantern, two blocks
        // out.
        placeSteppingStone(level, center, bowlDirection.getClockWise(), random);
        placeSteppingStone(level, center, bowlDirection.getCounterClockWise(), random);
        return true;
    }

    private static void softenClearing(WorldGenLevel level, BlockPos center, RandomSource random) {
        // PERFORMANCE: The nested loop is bounded to a 7x7 area around the center.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int distance = dx * dx + dz * dz;
                // INTENT: Use an organic, uneven disc to avoid an obviously mechanical construction site circle.
                if (distance > 10 || (distance > 6 && random.nextBoolean()))
                    continue;

                BlockPos ground = findGround(level, center.getX() + dx, center.getZ() + dz);
                // INTENT: Skip columns that lie more than two blocks above or below the center.
                if (Math.abs(ground.getY() - center.getY()) > 2
                        || !isNaturalGround(level.getBlockState(ground)))
                    continue;

                if (level.getBlockState(ground).is(BlockTags.DIRT))
                    // INTENT: Turn most dirt-tagged ground into moss.
                    if (random.nextFloat() < 0.72F)
                        level.setBlock(ground, Blocks.MOSS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);

                BlockPos grass = ground.above();
                // The center is skipped because the lantern goes above it.
                if (dx == 0 && dz == 0 || !canReplace(level, grass))
                    continue;

                BlockState decoration = null;
                // INTENT: Add modest visual wear and growth without turning the waystation into a dense forest patch.
                int roll = random.nextInt(100);
                // Out of 100, the result is moss carpet 28, flower 15, mushroom 6, and nothing for
                // the other 51.
                if (roll < 28)
                    decoration = Blocks.MOSS_CARPET.defaultBlockState();
                else if (roll < 43)
                    decoration = FLOWERS.get(random.nextInt(FLOWERS.size()));
                else if (roll < 49)
                    decoration = Blocks.BROWN_MUSHROOM.defaultBlockState();

                // INTENT: Only place decorations that can survive on the spot.
                if (decoration != null && decoration.canSurvive(level, grass))
                    level.setBlock(grass, decoration, Block.UPDATE_CLIENTS);
            }
        }
    }

    private static void placeSteppingStone(WorldGenLevel level, BlockPos center, Direction direction,
            RandomSource random) {
        // INTENT: Place a randomly turned stepping stone two blocks from the center in the given direction.
        BlockPos ground = findGround(level,
                center.getX() + direction.getStepX() * 2,
                center.getZ() + direction.getStepZ() * 2);
        BlockPos stonePos = ground.above();
        BlockState stone = Ghostworks.MOSSY_STEPPING_STONE.get().defaultBlockState().setValue(
                BlockStateProperties.HORIZONTAL_FACING, Direction.from2DDataValue(random.nextInt(4)));
        // If the spot does not fit, the stone is silently skipped, so a waystation may get zero,
        // one or two stones.
        if (isNaturalGround(level.getBlockState(ground)) && canReplace(level, stonePos)
                && stone.canSurvive(level, stonePos))
            level.setBlock(stonePos, stone, Block.UPDATE_CLIENTS);
    }

    private static BlockPos findGround(WorldGenLevel level, int x, int z) {
        // This heightmap ignores leaves, so the ground is found under tree canopies rather than on
        // top of them.
        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, level.getMaxY(), z));
        return top.below();
    }

    private static boolean isNaturalGround(BlockState state) {
        return state.is(BlockTags.DIRT) || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.PALE_MOSS_BLOCK)
                || state.is(Blocks.MUD) || state.is(Blocks.MUDDY_MANGROVE_ROOTS);
    }

    private static boolean canReplace(WorldGenLevel level, BlockPos pos) {
        // INTENT: Skip positions holding fluid so submerged blocks are left alone.
        return level.getBlockState(pos).canBeReplaced() && level.getFluidState(pos).isEmpty();
    }
}
