// Stand-in for the game's (or its loader's) type net.minecraft.world.level.StructureManager: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Finds the structure starts of a level through the starts and references its chunks keep. */
public class StructureManager {
    private final Function<ChunkPos, LevelChunk> chunks;

    protected StructureManager() {
        this(pos -> new LevelChunk(null, pos));
    }

    /** Reads the level's chunks through the given lookup. */
    public StructureManager(Function<ChunkPos, LevelChunk> chunks) {
        this.chunks = chunks;
    }

    public LevelChunk chunk(ChunkPos pos) {
        return chunks.apply(pos);
    }

    /** The valid starts of the matching structures whose pieces reach into the chunk. */
    public List<StructureStart> startsForStructure(ChunkPos pos, Predicate<Structure> structures) {
        List<StructureStart> starts = new ArrayList<>();
        for (Map.Entry<Structure, LongSet> entry : chunk(pos).getAllReferences().entrySet()) {
            if (structures.test(entry.getKey())) {
                collect(entry.getKey(), entry.getValue(), starts);
            }
        }
        return starts;
    }

    public List<StructureStart> startsForStructure(SectionPos section, Structure structure) {
        List<StructureStart> starts = new ArrayList<>();
        collect(structure, chunk(section.chunk()).getReferencesForStructure(structure), starts);
        return starts;
    }

    private void collect(Structure structure, LongSet references, List<StructureStart> out) {
        for (long packed : references) {
            StructureStart start = chunk(ChunkPos.unpack(packed)).getStartForStructure(structure);
            if (start != null && start.isValid()) {
                out.add(start);
            }
        }
    }

    /** The start of the structure with a piece whose box holds the position; INVALID_START if none. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        return getStructureWithPieceAt(pos, holder -> holder.value() == structure);
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> structures) {
        for (StructureStart start : startsForStructure(ChunkPos.containing(pos),
                structure -> structures.test(Holder.direct(structure)))) {
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) {
                    return start;
                }
            }
        }
        return StructureStart.INVALID_START;
    }
}
