// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A generator that shapes its terrain by its settings' density function (the stand-in's world uses none). */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource, settings.value().seaLevel());
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    /** The block the settings give at a position: solid by density, else sea below sea level, else air. */
    private BlockState blockAt(int x, int y, int z, BlockState air) {
        NoiseGeneratorSettings s = settings.value();
        if (s.noiseRouter().finalDensity().compute(x, y, z) > 0) {
            return s.defaultBlock();
        }
        return y < s.seaLevel() ? s.defaultFluid() : air;
    }

    @Override
    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heights,
                                      RandomState random) {
        NoiseSettings shape = settings.value().noiseSettings().clampToHeightAccessor(heights);
        Predicate<BlockState> counts = type.isOpaque();
        BlockState air = net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        for (int y = shape.minY() + shape.height() - 1; y >= shape.minY(); y--) {
            if (counts.test(blockAt(x, y, z, air))) {
                return y;
            }
        }
        return heights.getMinY() - 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heights, RandomState random) {
        BlockState air = net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        BlockState[] column = new BlockState[heights.getHeight()];
        for (int i = 0; i < column.length; i++) {
            column[i] = blockAt(x, heights.getMinY() + i, z, air);
        }
        return new NoiseColumn(heights.getMinY(), column);
    }
}
