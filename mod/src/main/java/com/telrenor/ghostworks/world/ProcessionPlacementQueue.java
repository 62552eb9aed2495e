/*
 * Persists a bounded queue of procession placement requests and works through them one at a time
 * from a per-tick call. enqueue validates and appends requests. tick takes the head request,
 * checks it against BellBoundProcessionData and the world border, and loads its chunk footprint
 * one chunk per tick under a ticket; once all of it is loaded it calls
 * ProcessionRuinsFeature.placeLoadedPair. Only the pending list is saved, while footprint,
 * tickets, the load future, the chunk cursor and the deadline live in memory, so after a reload
 * the head request starts loading over. finish releases the recorded tickets and drops the head
 * request whether placement happened, was skipped or failed.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.worldgen.ProcessionRuinsFeature;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ProcessionPlacementQueue extends SavedData {
    public static final int MAX_PENDING = 64;
    private static final TicketType TICKET =
            new TicketType(1200L, 2);
    /**
     * One queued placement; the codec rejects a distance outside 56..72, the same range enqueue
     * enforces.
     */
    private record Request(BlockPos anchor, Direction direction, int distance, long seed) {
        static final Codec<Request> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("anchor").forGetter(Request::anchor),
                Direction.CODEC.fieldOf("direction").forGetter(Request::direction),
                Codec.intRange(56, 72).fieldOf("distance").forGetter(Request::distance),
                Codec.LONG.fieldOf("seed").forGetter(Request::seed)
        ).apply(i, Request::new));
    }
    /**
     * Only the pending requests are encoded, and a missing field decodes to an empty queue.
     */
    public static final Codec<ProcessionPlacementQueue> CODEC = Request.CODEC.listOf().optionalFieldOf("pending", List.of()).xmap(
            ProcessionPlacementQueue::new, q -> List.copyOf(q.pending)).codec();
    private static final SavedDataType<ProcessionPlacementQueue> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath(
            "ghostworks", "procession_placement_queue"), ProcessionPlacementQueue::new, CODEC);
    private final List<Request> pending = new ArrayList<>();
    /**
     * In-memory progress on the head request: an empty footprint means no request is in progress,
     * tickets lists chunks given a ticket so finish can release them, nextChunk indexes the next
     * footprint chunk to load, and deadline is the game time after which the request is abandoned.
     */
    private List<ChunkPos> footprint = List.of();
    private final List<ChunkPos> tickets = new ArrayList<>();
    private CompletableFuture<?> loading;
    private int nextChunk; private long deadline;

    public ProcessionPlacementQueue() {}
    /**
     * Decoding keeps at most the first 64 requests, matching MAX_PENDING.
     */
    private ProcessionPlacementQueue(List<Request> requests) { pending.addAll(requests.stream().limit(64).toList()); }
    public static ProcessionPlacementQueue get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }
    public int pendingCount() { return pending.size(); }
    public void enqueue(BlockPos anchor, Direction direction, int distance, long seed) {
        // Silently drops a vertical direction, a distance outside 56..72, a full queue, and any
        // anchor within 1200 blocks of a queued one (1,440,000 is 1200 squared, compared with the
        // squared distance).
        if (direction.getAxis().isVertical() || distance < 56 || distance > 72
                || pending.size() >= MAX_PENDING || pending.stream().anyMatch(r -> r.anchor().distSqr(anchor) < 1_440_000D)) return;
        pending.add(new Request(anchor.immutable(), direction, distance, seed));
        setDirty();
    }
    /**
     * Returns each chunk touched by the rectangle spanning anchor and destination, widened by 8
     * blocks on every side, in x-then-z order with no duplicates; Y plays no part. Example: anchor
     * (0, 64, 0) east 64 gives destination x 64, so chunk x runs from -8>>4 = -1 to 72>>4 = 4 and
     * chunk z from -1 to 0, 12 chunks in all.
     */
    public static List<ChunkPos> footprint(BlockPos anchor, Direction direction, int distance) {
        BlockPos destination = anchor.relative(direction, distance);
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        for (int x = (Math.min(anchor.getX(), destination.getX()) - 8) >> 4;
                x <= (Math.max(anchor.getX(), destination.getX()) + 8) >> 4; x++) {
            for (int z = (Math.min(anchor.getZ(), destination.getZ()) - 8) >> 4;
                    z <= (Math.max(anchor.getZ(), destination.getZ()) + 8) >> 4; z++) {
                chunks.add(new ChunkPos(x, z));
            }
        }
        return List.copyOf(chunks);
    }
    // Loads the footprint of the first request one chunk per tick, then places the pair once every chunk is present.
    public void tick(ServerLevel level) {
        if (pending.isEmpty()) return;
        Request request = pending.getFirst();
        // An empty footprint marks a new head request, so vetting and the 1000-tick deadline
        // happen once per request here.
        if (footprint.isEmpty()) {
            if (!BellBoundProcessionData.get(level).canRegister(request.anchor())) { finish(level); return; }
            footprint = footprint(request.anchor(), request.direction(), request.distance());
            if (footprint.stream().anyMatch(p -> !level.getWorldBorder().isWithinBounds(p.getWorldPosition()))) {
                finish(level);
                return;
            }
            deadline = level.getGameTime() + 1000L;
        }
        // The deadline covers the whole load, so a stalled chunk load ends the request instead of
        // blocking the queue behind it.
        if (level.getGameTime() > deadline) { finish(level); return; }
        try {
            // Waits for the previous chunk's load; join rethrows a failed load, and the catch
            // turns that into a logged finish.
            if (loading != null) {
                if (!loading.isDone()) return;
                loading.join();
                loading = null;
            }
            // Each tick starts at most one chunk load and returns, so the footprint takes at least
            // as many ticks as it has chunks.
            if (nextChunk < footprint.size()) {
            ChunkPos chunk = footprint.get(nextChunk++);
            tickets.add(chunk);
            loading = level.getChunkSource().addTicketAndLoadWithRadius(TICKET, chunk, 0);
            return;
            }
            // Placement happens only if every footprint chunk is loaded at this point; otherwise
            // the request is dropped without placing anything.
            if (footprint.stream().allMatch(p -> level.hasChunk(p.x(), p.z()))) {
                ProcessionRuinsFeature.placeLoadedPair(
                        level, request.anchor(), request.direction(), request.distance(), request.seed());
            }
            finish(level);
        } catch (RuntimeException failure) {
            Ghostworks.LOGGER.error("Failed queued procession placement at {}", request.anchor(), failure);
            finish(level);
        }
    }
    /**
     * Resets all per-request state so the next tick starts the following request from scratch;
     * removeFirst needs a non-empty queue, which tick has already checked.
     */
    private void finish(ServerLevel level) {
        for (ChunkPos chunk : tickets) level.getChunkSource().removeTicketWithRadius(
                TICKET, chunk, 0);
        tickets.clear();
        footprint = List.of();
        loading = null;
        nextChunk = 0;
        pending.removeFirst();
        setDirty();
    }
}
