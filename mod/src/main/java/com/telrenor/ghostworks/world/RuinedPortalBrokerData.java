/*
 * Spawns Nether brokers at ruined portals near players and remembers which portals are done. Every
 * 100 game ticks in the overworld or nether, tick scans the 3x3 chunks around each non-spectator
 * player for ruined portal structure starts and hands each one to trySpawnAtPortal, which also
 * registers the portal center with HauntedRuinsData. A portal is claimed once a living broker is
 * found around it or one is spawned there. Claimed keys are the only saved state, and a claimed
 * portal is skipped by every later scan. Whether a portal may get a broker at all is fixed per
 * world seed by isEligible.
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

public final class RuinedPortalBrokerData extends SavedData {

    /**
     * Share of portals, out of 100, that isEligible accepts.
     */
    public static final int ELIGIBLE_PERCENT = 30;
    private static final long CHANCE_SALT = 0x43494E444552504FL;
    private static final int CHECK_INTERVAL = 100;
    public static final Codec<RuinedPortalBrokerData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.listOf().optionalFieldOf("claimed_portals", List.of())
                    .forGetter(data -> new ArrayList<>(data.claimedPortals)))
            .apply(instance, RuinedPortalBrokerData::new));
    public static final SavedDataType<RuinedPortalBrokerData> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath("ghostworks", "ruined_portal_brokers"),
            RuinedPortalBrokerData::new, CODEC);

    /**
     * Keys built by portalKey; a portal whose key is here is skipped before any distance, chance
     * or spawn work.
     */
    private final Set<Long> claimedPortals = new HashSet<>();

    public RuinedPortalBrokerData() {}

    private RuinedPortalBrokerData(List<Long> claimedPortals) {
        this.claimedPortals.addAll(claimedPortals);
    }

    public static RuinedPortalBrokerData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public void tick(ServerLevel level) {
        if ((level.dimension() != Level.OVERWORLD && level.dimension() != Level.NETHER)
                || level.players().isEmpty()
                || level.getGameTime() % CHECK_INTERVAL != 0L) {
            return;
        }

        // All seven ruined portal variants are matched, so a portal of any type counts.
        Registry<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Set<Structure> portalStructures = Set.of(
                structures.getOrThrow(BuiltinStructures.RUINED_PORTAL_STANDARD).value(),
                structures.getOrThrow(BuiltinStructures.RUINED_PORTAL_DESERT).value(),
                structures.getOrThrow(BuiltinStructures.RUINED_PORTAL_JUNGLE).value(),
                structures.getOrThrow(BuiltinStructures.RUINED_PORTAL_SWAMP).value(),
                structures.getOrThrow(BuiltinStructures.RUINED_PORTAL_MOUNTAIN).value(),
                structures.getOrThrow(BuiltinStructures.RUINED_PORTAL_OCEAN).value(),
                structures.getOrThrow(BuiltinStructures.RUINED_PORTAL_NETHER).value());
        // One portal start can be reached from several chunks around a player or from several
        // players, so this set lets each portal be evaluated at most once per scan.
        Set<Long> checkedThisTick = new HashSet<>();

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;

            ChunkPos playerChunk = player.chunkPosition();
            for (int chunkX = playerChunk.x() - 1; chunkX <= playerChunk.x() + 1; chunkX++) {
                for (int chunkZ = playerChunk.z() - 1; chunkZ <= playerChunk.z() + 1; chunkZ++) {
                    for (StructureStart start : level.structureManager().startsForStructure(
                            new ChunkPos(chunkX, chunkZ), portalStructures::contains)) {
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
        // Registration runs for every valid start seen, before the dedupe, claim, distance and
        // chance checks.
        HauntedRuinsData.get(level).register(center);
        long portalKey = portalKey(center);
        if (!checkedThisTick.add(portalKey) || claimedPortals.contains(portalKey)) return;
        // The limit is 64 blocks from the bounding-box center to the player's block position,
        // compared in squared form (4096).
        if (center.distSqr(player.blockPosition()) > 64D * 64D) return;
        // Ineligible portals are never claimed, so they are rolled again each scan, always with
        // the same result for the same seed and key.
        if (!isEligible(level.getSeed(), portalKey)) return;

        BoundingBox bounds = start.getBoundingBox();
        // The search box is the portal bounds plus 12 blocks horizontally and 8 vertically; the
        // max sides get one more because BoundingBox max coordinates are inclusive block positions
        // while AABB edges lie on block faces.
        AABB searchArea = new AABB(
                bounds.minX() - 12.0D, bounds.minY() - 8.0D, bounds.minZ() - 12.0D,
                bounds.maxX() + 13.0D, bounds.maxY() + 9.0D, bounds.maxZ() + 13.0D);
        // An existing living broker counts as this portal's broker, so the portal is claimed
        // without a spawn.
        if (!level.getEntitiesOfClass(NetherBrokerEntity.class, searchArea, LivingEntity::isAlive)
                .isEmpty()) {
            claim(portalKey);
            return;
        }

        BlockPos spawnPos = findSpawnPosition(level, bounds);
        // The portal stays unclaimed when no spot is found or the spawn fails, so a later scan
        // tries again.
        if (spawnPos != null && spawn(level, spawnPos, center)) claim(portalKey);
    }

    /**
     * Tries up to 96 random columns and scans each from top to bottom, returning the highest valid
     * spot in the first column that has one, or null. nextInt(span + 12) gives offsets 0..span+11,
     * so with minX 10 and maxX 19 (span 10) x runs from 4 to 25, that is minX-6 to maxX+6.
     */
    private static BlockPos findSpawnPosition(ServerLevel level, BoundingBox bounds) {
        // The bounds from 6 below to 5 above, clamped so the floor below and the block above each
        // candidate stay within the level's height range.
        int minimumY = Math.max(level.getMinY() + 1, bounds.minY() - 6);
        int maximumY = Math.min(level.getMaxY() - 2, bounds.maxY() + 5);
        for (int attempt = 0; attempt < 96; attempt++) {
            int x = bounds.minX() - 6 + level.getRandom().nextInt(bounds.getXSpan() + 12);
            int z = bounds.minZ() - 6 + level.getRandom().nextInt(bounds.getZSpan() + 12);
            for (int y = maximumY; y >= minimumY; y--) {
                BlockPos candidate = new BlockPos(x, y, z);
                BlockPos floor = candidate.below();
                // A spot needs two air blocks with no fluid, inside the world border, over a floor
                // whose top face is sturdy and which is not magma.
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

    private static boolean spawn(ServerLevel level, BlockPos position, BlockPos portalCenter) {
        NetherBrokerEntity broker = Ghostworks.NETHER_BROKER.get().create(level, EntitySpawnReason.STRUCTURE);
        // A null result counts as a failed spawn, leaving the portal unclaimed.
        if (broker == null) return false;
        // Centred on the block with a random yaw and level pitch.
        broker.snapTo(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        broker.setPortalHome(portalCenter);
        // A broker that would collide is discarded and reported as a failed spawn.
        if (!level.noCollision(broker)) {
            broker.discard();
            return false;
        }
        return level.addFreshEntity(broker);
    }

    // Mixes seed and portal key so each portal gets a stable, world-specific roll.
    public static boolean isEligible(long worldSeed, long portalKey) {
        // The shifts and multipliers are the SplitMix64 finalizer, which spreads each input bit
        // across the output; floorMod maps the signed result onto 0..99, so about 30 keys in 100
        // pass.
        long value = worldSeed ^ portalKey ^ CHANCE_SALT;
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return Math.floorMod(value, 100L) < ELIGIBLE_PERCENT;
    }

    public static long portalKey(BlockPos center) {
        // Packs X into the high 32 bits and Z into the low 32 bits, masking Z so a negative Z
        // cannot sign-extend over X; Y is not part of the key. Example: X 3, Z -1 gives
        // 0x0000000300000000 ^ 0x00000000FFFFFFFF = 0x00000003FFFFFFFF.
        return ((long) center.getX() << 32) ^ (center.getZ() & 0xFFFFFFFFL);
    }

    public boolean isClaimed(long portalKey) {
        return claimedPortals.contains(portalKey);
    }

    public void claim(long portalKey) {
        // Marks the data dirty only when the key is new, so a repeat claim causes no extra save.
        if (claimedPortals.add(portalKey)) setDirty();
    }
}
