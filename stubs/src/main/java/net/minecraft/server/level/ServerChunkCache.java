// Stand-in for the game's class net.minecraft.server.level.ServerChunkCache: a server level's chunk source.
// The stand-in level keeps every position in memory, so chunks are always loaded: tickets are recorded and their loading completes at once.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    /** The chunk storage on disk: the stand-in saves no chunks, so every read finds none. */
    public static class ChunkMap {
        public CompletableFuture<Optional<CompoundTag>> read(ChunkPos pos) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
    }

    public final ChunkMap chunkMap = new ChunkMap();
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Map<ChunkPos, Map<TicketType, Integer>> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public CompletableFuture<?> addTicketAndLoadWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.computeIfAbsent(pos, key -> new HashMap<>()).put(type, radius);
        return CompletableFuture.completedFuture(null);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        Map<TicketType, Integer> atPos = tickets.get(pos);
        if (atPos != null) {
            atPos.remove(type);
            if (atPos.isEmpty()) {
                tickets.remove(pos);
            }
        }
    }

    /** Whether a ticket's radius (in chunks, around its position) reaches the chunk. */
    public boolean isHeldByTicket(int chunkX, int chunkZ) {
        for (Map.Entry<ChunkPos, Map<TicketType, Integer>> entry : tickets.entrySet()) {
            int radius = entry.getValue().values().stream().mapToInt(Integer::intValue).max().orElse(0);
            if (Math.abs(entry.getKey().x() - chunkX) <= radius && Math.abs(entry.getKey().z() - chunkZ) <= radius) {
                return true;
            }
        }
        return false;
    }

    /** Moves the player's chunk tracking to its new position: every chunk is loaded already, so nothing changes. */
    public void move(ServerPlayer player) {
    }
}
