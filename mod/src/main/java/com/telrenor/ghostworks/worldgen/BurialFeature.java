package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.SkeletonBurials;
import com.telrenor.ghostworks.block.BurialBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A grave: a headstone with a small pile of bones lying on the floor beside it, facing the same way.
 * The Overworld variant sits on the surface, the wither variant on a Nether floor.
 */
public final class BurialFeature extends Feature<NoneFeatureConfiguration> {
    /** False: the Overworld grave. True: the Nether (wither) grave. */
    private final boolean wither;

    public BurialFeature(boolean wither) {
        super(NoneFeatureConfiguration.CODEC);
        this.wither = wither;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        // The variant is chosen by dimension: the wither grave only in the Nether, the other only in the Overworld.
        if (!level.getLevel().dimension().equals(wither ? Level.NETHER : Level.OVERWORLD)) {
            return false;
        }
        BlockPos origin = ctx.origin();

        if (wither) {
            // Walk down at most 32 blocks from the origin to a floor that can seat a grave.
            int cap = origin.getY();
            // Stops two blocks above the world floor or after 32 steps; if no floor is found the
            // later suitability check rejects the origin, so a failed walk places nothing.
            while (origin.getY() > level.getMinY() + 1 && cap - origin.getY() < 32 && !suitable(level, origin)) {
                origin = origin.below();
            }
        }

        Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(ctx.random());
        // The headstone rises at the origin, the bones lie on the floor just beside it.
        BlockPos grave = origin;
        BlockPos bones = grave.relative(facing);
        // Both cells must be writable and seat a grave, so a grave never hangs over a ledge or
        // spills into an unloaded neighbour.
        if (!level.ensureCanWrite(grave) || !level.ensureCanWrite(bones) || !suitable(level, grave) || !suitable(level, bones)) {
            return false;
        }
        BurialBlock graveBlock = wither ? SkeletonBurials.WITHER_GRAVE.get() : SkeletonBurials.GRAVE.get();
        BurialBlock bonesBlock = wither ? SkeletonBurials.WITHER_BONES.get() : SkeletonBurials.BONES.get();
        // Both halves are marked as naturally generated.
        level.setBlock(bones, bonesBlock.defaultBlockState().setValue(BurialBlock.FACING, facing).setValue(BurialBlock.NATURAL, true), 2);
        level.setBlock(grave, graveBlock.defaultBlockState().setValue(BurialBlock.FACING, facing).setValue(BurialBlock.NATURAL, true), 2);
        // Tick the grave shortly after placement.
        level.scheduleTick(grave, graveBlock, 10);
        return true;
    }

    private boolean suitable(WorldGenLevel level, BlockPos pos) {
        // Three air blocks are required at each cell, so the block and the space above it stay
        // clear of terrain.
        if (!level.ensureCanWrite(pos) || !level.getBlockState(pos).isAir()
                || !level.getBlockState(pos.above()).isAir() || !level.getBlockState(pos.above(2)).isAir()) {
            return false;
        }
        BlockPos below = pos.below();
        BlockState ground = level.getBlockState(below);
        // A sturdy top face alone would accept waterlogged blocks; the fluid check keeps graves
        // off them.
        if (!ground.isFaceSturdy(level, below, Direction.UP) || !ground.getFluidState().isEmpty()) {
            return false;
        }
        return wither
                ? ground.is(Blocks.NETHERRACK) || ground.is(Blocks.SOUL_SAND) || ground.is(Blocks.SOUL_SOIL)
                        || ground.is(Blocks.BASALT) || ground.is(Blocks.BLACKSTONE) || ground.is(BlockTags.NYLIUM)
                : ground.is(BlockTags.DIRT) || ground.is(BlockTags.GRASS_BLOCKS) || ground.is(BlockTags.SAND)
                        || ground.is(Blocks.STONE) || ground.is(Blocks.GRAVEL)
                        || ground.is(Blocks.SNOW_BLOCK) || ground.is(Blocks.TERRACOTTA);
    }
}
