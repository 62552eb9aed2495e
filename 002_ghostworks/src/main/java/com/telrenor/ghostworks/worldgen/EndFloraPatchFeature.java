package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
 * Places a patch of Voidsoil with End plants on End stone ground. A placement counts as failed
 * unless at least five cells became Voidsoil.
 */
public final class EndFloraPatchFeature extends Feature<NoneFeatureConfiguration> {
    // INTENT: Generate a cohesive plant community on a small Voidsoil plot rather than individually scattered plants.
    public EndFloraPatchFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // INTENT: Anchor the patch on the top solid block of the origin column.
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // The patch is anchored on the origin column, and each cell later finds its own ground, so
        // the center may sit at a different height than its edges.
        BlockPos center = findGround(level, origin.getX(), origin.getZ());
        if (!isGardenGround(level.getBlockState(center))) {
            return false;
        }
        // The radius is 3 to 5, so the loop scans a square from 7x7 up to 11x11.
        int radius = 3 + random.nextInt(3);
        int prepared = 0;
        // INTENT: Keep delicate flowers as sparse accents, allowing hardy understory cover to form most of the patch.
        List<BlockState> understory = List.of(
            Ghostworks.VOID_TUFT.get().defaultBlockState(),
            Ghostworks.VOID_TUFT.get().defaultBlockState(),
            Ghostworks.RIFT_CLOVER.get().defaultBlockState(),
            Ghostworks.MINIATURE_HOLLOW_CHORUS.get().defaultBlockState(),
            Ghostworks.MINIATURE_HOLLOW_CHORUS.get().defaultBlockState(),
            Ghostworks.END_REEDS.get().defaultBlockState(),
            Ghostworks.END_REEDS.get().defaultBlockState());
        List<BlockState> accents = List.of(
            Ghostworks.FLOWERING_CHORUS_SHRUB.get().defaultBlockState(),
            Ghostworks.FLOWERING_CHORUS_SHRUB.get().defaultBlockState(),
            Ghostworks.CHORUS_LILY.get().defaultBlockState(),
            Ghostworks.LUMEN_ANEMONE.get().defaultBlockState(),
            Ghostworks.CHORUS_BELL.get().defaultBlockState());
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            // The random slack of 0 to 3 on the squared radius roughens the disc edge. With radius
            // 3, cells out to a squared distance of 12 can pass instead of 9.
            if (dx * dx + dz * dz > radius * radius + random.nextInt(4)) continue;
            // INTENT: Terrain-follow each cell independently so patches can span gentle slopes.
            BlockPos cell = findGround(level, origin.getX() + dx, origin.getZ() + dz);
            BlockPos plantPos = cell.above();
            // Cells with something already above the ground are skipped whole, so no soil, stone
            // or detail is placed beneath existing cover.
            if (!isGardenGround(level.getBlockState(cell)) || !level.getBlockState(plantPos).isAir()) continue;
            // INTENT: Soil is laid densely near the center and thins out toward the edge of the patch.
            float distance = (float) Math.sqrt(dx * dx + dz * dz) / radius;
            // The Voidsoil chance falls linearly from 0.72 at the center to 0.54 at the radius.
            // Jitter can let distance exceed 1, which lowers the chance a little further.
            if (random.nextFloat() < 0.72F - distance * 0.18F) {
                level.setBlock(cell, Ghostworks.VOIDSOIL.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                prepared++;
            } else if (random.nextInt(9) == 0) {
                // INTENT: Occasionally scatter Resonant End Stone among the soil so patches are not uniform Voidsoil.
                level.setBlock(cell, Ghostworks.RESONANT_END_STONE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // The ground is re-read because the cell may have just become Voidsoil or Resonant End
            // Stone. Cells that were already Voidsoil also get plants, even though they do not
            // count toward the prepared total.
            BlockState preparedGround = level.getBlockState(cell);
            // About 1 in 48 Voidsoil cells tries a ground decoration first. A plant is chosen only
            // if that roll is not taken or the decoration cannot survive there.
            if (preparedGround.is(Ghostworks.VOIDSOIL.get()) && (random.nextInt(48) != 0 || !placeGroundDecoration(level, plantPos, random))) {
                // INTENT: Make ground cover the most common result.
                BlockState candidate = selectGardenPlant(random, understory, accents);
                if (!candidate.isAir() && candidate.canSurvive(level, plantPos)) level.setBlock(plantPos, candidate, Block.UPDATE_CLIENTS);
            }
            // INTENT: Add infrequent volumetric and ecological details to break up the otherwise soft island-surface plane.
            if (random.nextInt(28) == 0) placeVoidglass(level, plantPos, random);
            if (random.nextInt(36) == 0) placeHollowStem(level, plantPos, random);
            if (random.nextInt(18) == 0) placeEchoLilyBelow(level, cell, random);
        }
        // INTENT: Report failure when too little soil was prepared for a real patch.
        return prepared >= 5;
    }

    private static BlockState selectGardenPlant(RandomSource random, List<BlockState> understory, List<BlockState> accents) {
        // The roll splits out of 100 as follows: stillmoss 23, roots 15, blossom carpet 9,
        // understory 16, accents 6, and air for the remaining 31.
        int community = random.nextInt(100);
        if (community < 23) return Ghostworks.STILLMOSS.get().defaultBlockState();
        if (community < 38) return Ghostworks.HOLLOW_CHORUS_ROOTS.get().defaultBlockState();
        if (community < 47) return Ghostworks.FALLEN_BLOSSOM_CARPET.get().defaultBlockState();
        // Duplicate entries in the lists weight the pick. For example, tufts take 2 of 7
        // understory picks.
        if (community < 63) return understory.get(random.nextInt(understory.size()));
        if (community < 69) return accents.get(random.nextInt(accents.size()));
        // INTENT: Leave the remaining roughly third of cells open.
        return Blocks.AIR.defaultBlockState();
    }

    private static boolean placeGroundDecoration(WorldGenLevel level, BlockPos pos, RandomSource random) {
        if (!level.getBlockState(pos).isAir()) return false;
        int kind = random.nextInt(100);
        BlockState state;
        if (kind < 34) state = Ghostworks.MOSSY_STEPPING_STONE.get().defaultBlockState();
        else if (kind < 58) state = Ghostworks.RUNE_GARDEN_STONE.get().defaultBlockState();
        else if (kind < 84) state = Ghostworks.HOLLOW_CHORUS_DRIFTWOOD.get().defaultBlockState();
        else state = Ghostworks.FALLEN_HOLLOW_CHORUS_LOG.get().defaultBlockState().setValue(BlockStateProperties.AXIS, random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z);
        // This sets a random facing only on states that have the property, so the log, which uses
        // an axis instead, is left unchanged.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.from2DDataValue(random.nextInt(4)));
        // Returning false lets the caller fall back to placing an ordinary plant.
        if (!state.canSurvive(level, pos)) return false;
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return true;
    }

    private static BlockPos findGround(WorldGenLevel level, int x, int z) {
        // WORLD_SURFACE_WG gives the first free position above the top block. Stepping down once
        // lands on the top solid block.
        BlockPos top = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, new BlockPos(x, level.getMaxY(), z));
        return level.getBlockState(top).isAir() ? top.below() : top;
    }

    private static boolean isGardenGround(BlockState state) {
        return state.is(Blocks.END_STONE) || state.is(Ghostworks.VOIDSOIL.get()) || state.is(Ghostworks.RESONANT_END_STONE.get());
    }

    private static void placeVoidglass(WorldGenLevel level, BlockPos floorPos, RandomSource random) {
        if (!level.getBlockState(floorPos).isAir()) return;
        BlockState state = Ghostworks.VOIDGLASS_CLUSTER.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP);
        if (state.canSurvive(level, floorPos)) level.setBlock(floorPos, state, Block.UPDATE_CLIENTS);
    }

    private static void placeHollowStem(WorldGenLevel level, BlockPos floorPos, RandomSource random) {
        if (!level.getBlockState(floorPos).isAir()) return;
        int height = 2 + random.nextInt(3);
        // The stem is 2 to 4 logs tall and stops at the first non-air block, so it may be shorter.
        for (int y = 0; y < height && level.getBlockState(floorPos.above(y)).isAir(); y++) {
            // INTENT: Build the stem from contiguous Hollow Chorus logs, at most four blocks tall, stopping at the first obstruction.
            level.setBlock(floorPos.above(y), Ghostworks.HOLLOW_CHORUS_LOG.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private static void placeEchoLilyBelow(WorldGenLevel level, BlockPos top, RandomSource random) {
        int depth = 8 + random.nextInt(7);
        // The search starts two blocks down, below the plant position's floor, and goes 8 to 14
        // blocks deep.
        for (int i = 2; i <= depth; i++) {
            BlockPos pos = top.below(i);
            // Only an air block with a solid block directly above it, meaning the underside of an
            // overhang, qualifies.
            if (!level.getBlockState(pos).isAir() || level.getBlockState(pos.above()).isAir()) continue;
            BlockState lily = Ghostworks.ECHO_LILY.get().defaultBlockState();
            // INTENT: Try only the first air pocket under an overhang, placing the lily only where it can survive.
            if (lily.canSurvive(level, pos)) level.setBlock(pos, lily, Block.UPDATE_CLIENTS);
            // The search ends after the first qualifying pocket, even if the lily could not
            // survive there.
            return;
        }
    }
}
