// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.feature.Feature: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Something world generation places at a position, such as a patch of plants or a ruin. It places
 * its blocks into the level it is given.
 */
public abstract class Feature<FC> {
    private Codec<FC> configCodec;
    private MapCodec<? extends Feature> codec;

    protected Feature() {
    }

    public Feature(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }

    public Codec<FC> configCodec() {
        return configCodec;
    }

    /** The codec the feature type registry holds for this feature; it always decodes to this feature. */
    public MapCodec<? extends Feature> codec() {
        if (codec == null) {
            codec = MapCodec.unit(this);
        }
        return codec;
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);

    public boolean place(FC config, WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random,
                         BlockPos origin) {
        return place(new FeaturePlaceContext<>(Optional.empty(), level, chunkGenerator, random, origin, config));
    }
}
