package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Hollowback;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** Places one Hollowback piece at the middle of the start chunk, buried by the ocean floor height and only
 *  where an entrance fits. */
public final class HollowbackStructure extends Structure {
    public static final MapCodec<HollowbackStructure> CODEC = simpleCodec(HollowbackStructure::new);

    public HollowbackStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        int x = ctx.chunkPos().getMiddleBlockX();
        int z = ctx.chunkPos().getMiddleBlockZ();

        // Ocean floor height, sampled north of the chunk middle
        int floor = ctx.chunkGenerator().getFirstOccupiedHeight(x, z - 70 - 4,
                Heightmap.Types.OCEAN_FLOOR_WG, ctx.heightAccessor(), ctx.randomState());

        // Too close to the top of the world
        if (floor + 36 >= ctx.heightAccessor().getMaxY())
            return Optional.empty();

        // Null when the terrain does not allow burying the dungeon here
        BlockPos mouth = DungeonBurial.forTerrain(DungeonEntrance.Kind.HOLLOWBACK, x, z, floor, ctx);
        if (mouth == null) return Optional.empty();

        DungeonEntrance plan = DungeonEntrance.forTerrain(
                DungeonEntrance.Kind.HOLLOWBACK, mouth, ctx.chunkGenerator(), ctx.randomState(), ctx.heightAccessor());
        // A plan that does not fit drops the whole structure at this chunk, so no piece is built
        // without its entrance.
        if (!plan.fits()) return Optional.empty();

        // The stub sits at the sampled floor height, while the piece itself is built at the burial
        // mouth's height.
        return Optional.of(new GenerationStub(new BlockPos(x, floor, z), builder -> {
            HollowbackPiece piece = new HollowbackPiece(x, mouth.getY(), z);
            // Setting the entrance after construction replaces the default flat one and grows the
            // box to cover it.
            piece.setEntrance(plan);
            builder.addPiece(piece);
        }));
    }

    @Override
    public StructureType<?> type() {
        return Hollowback.STRUCTURE.get();
    }
}
