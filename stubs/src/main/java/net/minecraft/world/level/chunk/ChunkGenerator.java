// Stand-in for the game's (or its loader's) type net.minecraft.world.level.chunk.ChunkGenerator: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * A dimension's generator. The stand-in generates no terrain: heights and columns are read from the
 * blocks the level holds (when the height accessor is the level itself).
 */
public class ChunkGenerator {
    /** How far (in chunks) a structure start may reach into other chunks. */
    private static final int REFERENCE_RADIUS = 8;

    protected BiomeSource biomeSource;
    private int seaLevel = 63;

    protected ChunkGenerator() {
    }

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public ChunkGenerator(BiomeSource biomeSource, int seaLevel) {
        this.biomeSource = biomeSource;
        this.seaLevel = seaLevel;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    /** The height of the highest block of the column that the type counts; one below the floor if none. */
    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heights,
                                      RandomState random) {
        return heights instanceof LevelReader level ? level.getHeight(type, x, z) - 1 : heights.getMinY() - 1;
    }

    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState random) {
        return getFirstOccupiedHeight(x, z, type, heights, random) + 1;
    }

    /** The column's blocks from the level's floor to its top. */
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heights, RandomState random) {
        BlockState[] column = new BlockState[heights.getHeight()];
        if (heights instanceof BlockGetter level) {
            for (int i = 0; i < column.length; i++) {
                column[i] = level.getBlockState(new BlockPos(x, heights.getMinY() + i, z));
            }
        }
        return new NoiseColumn(heights.getMinY(), column);
    }

    /** Adds to the chunk a reference to every start nearby whose box reaches into it. */
    public void createReferences(WorldGenLevel level, StructureManager structureManager, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        for (int cx = pos.x() - REFERENCE_RADIUS; cx <= pos.x() + REFERENCE_RADIUS; cx++) {
            for (int cz = pos.z() - REFERENCE_RADIUS; cz <= pos.z() + REFERENCE_RADIUS; cz++) {
                long packed = ChunkPos.pack(cx, cz);
                for (Map.Entry<Structure, StructureStart> entry
                        : structureManager.chunk(new ChunkPos(cx, cz)).getAllStarts().entrySet()) {
                    StructureStart start = entry.getValue();
                    if (start.isValid() && start.getBoundingBox().intersects(minX, minZ, minX + 15, minZ + 15)) {
                        LongSet refs = chunk.getReferencesForStructure(entry.getKey());
                        if (!refs.contains(packed)) {
                            chunk.addReferenceForStructure(entry.getKey(), packed);
                        }
                    }
                }
            }
        }
    }
}
