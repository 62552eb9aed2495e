/*
 * Finds a center for a new landmark whose whole footprint lies in chunks that are neither loaded
 * nor saved on disk. It steps outward from a preferred point. Disk checks for an attempt run
 * together, and the continuation returns to the server executor to try the next step.
 * loadBuildArea and releaseBuildArea add and remove a chunk ticket around a chosen center, so a
 * caller pairs them with the same center and radius.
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
    /**
     * Each attempt moves 512 blocks further out per axis. The last of the 64 attempts lies 63 ×
     * 512 = 32256 blocks from the preferred point.
     */
    static final int SEARCH_STEP = 512;
    static final int MAX_SEARCH_ATTEMPTS = 64;
    private static final TicketType BUILD_TICKET = new TicketType(1200L, 2);

    private FreshLandmarkPlacement() {
    }

    public static CompletableFuture<BlockPos> findFreshCenter(
            ServerLevel level,
            int preferredX,
            int preferredZ,
            int buildRadius
    ) {
        return findCandidate(level, preferredX, preferredZ, buildRadius, 0);
    }

    /**
     * Moves away from the origin along the sign of each preferred coordinate, with y fixed at 0.
     * For example, (-100, 300) at attempt 2 gives (-1124, 0, 1324). A coordinate of 0 has signum
     * 0, so that axis stays put on every attempt.
     */
    public static BlockPos candidate(int preferredX, int preferredZ, int attempt) {
        int xSign = Integer.signum(preferredX);
        int zSign = Integer.signum(preferredZ);
        return new BlockPos(
                preferredX + xSign * SEARCH_STEP * attempt,
                0,
                preferredZ + zSign * SEARCH_STEP * attempt);
    }

    private static CompletableFuture<BlockPos> findCandidate(
            ServerLevel level,
            int preferredX,
            int preferredZ,
            int buildRadius,
            int attempt
    ) {
        // Once 64 attempts are used, the returned future completes exceptionally rather than
        // giving a position.
        if (attempt >= MAX_SEARCH_ATTEMPTS) {
            return CompletableFuture.failedFuture(
                    new IllegalStateException("No untouched landmark footprint found after "
                            + MAX_SEARCH_ATTEMPTS + " attempts"));
        }

        BlockPos center = candidate(preferredX, preferredZ, attempt);
        // The continuation runs on the server executor, and the loaded-chunk check is repeated
        // there, because chunks may load while the disk reads are still pending.
        return isFootprintFresh(level, center, buildRadius)
                .thenComposeAsync(fresh -> {
                    if (fresh && !hasAnyLoadedChunk(level, center, buildRadius)) {
                        return CompletableFuture.completedFuture(center);
                    }
                    return findCandidate(level, preferredX, preferredZ, buildRadius, attempt + 1);
                }, level.getServer());
    }

    private static CompletableFuture<Boolean> isFootprintFresh(
            ServerLevel level,
            BlockPos center,
            int buildRadius
    ) {
        // Shifting right by 4 floor-divides by 16, so negative coordinates map to the correct
        // chunks. For example, x 1000 with radius 40 covers chunks 60 through 65.
        int minChunkX = (center.getX() - buildRadius) >> 4;
        int maxChunkX = (center.getX() + buildRadius) >> 4;
        int minChunkZ = (center.getZ() - buildRadius) >> 4;
        int maxChunkZ = (center.getZ() + buildRadius) >> 4;
        List<CompletableFuture<Boolean>> checks = new ArrayList<>();
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // A chunk that is already loaded ends the check at once, before any disk read is
                // queued.
                if (level.hasChunk(chunkX, chunkZ)) return CompletableFuture.completedFuture(false);

                ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);
                // A chunk counts as fresh only if the read succeeds and finds no saved data. A
                // read error counts as not fresh.
                checks.add(level.getChunkSource().chunkMap.read(chunkPos)
                        .handle((savedTag, error) -> error == null && savedTag.isEmpty()));
            }
        }
        // The result is true only when every chunk's read reports fresh. The joins cannot block
        // because allOf has already finished.
        return CompletableFuture.allOf(checks.toArray(CompletableFuture[]::new))
                .thenApply(ignored -> checks.stream().allMatch(CompletableFuture::join));
    }

    /**
     * The ticket radius covers the build radius in whole chunks plus one chunk of margin, with a
     * minimum of 1. For example, a build radius of 40 gives 55 / 16 + 1 = 4.
     */
    public static CompletableFuture<?> loadBuildArea(ServerLevel level, BlockPos center, int buildRadius) {
        return level.getChunkSource().addTicketAndLoadWithRadius(
                BUILD_TICKET,
                new ChunkPos(center.getX() >> 4, center.getZ() >> 4),
                Math.max(1, (buildRadius + 15) / 16 + 1));
    }

    public static boolean hasAnyLoadedChunk(ServerLevel level, BlockPos center, int buildRadius) {
        int minChunkX = (center.getX() - buildRadius) >> 4;
        int maxChunkX = (center.getX() + buildRadius) >> 4;
        int minChunkZ = (center.getZ() - buildRadius) >> 4;
        int maxChunkZ = (center.getZ() + buildRadius) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (level.hasChunk(chunkX, chunkZ)) return true;
            }
        }
        return false;
    }

    /**
     * The center and radius must match the loadBuildArea call, so that the same ticket is removed.
     */
    public static void releaseBuildArea(ServerLevel level, BlockPos center, int buildRadius) {
        level.getChunkSource().removeTicketWithRadius(
                BUILD_TICKET,
                new ChunkPos(center.getX() >> 4, center.getZ() >> 4),
                Math.max(1, (buildRadius + 15) / 16 + 1));
    }
}
