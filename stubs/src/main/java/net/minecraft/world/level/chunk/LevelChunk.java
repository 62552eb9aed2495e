// Stand-in for the game's (or its loader's) type net.minecraft.world.level.chunk.LevelChunk: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * A 16 by 16 column of a level. The level stores the blocks; the chunk keeps the structure starts that
 * begin in it, the references to starts whose pieces reach into it, and the biomes filled into it.
 */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> references = new LinkedHashMap<>();
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private boolean unsaved;

    protected LevelChunk() {
        this(null, new ChunkPos(0, 0));
    }

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public StructureStart getStartForStructure(Structure structure) {
        return starts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
        unsaved = true;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return java.util.Collections.unmodifiableMap(starts);
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        this.starts.clear();
        this.starts.putAll(starts);
        unsaved = true;
    }

    public LongSet getReferencesForStructure(Structure structure) {
        return references.getOrDefault(structure, new LongOpenHashSet());
    }

    /** Records that the start in the chunk with this packed position reaches into this chunk. */
    public void addReferenceForStructure(Structure structure, long startChunk) {
        references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(startChunk);
        unsaved = true;
    }

    public Map<Structure, LongSet> getAllReferences() {
        return java.util.Collections.unmodifiableMap(references);
    }

    public void setAllReferences(Map<Structure, LongSet> references) {
        this.references.clear();
        this.references.putAll(references);
        unsaved = true;
    }

    public void markUnsaved() {
        unsaved = true;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    /** Sets the biome of every 4 by 4 by 4 cell of the chunk from the resolver. */
    public void fillBiomesFromNoise(NoiseBiomeResolver resolver, Climate.Sampler sampler) {
        int minQuartY = level == null ? -16 : level.getMinY() >> 2;
        int maxQuartY = level == null ? 79 : level.getMaxY() >> 2;
        for (int qx = pos.x() << 2; qx < (pos.x() << 2) + 4; qx++) {
            for (int qz = pos.z() << 2; qz < (pos.z() << 2) + 4; qz++) {
                for (int qy = minQuartY; qy <= maxQuartY; qy++) {
                    biomes.put(cell(qx, qy, qz), resolver.getNoiseBiome(qx, qy, qz, sampler));
                }
            }
        }
        unsaved = true;
    }

    /** The biome filled into the cell at these quarter coordinates, or null where none was filled. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return biomes.get(cell(quartX, quartY, quartZ));
    }

    private static long cell(int qx, int qy, int qz) {
        return ((long) qx & 0x3FFFFFL) << 42 | ((long) qz & 0x3FFFFFL) << 20 | ((long) qy & 0xFFFFFL);
    }

    /** Picks the biome of a cell while biomes are filled in. */
    @FunctionalInterface
    public interface NoiseBiomeResolver {
        Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
    }
}
