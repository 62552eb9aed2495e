/*
 * Finds landmark build sites whose chunks have never been loaded or saved, then loads and releases
 * those build areas. The search starts at a preferred X/Z and steps diagonally away from the
 * origin, checking each candidate footprint asynchronously and recursing through `thenCompose`
 * until a fresh one is found or 64 attempts fail. Once a center is chosen, `loadBuildArea` and
 * `releaseBuildArea` add and remove a matching chunk ticket, so both must be called with the same
 * center and radius.
 */
package com.telrenor.ghostworks.world;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

public final class FreshLandmarkPlacement {
    static final int SEARCH_STEP = 512;
    static final int MAX_SEARCH_ATTEMPTS = 64;
    private static final TicketType BUILD_TICKET = new TicketType(20L * 60L, 2);

    private FreshLandmarkPlacement() {
    }

    public static CompletableFuture<BlockPos> findFreshCenter(ServerLevel level, int preferredX, int preferredZ, int buildRadius) {
        return findCandidate(level, preferredX, preferredZ, buildRadius, 0);
    }

    /**
     * Each attempt moves 512 blocks further along the sign of each preferred coordinate; for
     * example, (100, -300) at attempt 2 gives (1124, 0, -1324). A zero coordinate never moves on
     * that axis. Y is always 0.
     */
    public static BlockPos candidate(int preferredX, int preferredZ, int attempt) {
        int stepX = Integer.signum(preferredX) * SEARCH_STEP * attempt;
        int stepZ = Integer.signum(preferredZ) * SEARCH_STEP * attempt;
        return new BlockPos(preferredX + stepX, 0, preferredZ + stepZ);
    }

    private static CompletableFuture<BlockPos> findCandidate(ServerLevel level, int preferredX, int preferredZ, int buildRadius, int attempt) {
        // Attempts 0 through 63 are tried; after that the future fails instead of recursing
        // further.
        if (attempt >= MAX_SEARCH_ATTEMPTS) {
            return CompletableFuture.failedFuture(new IllegalStateException("No untouched landmark footprint found after " + MAX_SEARCH_ATTEMPTS + " attempts"));
        }
        BlockPos center = candidate(preferredX, preferredZ, attempt);
        return isFootprintFresh(level, center, buildRadius)
                .thenCompose(fresh -> fresh ? CompletableFuture.completedFuture(center) : findCandidate(level, preferredX, preferredZ, buildRadius, attempt + 1));
    }

    // A footprint is fresh when none of its chunks are loaded or have saved data
    private static CompletableFuture<Boolean> isFootprintFresh(ServerLevel level, BlockPos center, int buildRadius) {
        // The arithmetic shift floors negative block coordinates, so a footprint crossing zero
        // maps to the correct chunks.
        int minChunkX = (center.getX() - buildRadius) >> 4;
        int maxChunkX = (center.getX() + buildRadius) >> 4;
        int minChunkZ = (center.getZ() - buildRadius) >> 4;
        int maxChunkZ = (center.getZ() + buildRadius) >> 4;
        List<CompletableFuture<Boolean>> checks = new ArrayList<>();
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (level.hasChunk(chunkX, chunkZ)) {
                    // An already loaded chunk decides the answer immediately, without reading any
                    // chunk data from disk.
                    return CompletableFuture.completedFuture(false);
                }
                ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);
                // A read error counts as not fresh, and an empty result means the chunk has never
                // been saved.
                checks.add(level.getChunkSource().chunkMap.read(chunkPos).handle((savedTag, error) -> error == null && savedTag.isEmpty()));
            }
        }
        return CompletableFuture.allOf(checks.toArray(CompletableFuture[]::new))
                .thenApply(ignored -> checks.stream().allMatch(CompletableFuture::join));
    }

    public static CompletableFuture<?> loadBuildArea(ServerLevel level, BlockPos center, int buildRadius) {
        return level.getChunkSource().addTicketAndLoadWithRadius(
                BUILD_TICKET,
                new ChunkPos(center.getX() >> 4, center.getZ() >> 4),
                Math.max(1, (buildRadius + 15) / 16 + 1)
        );
    }

    /**
     * Uses the same chunk range as the freshness check, but tests only whether a chunk is
     * currently loaded.
     */
    public static boolean hasAnyLoadedChunk(ServerLevel level, BlockPos center, int buildRadius) {
        int minChunkX = (center.getX() - buildRadius) >> 4;
        int maxChunkX = (center.getX() + buildRadius) >> 4;
        int minChunkZ = (center.getZ() - buildRadius) >> 4;
        int maxChunkZ = (center.getZ() + buildRadius) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (level.hasChunk(chunkX, chunkZ)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void releaseBuildArea(ServerLevel level, BlockPos center, int buildRadius) {
        // Uses the same ticket type, center chunk and radius formula as `loadBuildArea`, so that
        // it matches the ticket that call added.
        level.getChunkSource().removeTicketWithRadius(
                BUILD_TICKET,
                new ChunkPos(center.getX() >> 4, center.getZ() >> 4),
                Math.max(1, (buildRadius + 15) / 16 + 1)
        );
    }
}
