/*
 * Keeps a saved per-level queue of graveyard placement requests, keyed by the packed center of
 * their bounding box, plus a set of centers already finished. Each tick works only on the head
 * request. It picks the first of 12 candidate sites not yet tried, loads that site's footprint
 * chunks one per tick under tickets, then places the layout. A failed site sets its bit; once all
 * 12 fail the request drops one tier, and at tier 1 it is finished. The loading fields are not
 * saved, so after a reload the current site starts over.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.worldgen.GraveyardLayout;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class GraveyardPlacementData extends SavedData {
    private static final int MAX_PENDING = 64;
    /**
     * 4095 has the low 12 bits set, one per candidate site, so tried equals this value once every
     * site has failed.
     */
    private static final int ALL_SITES = 4095;
    private static final TicketType TICKET = new TicketType(1200L, 2);

    /**
     * tried is a bitmask of failed site indexes, and smallerBy is how many tiers the request has
     * dropped. A sizeSpan of 0 means the size is taken from the box.
     */
    private record Request(
            BlockPos min,
            BlockPos max,
            int pieces,
            int sizeSpan,
            long seed,
            int tried,
            int smallerBy
    ) {
        /**
         * Fields absent from saved data default to 0, which loads as an untried request at full
         * size.
         */
        static final Codec<Request> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("min").forGetter(Request::min),
                BlockPos.CODEC.fieldOf("max").forGetter(Request::max),
                Codec.INT.fieldOf("pieces").forGetter(Request::pieces),
                Codec.INT.optionalFieldOf("size_span", 0).forGetter(Request::sizeSpan),
                Codec.LONG.fieldOf("seed").forGetter(Request::seed),
                Codec.INT.optionalFieldOf("tried", 0).forGetter(Request::tried),
                Codec.INT.optionalFieldOf("smaller_by", 0).forGetter(Request::smallerBy))
                .apply(i, Request::new));

        /**
         * Integer midpoint of the box, such as x 17 for min 10 and max 25. Its asLong form is the
         * key used in completed and for duplicate checks.
         */
        BlockPos center() {
            return new BlockPos((min.getX() + max.getX()) / 2,
                    (min.getY() + max.getY()) / 2, (min.getZ() + max.getZ()) / 2);
        }

        Request withTried(int value) {
            return new Request(min, max, pieces, sizeSpan, seed, value, smallerBy);
        }

        /**
         * Clearing tried while raising smallerBy means all 12 sites are tried again at the next
         * tier down.
         */
        Request smaller() {
            return new Request(min, max, pieces, sizeSpan, seed, 0, smallerBy + 1);
        }
    }

    /**
     * completed is saved as a list and read back into a set, so any duplicates collapse on load.
     */
    public static final Codec<GraveyardPlacementData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Request.CODEC.listOf().optionalFieldOf("pending", List.of()).forGetter(d -> List.copyOf(d.pending)),
            Codec.LONG.listOf().optionalFieldOf("completed", List.of()).forGetter(d -> new ArrayList<>(d.completed)))
            .apply(i, GraveyardPlacementData::new));
    private static final SavedDataType<GraveyardPlacementData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "graveyard_placement"),
            GraveyardPlacementData::new,
            CODEC);

    private final List<Request> pending = new ArrayList<>();
    private final Set<Long> completed = new HashSet<>();

    private List<ChunkPos> footprint = List.of();
    private final List<ChunkPos> tickets = new ArrayList<>();
    private CompletableFuture<?> loading;
    private int nextChunk;
    /**
     * -1 means no site is set up, which forces the next tick to set up footprint, tickets and
     * deadline from scratch.
     */
    private int activeSite = -1;
    private long deadline;

    public GraveyardPlacementData() {
    }

    private GraveyardPlacementData(List<Request> pending, List<Long> completed) {
        // A loaded queue is cut to MAX_PENDING entries, the same cap that enqueue enforces.
        this.pending.addAll(pending.stream().limit(MAX_PENDING).toList());
        this.completed.addAll(completed);
    }

    public static GraveyardPlacementData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean hasSeen(long key) {
        return completed.contains(key) || pending.stream().anyMatch(r -> r.center().asLong() == key);
    }

    public void enqueue(BoundingBox box, int pieces, int sizeSpan, long seed, boolean nether) {
        Request request = new Request(new BlockPos(box.minX(), box.minY(), box.minZ()),
                new BlockPos(box.maxX(), box.maxY(), box.maxZ()), pieces, sizeSpan, seed, 0, 0);
        long key = request.center().asLong();
        // A request is dropped without being recorded when the queue is full, so a later enqueue
        // for the same center can still add it.
        if (completed.contains(key) || pending.size() >= MAX_PENDING
                || pending.stream().anyMatch(r -> r.center().asLong() == key)) return;
        // An ineligible center is recorded as completed, so later enqueues and hasSeen report it
        // at once.
        if (!isEligible(seed, key, nether)) {
            completed.add(key);
            setDirty();
            return;
        }
        pending.add(request);
        setDirty();
    }

    public void tick(ServerLevel level) {
        // Because && binds tighter than ||, this returns when the queue is empty or the level is
        // neither the overworld nor the nether.
        if (pending.isEmpty() || level.dimension() != Level.OVERWORLD
                && level.dimension() != Level.NETHER) return;
        Request request = pending.getFirst();
        long key = request.center().asLong();
        // Each smaller() step lowers the tier by one, never below 1. With sizeSpan 0 the box gives
        // width and depth, so x 0 to 31 gives a width of 32.
        int tier = Math.max(1, GraveyardLayout.tier(request.pieces(),
                request.sizeSpan() == 0 ? request.max().getX() - request.min().getX() + 1 : request.sizeSpan(),
                request.sizeSpan() == 0 ? request.max().getZ() - request.min().getZ() + 1 : request.sizeSpan(),
                level.dimension() == Level.NETHER) - request.smallerBy());
        // First of the 12 candidate sites not tried yet.
        int site = -1;
        for (int index = 0; index < 12; index++) {
            // A set bit means that site already failed. For example, tried 0b101 selects site 1.
            if ((request.tried() & 1 << index) == 0) {
                site = index;
                break;
            }
        }
        if (site < 0) {
            finishRequest(level, request, tier, false);
            return;
        }

        GraveyardLayout.Candidate candidate = GraveyardLayout.candidate(
                request.min(), request.max(), request.seed(), site, tier);
        // Switching sites releases the previous tickets first and gives the new site 1000 game
        // ticks. A footprint chunk whose corner lies outside the world border fails the site at
        // once.
        if (activeSite != site) {
            releaseTickets(level);
            activeSite = site;
            footprint = footprint(candidate);
            deadline = level.getGameTime() + 1000;
            for (ChunkPos chunk : footprint) {
                if (!level.getWorldBorder().isWithinBounds(chunk.getWorldPosition())) {
                    finishSite(level, request, tier, site, false);
                    return;
                }
            }
        }
        if (level.getGameTime() > deadline) {
            finishSite(level, request, tier, site, false);
            return;
        }

        try {
            // Only one chunk load is in flight at a time. join rethrows a failed load, which the
            // catch below turns into a failed site.
            if (loading != null) {
                if (!loading.isDone()) return;
                loading.join();
                loading = null;
            }
            if (nextChunk < footprint.size()) {
                ChunkPos chunk = footprint.get(nextChunk++);
                // The chunk is recorded before its ticket is added, so releaseTickets removes it
                // even if loading fails.
                tickets.add(chunk);
                loading = level.getChunkSource().addTicketAndLoadWithRadius(TICKET, chunk, 0);
                return;
            }
            for (ChunkPos chunk : footprint) {
                // If a footprint chunk is not loaded yet, the tick returns and checks again next
                // tick, until the deadline fails the site.
                if (!level.hasChunk(chunk.x(), chunk.z())) return;
            }
            // XOR with the site index gives each of the 12 sites a different placement seed.
            boolean placed = GraveyardLayout.place(level, candidate, tier, request.seed() ^ site);
            finishSite(level, request, tier, site, placed);
        } catch (RuntimeException failure) {
            Ghostworks.LOGGER.error("Failed graveyard placement near {}", request.center(), failure);
            finishSite(level, request, tier, site, false);
        }
    }

    private static List<ChunkPos> footprint(GraveyardLayout.Candidate site) {
        int radius = site.radius();
        List<ChunkPos> chunks = new ArrayList<>();
        // Shift binds looser than minus, so this is (x - radius) >> 4. For example, x 100 with
        // radius 20 spans chunks 5 through 7.
        for (int x = site.x() - radius >> 4; x <= site.x() + radius >> 4; x++) {
            for (int z = site.z() - radius >> 4; z <= site.z() + radius >> 4; z++) chunks.add(new ChunkPos(x, z));
        }
        return chunks;
    }

    private void finishSite(ServerLevel level, Request request, int tier, int site, boolean placed) {
        releaseTickets(level);
        // Adds this site's bit. For example, tried 0b11 with site 2 becomes 0b111.
        int tried = request.tried() | 1 << site;
        // A request is finished on success or when every site fails at tier 1. If all sites fail
        // at a higher tier it shrinks, and otherwise only the bit is recorded.
        if (placed || tried == ALL_SITES && tier == 1) {
            completed.add(request.center().asLong());
            pending.removeFirst();
        } else if (tried == ALL_SITES) pending.set(0, request.smaller());
        else pending.set(0, request.withTried(tried));
        setDirty();
    }

    private void finishRequest(ServerLevel level, Request request, int tier, boolean placed) {
        releaseTickets(level);
        // Reached when tried is already full on entry. The request is finished at tier 1 and
        // shrinks otherwise.
        if (placed || tier == 1) {
            completed.add(request.center().asLong());
            pending.removeFirst();
        } else pending.set(0, request.smaller());
        setDirty();
    }

    /**
     * Resets every loading field, so the next tick chooses and sets up a site from scratch.
     */
    private void releaseTickets(ServerLevel level) {
        for (ChunkPos chunk : tickets) level.getChunkSource().removeTicketWithRadius(TICKET, chunk, 0);
        tickets.clear();
        loading = null;
        footprint = List.of();
        nextChunk = 0;
        activeSite = -1;
    }

    private static long mix(long value) {
        // Alternating xor-shifts and multiplications spread every input bit across the result, so
        // neighbouring centers get unrelated values.
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        return value ^ value >>> 31;
    }

    public static boolean isEligible(long seed, long key, boolean nether) {
        // floorMod keeps the value in 0 to 99 even when the mixed value is negative. Nether sites
        // pass below 75, and overworld sites always pass.
        return Math.floorMod(mix(seed ^ key ^ 0x4752415645594152L), 100) < (nether ? 75 : 100);
    }
}
