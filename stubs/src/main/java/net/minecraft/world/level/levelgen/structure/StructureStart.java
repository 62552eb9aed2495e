// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.structure.StructureStart: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

/** One generated structure, owned by the chunk it starts in, with its pieces. */
public class StructureStart {
    /** Stands for "no start": it has no pieces and is not valid. */
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0,
            new PiecesContainer(List.of()));

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final PiecesContainer pieces;
    private int references;
    private BoundingBox box;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = pieces;
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public List<StructurePiece> getPieces() {
        return pieces.pieces();
    }

    public PiecesContainer getPiecesContainer() {
        return pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public BoundingBox getBoundingBox() {
        if (box == null) {
            box = pieces.calculateBoundingBox();
        }
        return box;
    }

    public int getReferences() {
        return references;
    }

    public void addReference() {
        references++;
    }

    /** Lets every piece that reaches into the box place its part there. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                             RandomSource random, BoundingBox box, ChunkPos chunkPos) {
        if (pieces.isEmpty()) {
            return;
        }
        BoundingBox first = pieces.pieces().getFirst().getBoundingBox();
        BlockPos center = first.getCenter();
        BlockPos reference = new BlockPos(center.getX(), first.minY(), center.getZ());
        for (StructurePiece piece : pieces.pieces()) {
            if (piece.getBoundingBox().intersects(box)) {
                piece.postProcess(level, structureManager, generator, random, box, chunkPos, reference);
            }
        }
    }
}
