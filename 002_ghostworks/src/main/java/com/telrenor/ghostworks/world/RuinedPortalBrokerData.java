/*
 * Keeps a per-level saved set of ruined portals that have already been given a Nether Broker, and
 * spawns a broker near an eligible portal when a player comes close. Every 100 game ticks in the
 * Overworld or Nether, tick scans the 3x3 chunks around each non-spectator player for ruined
 * portal structure starts and hands each one to trySpawnAtPortal. That method registers the portal
 * with HauntedRuinsData and drops portals that are claimed, farther than 64 blocks or not picked
 * by the seeded roll. It then either claims a portal that already has a live broker nearby or
 * finds a floor spot and spawns one. Claims are saved through CODEC, and claim marks the data
 * dirty.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.NetherBrokerEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;

/** Persistent one-shot Nether Broker claim for each ruined portal. */
public final class RuinedPortalBrokerData extends SavedData {
    /**
     * Out of 100: isEligible accepts a portal when its hashed value modulo 100 is below this, so
     * about 30 in every 100 portals qualify.
     */
    public static final int ELIGIBLE_PERCENT = 30;
    /**
     * XORed with the world seed and portal key before hashing in isEligible.
     */
    private static final long CHANCE_SALT = 0x43494E444552504FL;
    /**
     * tick only does work on game times that divide evenly by this value.
     */
    private static final int CHECK_INTERVAL = 100;

    /**
     * Saves the claimed keys as a list of longs under "claimed_portals"; a missing field loads as
     * an empty list, and the getter copies the set into a list for encoding.
     */
    public static final Codec<RuinedPortalBrokerData> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(Codec.LONG.listOf().optionalFieldOf("claimed_portals", List.of()).forGetter(
                    data -> new ArrayList<>(data.claimedPortals)))
            .apply(instance, RuinedPortalBrokerData::new));
    public static final SavedDataType<RuinedPortalBrokerData> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath(
            "ghostworks", "ruined_portal_brokers"), RuinedPortalBrokerData::new, CODEC);

    /**
     * Holds keys built by portalKey; a key in this set never gets another spawn attempt.
     */
    private final Set<Long> claimedPortals = new HashSet<>();

    public RuinedPortalBrokerData() {}

    private RuinedPortalBrokerData(List<Long> claimedPortals) {
        this.claimedPortals.addAll(claimedPortals);
    }

    /**
     * Returns the level's stored instance, creating an empty one through the no-argument
     * constructor on first use.
     */
    public static RuinedPortalBrokerData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public void tick(ServerLevel level) {
        // Because && binds tighter than ||, this returns when the level is neither Overworld nor
        // Nether, when there are no players, or when the tick is off the interval.
        if (level.dimension() != Level.OVERWORLD && level.dimension() != Level.NETHER || level.players().isEmpty()
                || level.getGameTime() % CHECK_INTERVAL != 0L) {
            return;
        }

        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // Covers the seven ruined portal variants and serves as the filter passed to
        // startsForStructure.
        Set<Structure> portalStructures = Set.of(
                registry.getOrThrow(BuiltinStructures.RUINED_PORTAL_STANDARD).value(),
                registry.getOrThrow(BuiltinStructures.RUINED_PORTAL_DESERT).value(),
                registry.getOrThrow(BuiltinStructures.RUINED_PORTAL_JUNGLE).value(),
                registry.getOrThrow(BuiltinStructures.RUINED_PORTAL_SWAMP).value(),
                registry.getOrThrow(BuiltinStructures.RUINED_PORTAL_MOUNTAIN).value(),
                registry.getOrThrow(BuiltinStructures.RUINED_PORTAL_OCEAN).value(),
                registry.getOrThrow(BuiltinStructures.RUINED_PORTAL_NETHER).value());
        // Shared across all players in this tick, so a portal near two players is only handled
        // once.
        Set<Long> checkedThisTick = new HashSet<>();

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            ChunkPos playerChunk = player.chunkPosition();
            for (int chunkX = playerChunk.x() - 1; chunkX <= playerChunk.x() + 1; chunkX++) {
                for (int chunkZ = playerChunk.z() - 1; chunkZ <= playerChunk.z() + 1; chunkZ++) {
                    for (StructureStart start : level.structureManager()
                            .startsForStructure(new ChunkPos(chunkX, chunkZ), portalStructures::contains)) {
                        trySpawnAtPortal(level, player, start, checkedThisTick);
                    }
                }
            }
        }
    }

    private void trySpawnAtPortal(ServerLevel level, ServerPlayer player, StructureStart start,
            Set<Long> checkedThisTick) {
        if (!start.isValid()) return;
        BlockPos center = start.getBoundingBox().getCenter();
        // Runs before any filter, so every valid portal seen is registered, even ones already
        // claimed or not eligible.
        HauntedRuinsData.get(level).register(center);
        long portalKey = portalKey(center);
        // A false result from add means another player already handled this portal this tick. The
        // distance limit is 64 squared, 4096: a portal 70 blocks away on one axis gives 4900 and
        // is skipped without being claimed, so it is checked again later.
        if (!checkedThisTick.add(portalKey) || claimedPortals.contains(portalKey)
                || center.distSqr(player.blockPosition()) > 64.0D * 64.0D
                || !isEligible(level.getSeed(), portalKey)) {
            return;
        }

        BoundingBox bounds = start.getBoundingBox();
        // The box reaches 12 blocks past the structure on X and Z, 8 below and 8 above. The +13
        // and +9 on the max side add 1 because the block bounds are inclusive while the box's max
        // edge is the far face of the last block.
        AABB searchArea = new AABB(bounds.minX() - 12, bounds.minY() - 8, bounds.minZ() - 12,
                bounds.maxX() + 13, bounds.maxY() + 9, bounds.maxZ() + 13);
        List<NetherBrokerEntity> existing = level.getEntitiesOfClass(NetherBrokerEntity.class, searchArea,
                LivingEntity::isAlive);
        // A live broker already nearby counts as this portal's broker, so the portal is claimed
        // without spawning.
        if (!existing.isEmpty()) {
            claim(portalKey);
            return;
        }

        BlockPos spawnPos = findSpawnPosition(level, bounds);
        // The portal is claimed only if a spot was found and the spawn succeeded; otherwise it
        // stays open and is retried on a later check.
        if (spawnPos != null && spawn(level, spawnPos, center)) {
            claim(portalKey);
        }
    }

    /**
     * Tries up to 96 random columns reaching 6 blocks past the structure on X and Z, scanning each
     * from the top down and returning the first two-high air gap over a sturdy, non-magma floor.
     * With an X span of 10, nextInt(22) gives offsets 0 to 21 from minX-6, which covers minX-6
     * through maxX+6.
     */
    private static BlockPos findSpawnPosition(ServerLevel level, BoundingBox bounds) {
        // The +1 and -2 margins keep the floor block below and the head block above inside the
        // level's height limits.
        int minimumY = Math.max(level.getMinY() + 1, bounds.minY() - 6);
        int maximumY = Math.min(level.getMaxY() - 2, bounds.maxY() + 5);
        for (int attempt = 0; attempt < 96; attempt++) {
            int x = bounds.minX() - 6 + level.getRandom().nextInt(bounds.getXSpan() + 12);
            int z = bounds.minZ() - 6 + level.getRandom().nextInt(bounds.getZSpan() + 12);
            for (int y = maximumY; y >= minimumY; y--) {
                BlockPos candidate = new BlockPos(x, y, z);
                BlockPos floor = candidate.below();
                if (level.getWorldBorder().isWithinBounds(candidate)
                        && level.getBlockState(candidate).isAir()
                        && level.getBlockState(candidate.above()).isAir()
                        && level.getFluidState(candidate).isEmpty()
                        && !level.getBlockState(floor).is(Blocks.MAGMA_BLOCK)
                        && level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Centers the broker on the block with a random yaw and ties it to the portal center. It
     * returns false and discards the entity if its hitbox collides; otherwise it returns the
     * result of addFreshEntity.
     */
    private static boolean spawn(ServerLevel level, BlockPos position, BlockPos portalCenter) {
        NetherBrokerEntity broker = Ghostworks.NETHER_BROKER.get().create(level,
                EntitySpawnReason.STRUCTURE);
        if (broker == null) return false;
        broker.snapTo(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        broker.setPortalHome(portalCenter);
        if (!level.noCollision(broker)) {
            broker.discard();
            return false;
        }
        return level.addFreshEntity(broker);
    }

    /**
     * Deterministic: the same seed and key always give the same answer, so a portal is never
     * re-rolled. Shift-XOR and multiply rounds spread the combined bits, and floorMod keeps the
     * result in 0 to 99 even when value is negative.
     */
    public static boolean isEligible(long worldSeed, long portalKey) {
        long value = worldSeed ^ portalKey ^ CHANCE_SALT;
        value ^= value >>> 30;
        value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27;
        value *= 0x94d049bb133111ebL;
        value ^= value >>> 31;
        return Math.floorMod(value, 100L) < ELIGIBLE_PERCENT;
    }

    /**
     * Puts X in the upper 32 bits and Z's low 32 bits in the lower half, ignoring Y. For example,
     * x=1 and z=-1 give 0x1FFFFFFFF. Two centers with the same X and Z share a key.
     */
    public static long portalKey(BlockPos center) {
        return ((long) center.getX() << 32) ^ (center.getZ() & 0xFFFFFFFFL);
    }

    public boolean isClaimed(long portalKey) {
        return claimedPortals.contains(portalKey);
    }

    /**
     * Only marks the data dirty when the key is new, so repeat claims do not trigger a save.
     */
    public void claim(long portalKey) {
        if (claimedPortals.add(portalKey)) setDirty();
    }
}
