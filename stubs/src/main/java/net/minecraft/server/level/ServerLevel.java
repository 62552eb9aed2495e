// Stand-in for the game's type net.minecraft.server.level.ServerLevel: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A level of the server. The server's tick calls {@link #tick(BooleanSupplier)}. A new level holds
 * only air; the start lays its floor with setBlock.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Set<Long> forcedChunks = new HashSet<>();
    private final ChunkGenerator generator;
    private ServerChunkCache chunkSource;


    protected ServerLevel() {
        this(null, OVERWORLD);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, 0L);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        this(server, dimension, seed, null);
    }

    /** A level whose structures are placed by the given generator (by default one that keeps the default biome). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, ChunkGenerator generator) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        this.random.setSeed(seed);
        this.generator = generator != null ? generator : new ChunkGenerator(new FixedBiomeSource(getDefaultBiome()));
    }

    /** The world spawn, where a player joins and respawns: the surface above the origin. */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, getHeight(Heightmap.Types.WORLD_SURFACE, 0, 0), 0);
    }

    /** One tick of this level (called by the server's tick). */
    public void tick(BooleanSupplier hasTime) {
        List<ServerPlayer> players = players();
        // Once every player has slept long enough the night is skipped to the next morning, and they wake.
        if (!players.isEmpty() && players.stream().allMatch(ServerPlayer::isSleepingLongEnough)) {
            setDayTime(getDayTime() + 24000L - Math.floorMod(getDayTime(), 24000L));
            players.forEach(player -> player.stopSleepInBed(false, true));
        }
        net.minecraft.world.level.NaturalSpawner.spawnForLevel(this);
        tickLevel(hasTime);
        updateTracking();
    }

    /** Each entity's players: those within its type's tracking range (blocks, across), who see it come and go. */
    private final java.util.Map<Entity, Set<ServerPlayer>> seenBy = new java.util.HashMap<>();

    /** Tells each entity of the players that came into its tracking range since the last tick, and of those who left it. */
    private void updateTracking() {
        List<ServerPlayer> players = players();
        for (Entity entity : getAllEntities()) {
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, key -> new HashSet<>());
            double range = Math.min(entity.getType() != null ? entity.getType().clientTrackingRange() : VIEW_DISTANCE, VIEW_DISTANCE) * 16.0;
            for (ServerPlayer player : players) {
                if (player == entity) continue;
                double dx = player.getX() - entity.getX(), dz = player.getZ() - entity.getZ();
                boolean inRange = dx * dx + dz * dz <= range * range;
                if (inRange && seen.add(player)) entity.startSeenByPlayer(player);
                else if (!inRange && seen.remove(player)) entity.stopSeenByPlayer(player);
            }
        }
        seenBy.entrySet().removeIf(entry -> {
            Entity entity = entry.getKey();
            boolean gone = entity.isRemoved() || entity.level() != this;
            for (ServerPlayer player : List.copyOf(entry.getValue())) {
                if (gone || player.isRemoved() || player.level() != this) {
                    entry.getValue().remove(player);
                    entity.stopSeenByPlayer(player);
                }
            }
            return gone;
        });
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players().stream().filter(player -> player instanceof ServerPlayer).toList();
    }

    /** Puts a joining player into this level. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** The chunk source: the generator the level's structures are placed with. */
    public ServerChunkCache getChunkSource() {
        if (chunkSource == null) chunkSource = new ServerChunkCache(this, generator, new RandomState(seed));
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** The time of day of the overworld (the only dimension the stand-in's server makes). */
    public long getOverworldClockTime() {
        return getDayTime();
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ((long) chunkX << 32) ^ (chunkZ & 0xffffffffL);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** How many chunks around a player are loaded, as the game's view distance. */
    private static final int VIEW_DISTANCE = 10;

    /**
     * The chunks the game would hold loaded: near a player, held by a ticket or forced, or already in use (made, or
     * holding blocks). The stand-in keeps every position in memory; a chunk far off that nothing touched is not loaded.
     */
    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        if (isChunkMade(chunkX, chunkZ) || chunksWithBlocks.contains(((long) chunkX << 32) ^ (chunkZ & 0xffffffffL))
                || forcedChunks.contains(((long) chunkX << 32) ^ (chunkZ & 0xffffffffL))
                || getChunkSource().isHeldByTicket(chunkX, chunkZ)) {
            return true;
        }
        for (ServerPlayer player : players()) {
            if (Math.abs((player.getBlockX() >> 4) - chunkX) <= VIEW_DISTANCE
                    && Math.abs((player.getBlockZ() >> 4) - chunkZ) <= VIEW_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Whether a chunk's entities are loaded: the stand-in holds every entity in memory, so those of a loaded chunk. */
    public boolean areEntitiesLoaded(long chunkPos) {
        net.minecraft.world.level.ChunkPos pos = net.minecraft.world.level.ChunkPos.unpack(chunkPos);
        return hasChunk(pos.x(), pos.z());
    }

    /** In a village: within one section of a section that holds a village meeting point (a bell). */
    public boolean isVillage(BlockPos pos) {
        return isCloseToVillage(pos, 1);
    }

    public boolean isCloseToVillage(BlockPos pos, int sections) {
        for (BlockPos bell : meetingPoints) {
            if (Math.abs((bell.getX() >> 4) - (pos.getX() >> 4)) <= sections
                    && Math.abs((bell.getY() >> 4) - (pos.getY() >> 4)) <= sections
                    && Math.abs((bell.getZ() >> 4) - (pos.getZ() >> 4)) <= sections) {
                return true;
            }
        }
        return false;
    }

    /** Sends particles to the players near them; nothing is shown here, so none are reached. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

}
