/*
 * Estimates, for any block column, the top solid height and the height of water exposed at the
 * surface. A noise-based generator is answered by running its own final-density router and aquifer
 * over 4x4 column cells, while any other generator is answered from its heightmap queries. Both
 * lookups in the returned Heights share one lazily filled cache of per-cell arrays, so querying
 * either lookup samples the whole cell once for both. Each cell is scanned top-down until every
 * column has hit a block that the OCEAN_FLOOR_WG heightmap counts.
 */
package com.telrenor.ghostworks.worldgen;

import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BiFunction;
import java.util.function.IntBinaryOperator;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.DensityVolume;

/** Samples broad terrain against the real router at stable 4x4 anchors. */
public final class DungeonTerrainSurvey {
    /**
     * The ground lookup gives the Y of the top counted block in a column, and the water lookup
     * gives a water surface Y or Integer.MIN_VALUE when the column has none.
     */
    public record Heights(IntBinaryOperator ground, IntBinaryOperator water) {
    }

    /**
     * This is the side length of a sampled cell, so one sample covers 16 columns and fills a
     * 32-entry array.
     */
    private static final int WIDTH = 4;

    private DungeonTerrainSurvey() {
    }

    public static IntBinaryOperator ground(
            ChunkGenerator generator,
            RandomState random,
            LevelHeightAccessor heights
    ) {
        // Each call builds a new survey with its own empty cache, so callers that query many
        // columns should keep the returned operator.
        return survey(generator, random, heights).ground();
    }

    public static Heights survey(
            ChunkGenerator generator,
            RandomState random,
            LevelHeightAccessor heights
    ) {
        // This is an exact class test, so subclasses of NoiseBasedChunkGenerator also take the
        // heightmap fallback.
        if (generator.getClass() != NoiseBasedChunkGenerator.class) {
            var dry = (IntBinaryOperator) (x, z) -> generator.getFirstOccupiedHeight(
                    x, z, Heightmap.Types.OCEAN_FLOOR_WG, heights, random);
            return new Heights(dry, (x, z) -> {
                var surface = generator.getFirstOccupiedHeight(
                        x, z, Heightmap.Types.WORLD_SURFACE_WG, heights, random);
                // Water is reported only when the world-surface height lies above the ocean-floor
                // height and the base column holds water at that Y; otherwise the result is
                // Integer.MIN_VALUE, the same marker the sampled path uses.
                return surface > dry.applyAsInt(x, z)
                        && generator.getBaseColumn(x, z, heights, random)
                                .getBlock(surface).getFluidState().is(FluidTags.WATER)
                                ? surface : Integer.MIN_VALUE;
            });
        }

        var settings = ((NoiseBasedChunkGenerator) generator).generatorSettings().value();
        var shape = settings.noiseSettings().clampToHeightAccessor(heights);
        // Keys are packed cell anchors with Y fixed at 0. The map is never cleared, so it grows by
        // one 32-int array for each distinct cell queried.
        var cache = new HashMap<Long, int[]>();
        BiFunction<Integer, Integer, int[]> cells = (x, z) -> {
            // floorMod keeps anchors aligned for negative coordinates; for example, x = -3 gives
            // floorMod 1 and anchor -4, not 0.
            var startX = x - Math.floorMod(x, WIDTH);
            var startZ = z - Math.floorMod(z, WIDTH);
            return cache.computeIfAbsent(BlockPos.asLong(startX, 0, startZ),
                    anchor -> sample(startX, startZ, random, settings, shape, heights.getMinY()));
        };
        // Ground values sit at index localX*4+localZ and water values sit 16 entries later; for
        // example, (6, -1) uses anchor (4, -4), local (2, 3), ground index 11 and water index 27.
        return new Heights(
                (x, z) -> cells.apply(x, z)[Math.floorMod(x, WIDTH) * WIDTH
                        + Math.floorMod(z, WIDTH)],
                (x, z) -> cells.apply(x, z)[WIDTH * WIDTH + Math.floorMod(x, WIDTH) * WIDTH
                        + Math.floorMod(z, WIDTH)]);
    }

    private static int[] sample(
            int x,
            int z,
            RandomState random,
            NoiseGeneratorSettings settings,
            NoiseSettings shape,
            int minY
    ) {
        var columns = WIDTH * WIDTH;
        var result = new int[columns * 2];
        // Integer.MIN_VALUE marks a ground entry as unresolved during the scan, and it marks a
        // water entry as having no water.
        Arrays.fill(result, Integer.MIN_VALUE);
        if (shape.height() <= 0) {
            // An empty clamped height leaves nothing to sample, so every ground entry becomes one
            // below the floor and water stays absent.
            Arrays.fill(result, 0, columns, minY - 1);
            return result;
        }

        var volume = new DensityVolume(WIDTH, shape.height(), WIDTH, x, shape.minY(), z);
        try (
                var noise = new NoiseChunk(random, null, settings, fluids(settings),
                        Blender.empty(), volume);
                var density = noise.cachingSamplers()
                        .get(settings.noiseRouter().finalDensity()).sampleVolume(volume)
        ) {
            // This is the OCEAN_FLOOR_WG opacity test, so air, fluids and non-blocking blocks do
            // not end a column's scan.
            var solid = Heightmap.Types.OCEAN_FLOOR_WG.isOpaque();
            boolean[] exposed = new boolean[columns];
            var unresolved = columns;

            // Scanning from the highest layer down makes the first counted block the top one, and
            // the loop exits as soon as unresolved reaches zero.
            for (int localY = volume.sizeY() - 1; localY >= 0 && unresolved > 0; --localY) {
                var blockY = volume.blockY(localY);
                for (int localX = 0; localX < WIDTH; ++localX) {
                    for (int localZ = 0; localZ < WIDTH; ++localZ) {
                        var column = localX * WIDTH + localZ;
                        if (result[column] != Integer.MIN_VALUE) continue;
                        var state = noise.aquifer().computeSubstance(
                                x + localX, blockY, z + localZ,
                                density.get(volume.indexUnchecked(localX, localY, localZ)));
                        // A null substance is replaced with the dimension's default block, which
                        // stands in as solid.
                        if (state == null) state = settings.defaultBlock();
                        // Only the first non-air block in a column is checked, so water is
                        // recorded only when nothing but air lies above it.
                        if (!exposed[column] && !state.isAir()) {
                            exposed[column] = true;
                            if (state.getFluidState().is(FluidTags.WATER)) {
                                result[columns + column] = blockY;
                            }
                        }
                        if (solid.test(state)) {
                            result[column] = blockY;
                            --unresolved;
                        }
                    }
                }
            }
        }

        for (int column = 0; column < columns; ++column) {
            // Columns with no counted block anywhere in range report one below the floor, matching
            // the empty-height case.
            if (result[column] == Integer.MIN_VALUE) result[column] = minY - 1;
        }
        return result;
    }

    private static Aquifer.FluidPicker fluids(NoiseGeneratorSettings settings) {
        // Below min(-54, sea level) the picker returns lava; elsewhere it returns the settings'
        // default fluid at sea level, or an air status when the debug flag disables fluids.
        var lava = new Aquifer.FluidStatus(-54, Blocks.LAVA.defaultBlockState());
        var sea = new Aquifer.FluidStatus(settings.seaLevel(), settings.defaultFluid());
        var air = new Aquifer.FluidStatus(DimensionType.MIN_Y * 2, Blocks.AIR.defaultBlockState());
        return (x, y, z) -> SharedConstants.DEBUG_DISABLE_FLUID_GENERATION ? air
                : y < Math.min(-54, settings.seaLevel()) ? lava : sea;
    }
}
