// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

/**
 * A piece of a pool-built structure (villages and the like): its element names the template it is
 * made of. The stand-in has no structure templates, so it places no blocks of its own.
 */
public class PoolElementStructurePiece extends StructurePiece {
    private final StructurePoolElement element;

    protected PoolElementStructurePiece() {
        this.element = null;
    }

    public PoolElementStructurePiece(StructurePieceType type, StructurePoolElement element, BoundingBox box) {
        super(type, 0, box);
        this.element = element;
    }

    public StructurePoolElement getElement() {
        return element;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        if (element instanceof SinglePoolElement single) {
            tag.putString("template", single.getTemplateLocation().toString());
        }
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos referencePos) {
    }
}
