/*
 * Base for features without configuration. Its codec is a unit codec that always yields this same
 * feature instance. The vanilla FeaturePlaceContext is unpacked through the four-argument overload
 * into a Context record, which is passed to the subclass's place(Context). register memoizes the
 * factory so the registered codec supplier and the returned supplier share one instance.
 */
package com.telrenor.ghostworks.worldgen;

import com.google.common.base.Suppliers;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.neoforged.neoforge.registries.DeferredRegister;

public abstract class SimpleFeature extends Feature {
    /**
     * A unit codec stores no fields and decodes to this instance.
     */
    private final MapCodec<? extends Feature> codec = MapCodec.unit(this);

    @Override
    public final MapCodec<? extends Feature> codec() {
        return this.codec;
    }

    public final boolean place(
            WorldGenLevel level,
            ChunkGenerator chunkGenerator,
            RandomSource random,
            BlockPos origin
    ) {
        return place(new Context(level, chunkGenerator, random, origin));
    }

    @Override
    public boolean place(FeaturePlaceContext context) {
        return place(context.level(), context.chunkGenerator(), context.random(), context.origin());
    }

    public abstract boolean place(Context context);

    public record Context(
            WorldGenLevel level,
            ChunkGenerator chunkGenerator,
            RandomSource random,
            BlockPos origin
    ) {
    }

    public static <F extends Feature> Supplier<F> register(
            DeferredRegister<MapCodec<? extends Feature>> registry,
            String name,
            Supplier<F> factory
    ) {
        // Memoizing makes the factory run at most once, on the first get from either the
        // registry's codec supplier or the caller, so both always see the same feature object.
        Supplier<F> instance = Suppliers.memoize(factory::get);
        registry.register(name, () -> instance.get().codec());
        return instance;
    }
}
