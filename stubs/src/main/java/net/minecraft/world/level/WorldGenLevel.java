// Stand-in for the game's (or its loader's) type net.minecraft.world.level.WorldGenLevel: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

/** The level that world generation writes into. In the stand-in it is the server level itself. */
public interface WorldGenLevel extends ServerLevelAccessor {
    /** The server level this writes into. */
    default ServerLevel getLevel() {
        return (ServerLevel) this;
    }

    /** The world's seed; the stand-in's world has seed 0 unless the level says otherwise. */
    default long getSeed() {
        return 0L;
    }

    /** Whether generation may write at the position: always, as the whole level is loaded. */
    default boolean ensureCanWrite(BlockPos pos) {
        return true;
    }

    RegistryAccess registryAccess();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    Holder<Biome> getBiome(BlockPos pos);

    boolean noCollision(Entity entity);

    LevelChunk getChunk(int chunkX, int chunkZ);

    /** Adds the entity and, after it, everything riding it. */
    default void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) {
            addFreshEntityWithPassengers(passenger);
        }
    }
}
