// Stand-in for the game's type net.minecraft.core.SectionPos (a 16x16x16 section of the world): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** Section coordinates: block coordinates divided by 16. */
public record SectionPos(int x, int y, int z) {
    /** The lowest section of the chunk. */
    public static SectionPos bottomOf(LevelChunk chunk) {
        return new SectionPos(chunk.getPos().x(), chunk.getLevel().getMinY() >> 4, chunk.getPos().z());
    }

    public ChunkPos chunk() {
        return new ChunkPos(x, z);
    }
}
