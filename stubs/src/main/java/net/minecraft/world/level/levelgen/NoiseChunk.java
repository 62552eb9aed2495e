// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.NoiseChunk: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.DensityVolume;

/**
 * Samples a noise generator's density over a box of positions and decides their blocks: solid where the
 * density is positive, else the fluid the picker gives below its level, else nothing (air).
 */
public class NoiseChunk implements AutoCloseable {
    private final NoiseGeneratorSettings settings;
    private final Aquifer.FluidPicker fluids;

    public NoiseChunk(RandomState random, DensityFunction beardifier, NoiseGeneratorSettings settings,
                      Aquifer.FluidPicker fluids, Blender blender, DensityVolume volume) {
        this.settings = settings;
        this.fluids = fluids;
    }

    /** Null for the default block where the density is solid; else the fluid, or null above it. */
    public Aquifer aquifer() {
        return (x, y, z, density) -> {
            if (density > 0) {
                return null;
            }
            BlockState fluid = fluids.computeFluid(x, y, z).at(y);
            return fluid != null ? fluid : AIR;
        };
    }

    private static final BlockState AIR = net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();

    /** Samples density functions over a volume. */
    public Samplers cachingSamplers() {
        return new Samplers();
    }

    @Override
    public void close() {
    }

    /** Gives the sampler of a density function. */
    public static final class Samplers {
        public Sampler get(DensityFunction function) {
            return new Sampler(function);
        }
    }

    /** Samples one density function. */
    public record Sampler(DensityFunction function) {
        public Samples sampleVolume(DensityVolume volume) {
            double[] values = new double[volume.size()];
            for (int x = 0; x < volume.sizeX(); x++) {
                for (int y = 0; y < volume.sizeY(); y++) {
                    for (int z = 0; z < volume.sizeZ(); z++) {
                        values[volume.indexUnchecked(x, y, z)] =
                                function.compute(volume.blockX(x), volume.blockY(y), volume.blockZ(z));
                    }
                }
            }
            return new Samples(values);
        }
    }

    /** The sampled densities of a volume, by index. */
    public record Samples(double[] values) implements AutoCloseable {
        public double get(int index) {
            return values[index];
        }

        @Override
        public void close() {
        }
    }
}
