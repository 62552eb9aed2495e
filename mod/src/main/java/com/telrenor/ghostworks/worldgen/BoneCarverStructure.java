/*
 * Decides where the tomb may generate and creates its single piece. findGenerationPoint places the
 * layout relative to the candidate chunk and samples terrain height at the hut, on a coarse grid,
 * and then at every roofed layout column. It returns a stub only when all checks pass, and hands
 * the hut floor height found there to the piece.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** Buried tomb structure made of a single BoneCarverPiece. */
public final class BoneCarverStructure extends Structure {
    public static final MapCodec<BoneCarverStructure> CODEC = simpleCodec(BoneCarverStructure::new);

    public BoneCarverStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    /**
     * The origin sits at the chunk's middle x and 52 blocks before its min z. The piece box (minus
     * 76 to plus 194 on z, minus 50 to plus 50 on x) therefore spans chunk offsets -8 to +8 on z
     * and -3 to +3 on x from the start chunk.
     */
    public static BlockPos layoutOrigin(ChunkPos start) {
        return new BlockPos(start.getMiddleBlockX(), 30,
            start.getMinBlockZ() - 128 + 76);
    }

    @Override
    public Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        BlockPos origin = layoutOrigin(context.chunkPos());
        int x = origin.getX();
        int z = origin.getZ();
        int hutZ = z - 47;

        // The floor under the hut must be high enough and leave room for
        // the hut above it.
        int surface = context.chunkGenerator().getFirstOccupiedHeight(x, hutZ,
            Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
        // Rejects hut floors below 105, floors too close to the world top for the 13-block hut,
        // and worlds whose minimum y is within 5 of the tomb floor at 30.
        if (surface < 105 || surface + 14 >= context.heightAccessor().getMaxY()
            || 30 <= context.heightAccessor().getMinY() + 5) {
            return Optional.empty();
        }

        // Coarse check that the ground across the footprint stays at or above y 82.
        for (int dx = -48; dx <= 48; dx += 16) {
            for (int dz = -64; dz <= 128; dz += 16) {
                int ground = context.chunkGenerator().getFirstOccupiedHeight(x + dx, z + dz,
                    Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
                if (ground < 82) {
                    return Optional.empty();
                }
            }
        }
        // Every layout column must lie at least four blocks below the ground.
        for (int dx = -50; dx <= 50; dx++) {
            for (int dz = -76; dz <= 194; dz++) {
                // Columns with a negative roof are skipped; a roof of 20 needs ground at 54 or
                // higher.
                int roof = BoneCarverLayout.INSTANCE.roofAt(dx, dz);
                if (roof >= 0) {
                    int ground = context.chunkGenerator().getFirstOccupiedHeight(x + dx, z + dz,
                        Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
                    if (ground < 30 + roof + 4) {
                        return Optional.empty();
                    }
                }
            }
        }

        // The stub position uses the hut surface as y, while the piece keeps the layout origin on
        // x and z.
        return Optional.of(new Structure.GenerationStub(new BlockPos(x, surface, z),
            builder -> builder.addPiece(new BoneCarverPiece(x, z, surface))));
    }

    @Override
    public StructureType<?> type() {
        return BoneCarversTomb.STRUCTURE.get();
    }
}
