/*
 * Places the Gravebound dungeon structure at a chunk's middle column. It samples the surface
 * height, asks DungeonBurial for a buried origin and DungeonEntrance for an entrance that fits the
 * terrain. If any step fails there is no structure; otherwise the stub builds one GraveboundPiece
 * at the origin's height and hands it the entrance.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Gravebound;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class GraveboundStructure extends Structure {
    public static final MapCodec<GraveboundStructure> CODEC = simpleCodec(GraveboundStructure::new);

    public GraveboundStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();
        // Height is sampled 74 blocks toward negative z from the chunk middle, on the ocean-floor
        // worldgen heightmap.
        int y = context.chunkGenerator().getFirstOccupiedHeight(x, z - 70 - 4,
                Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
        // If y plus 36 reaches or passes the world's maximum Y, the structure is skipped.
        if (y + 36 >= context.heightAccessor().getMaxY()) return Optional.empty();
        BlockPos origin = DungeonBurial.forTerrain(DungeonEntrance.Kind.GRAVEBOUND, x, z, y, context);
        if (origin == null) return Optional.empty();
        DungeonEntrance entrance = DungeonEntrance.forTerrain(DungeonEntrance.Kind.GRAVEBOUND,
                origin, context.chunkGenerator(), context.randomState(), context.heightAccessor());
        if (!entrance.fits()) return Optional.empty();
        // The stub position uses the sampled surface y, while the piece is built at the buried
        // origin's y.
        return Optional.of(new GenerationStub(new BlockPos(x, y, z), builder -> {
            GraveboundPiece piece = new GraveboundPiece(x, origin.getY(), z);
            // The entrance is passed to the piece before the piece is added, so the piece has it
            // when the structure is built.
            piece.setEntrance(entrance);
            builder.addPiece(piece);
        }));
    }

    @Override
    public StructureType<?> type() {
        return Gravebound.STRUCTURE.get();
    }
}
