/*
 * Builds a small roadside shrine on natural ground: a Fae Lantern on the surface block, an
 * offering bowl two blocks away, stepping stones to either side and a mossy, flowery clearing.
 * place() checks every required spot before changing any block, so a failed check leaves the world
 * as it was. The lantern and bowl are set last, after the clearing pass, so they replace any
 * carpet or flower placed on their spots. Ground is always found through the
 * MOTION_BLOCKING_NO_LEAVES heightmap, so leaf canopies are looked through.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;

/** Places a Fae Lantern with an offering bowl, stepping stones and a mossy clearing. */
public final class FaeWaystationFeature extends SimpleFeature {
    /**
     * These are the flowers the clearing picks from evenly.
     */
    private static final List<BlockState> FLOWERS = List.of(Blocks.BLUE_ORCHID.defaultBlockState(),
            Blocks.ALLIUM.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState(),
            Blocks.CORNFLOWER.defaultBlockState(), Blocks.LILY_OF_THE_VALLEY.defaultBlockState());

    @Override
    public boolean place(final Context context) {
        var level = context.level();
        var random = context.random();
        var centre = findGround(level, context.origin().getX(), context.origin().getZ());
        if (!isNaturalGround(level.getBlockState(centre))) return false;

        var lantern = centre.above();
        var lanternState = Ghostworks.FAE_LANTERN.get().defaultBlockState();
        // The lantern spot must be replaceable, hold no fluid and support the lantern.
        if (!canReplace(level, lantern) || !lanternState.canSurvive(level, lantern))
            return false;

        // A random cardinal direction sets where the bowl goes, and the stepping stones sit on the
        // two perpendicular sides, each two blocks from the centre.
        var direction = Direction.from2DDataValue(random.nextInt(4));
        var offeringGround = findGround(level, centre.getX() + direction.getStepX() * 2,
                centre.getZ() + direction.getStepZ() * 2);
        var offering = offeringGround.above();
        var bowlState = Ghostworks.FAE_OFFERING_BOWL.get().defaultBlockState();
        if (!isNaturalGround(level.getBlockState(offeringGround))
                || !canReplace(level, offering) || !bowlState.canSurvive(level, offering))
            return false;

        // The stepping stones are placed before the clearing, so the clearing's canReplace check
        // skips their spots unless a stone is replaceable.
        placeSteppingStone(level, centre, direction.getClockWise(), random);
        placeSteppingStone(level, centre, direction.getCounterClockWise(), random);
        softenClearing(level, centre, random);
        // Block.UPDATE_CLIENTS is flag 2, which sends the change to clients without neighbour
        // updates.
        level.setBlock(lantern, lanternState, Block.UPDATE_CLIENTS);
        level.setBlock(offering, bowlState, Block.UPDATE_CLIENTS);
        return true;
    }

    private static void softenClearing(final WorldGenLevel level, final BlockPos centre,
                                       final net.minecraft.util.RandomSource random) {
        for (int x = -3; x <= 3; ++x)
            for (int z = -3; z <= 3; ++z) {
                int distance = x * x + z * z;
                // Squared distances up to 6 are always kept and 7 to 10 are kept on a coin flip;
                // for example, (2, 2) at 8 is kept half the time, while (3, 2) at 13 is never
                // kept.
                if (distance > 10 || distance > 6 && random.nextBoolean()) continue;
                var ground = findGround(level, centre.getX() + x, centre.getZ() + z);
                // Columns more than two blocks above or below the centre are skipped, which keeps
                // the clearing to nearby level ground.
                if (Math.abs(ground.getY() - centre.getY()) > 2
                        || !isNaturalGround(level.getBlockState(ground))) continue;
                // Blocks in the dirt tag turn to moss 72% of the time, including the block under
                // the centre.
                if (level.getBlockState(ground).is(net.minecraft.tags.BlockTags.DIRT)
                        && random.nextFloat() < 0.72F)
                    level.setBlock(ground, Blocks.MOSS_BLOCK.defaultBlockState(),
                            Block.UPDATE_CLIENTS);
                var decoration = ground.above();
                // The centre column gets no decoration because the lantern will occupy that spot.
                if ((x != 0 || z != 0) && canReplace(level, decoration)) {
                    BlockState block = null;
                    // The bands are 28% moss carpet, 15% flower, 6% brown mushroom and 51%
                    // nothing.
                    int roll = random.nextInt(100);
                    if (roll < 28) block = Blocks.MOSS_CARPET.defaultBlockState();
                    else if (roll < 43)
                        block = FLOWERS.get(random.nextInt(FLOWERS.size()));
                    else if (roll < 49) block = Blocks.BROWN_MUSHROOM.defaultBlockState();
                    if (block != null && block.canSurvive(level, decoration))
                        level.setBlock(decoration, block, Block.UPDATE_CLIENTS);
                }
            }
    }

    private static void placeSteppingStone(final WorldGenLevel level, final BlockPos centre,
                                           final Direction direction,
                                           final net.minecraft.util.RandomSource random) {
        var ground = findGround(level, centre.getX() + direction.getStepX() * 2,
                centre.getZ() + direction.getStepZ() * 2);
        var position = ground.above();
        var state = Ghostworks.MOSSY_STEPPING_STONE.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING,
                        Direction.from2DDataValue(random.nextInt(4)));
        if (isNaturalGround(level.getBlockState(ground)) && canReplace(level, position)
                && state.canSurvive(level, position))
            level.setBlock(position, state, Block.UPDATE_CLIENTS);
    }

    private static BlockPos findGround(final WorldGenLevel level, final int x, final int z) {
        var position = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, level.getMaxY(), z));
        // The heightmap gives the position above the top counted block, so this steps down without
        // checking what is there.
        return position.below();
    }

    private static boolean isNaturalGround(final BlockState state) {
        return state.is(net.minecraft.tags.BlockTags.DIRT) || state.is(Blocks.MOSS_BLOCK)
                || state.is(Blocks.PALE_MOSS_BLOCK) || state.is(Blocks.MUD)
                || state.is(Blocks.MUDDY_MANGROVE_ROOTS);
    }

    private static boolean canReplace(final WorldGenLevel level, final BlockPos position) {
        // Water-filled or waterlogged spots are rejected even when the block itself is
        // replaceable.
        return level.getBlockState(position).canBeReplaced()
                && level.getFluidState(position).isEmpty();
    }
}
