/*
 * Keeps a per-level saved set of mineshafts that have already received a Forsaken Miner, and
 * spawns at most one miner per mineshaft. Every 100 game ticks in the Overworld, `tick` checks
 * each player: it finds the mineshaft piece they stand in, turns the structure's center into a
 * key, and gates that key through a seeded hash. It then searches near the player for a standable
 * spot inside the structure and spawns the miner there. The key is recorded and the data marked
 * dirty only after a spawn succeeds, so a failed attempt is retried on a later check.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.ForsakenMinerEntity;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ForsakenMinerData extends SavedData {
    private static final long CHANCE_SALT = 0x464F5253414B454EL;

    /**
     * The set is saved as a list of longs, and a missing field loads as empty; reloading into a
     * `HashSet` collapses any duplicate keys.
     */
    public static final Codec<ForsakenMinerData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.listOf().optionalFieldOf("claimed_mineshafts", List.of()).forGetter(data -> new ArrayList<>(data.claimedMineshafts))
    ).apply(instance, ForsakenMinerData::new));

    /**
     * The no-arg constructor supplies a fresh, empty instance when the level has no saved data
     * yet.
     */
    public static final SavedDataType<ForsakenMinerData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "forsaken_miners"),
            ForsakenMinerData::new,
            CODEC
    );

    private final Set<Long> claimedMineshafts = new HashSet<>();

    public ForsakenMinerData() {
    }

    private ForsakenMinerData(List<Long> claimedMineshafts) {
        this.claimedMineshafts.addAll(claimedMineshafts);
    }

    /**
     * Returns the instance held by this level's data storage, loading it from disk or creating it
     * on first use, so every caller shares one set per level.
     */
    public static ForsakenMinerData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public void tick(ServerLevel level) {
        // Runs only when game time is a multiple of 100 in the Overworld with at least one player
        // present.
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 100L != 0L || level.players().isEmpty()) {
            return;
        }

        Registry<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Structure normal = structures.getOrThrow(BuiltinStructures.MINESHAFT).value();
        Structure mesa = structures.getOrThrow(BuiltinStructures.MINESHAFT_MESA).value();
        for (ServerPlayer player : level.players()) {
            // The normal mineshaft is tried first and the mesa variant only when the player is not
            // in a normal one.
            var start = level.structureManager().getStructureWithPieceAt(player.blockPosition(), normal);
            if (!start.isValid()) {
                start = level.structureManager().getStructureWithPieceAt(player.blockPosition(), mesa);
            }
            if (!start.isValid()) {
                continue;
            }

            // Packs the structure center's X and Z into one key
            BlockPos structureCenter = start.getBoundingBox().getCenter();
            // Because `<<` binds tighter than `^` and `&`, the X half fills the high 32 bits and
            // the masked Z fills the low 32; for example, X=1 and Z=-1 give 0x1_FFFFFFFF.
            long key = (long) structureCenter.getX() << 32 ^ structureCenter.getZ() & 0xFFFFFFFFL;
            if (claimedMineshafts.contains(key) || !isEligible(level.getSeed(), key)) {
                continue;
            }

            BlockPos spawnPos = findSpawnPosition(level, start, player.blockPosition());
            if (spawnPos != null && spawnMiner(level, spawnPos, start)) {
                claimedMineshafts.add(key);
                setDirty();
            }
        }
    }

    // Deterministic per-seed hash; roughly one in four mineshafts qualifies
    private static boolean isEligible(long worldSeed, long structureKey) {
        long value = worldSeed ^ structureKey ^ CHANCE_SALT;
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        // After the xor-shift and multiply rounds spread the input bits, the two lowest bits are
        // both zero for about a quarter of keys; the same seed and key always give the same
        // answer.
        return (value & 0b11L) == 0L;
    }

    /**
     * Makes up to 72 random tries in a box of ±16 blocks horizontally and ±6 vertically around the
     * player, and returns null if none fits.
     */
    private static BlockPos findSpawnPosition(ServerLevel level, StructureStart start, BlockPos playerPos) {
        RandomSource random = level.getRandom();
        for (int attempt = 0; attempt < 72; attempt++) {
            int x = playerPos.getX() + random.nextInt(33) - 16;
            int y = playerPos.getY() + random.nextInt(13) - 6;
            int z = playerPos.getZ() + random.nextInt(33) - 16;
            BlockPos candidate = new BlockPos(x, y, z);
            // Rejects points outside the structure's bounding box and points closer than 6 blocks
            // to the player (squared distance 36).
            if (!start.getBoundingBox().isInside(candidate) || candidate.distSqr(playerPos) < 36.0) {
                continue;
            }
            // A spot needs two air blocks for the body, standing on either a rail or a block with
            // a sturdy top face.
            if (level.getBlockState(candidate).isAir()
                    && level.getBlockState(candidate.above()).isAir()
                    && (level.getBlockState(candidate.below()).is(BlockTags.RAILS)
                    || level.getBlockState(candidate.below()).isFaceSturdy(level, candidate.below(), Direction.UP))) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Returns true only when the miner is actually added to the level, which is the condition for
     * claiming the mineshaft.
     */
    private static boolean spawnMiner(ServerLevel level, BlockPos pos, StructureStart start) {
        ForsakenMinerEntity miner = Ghostworks.FORSAKEN_MINER.get().create(level, EntitySpawnReason.STRUCTURE);
        if (miner == null) {
            return false;
        }

        // Centers the miner on the block with a random yaw.
        miner.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (!level.noCollision(miner)) {
            // A miner that would overlap blocks or entities is discarded before it is ever added.
            miner.discard();
            return false;
        }

        miner.setWanderTarget(start.getBoundingBox().getCenter());
        // Ties the miner to a home within 24 blocks of the mineshaft center and keeps it from
        // despawning.
        miner.setHomeTo(start.getBoundingBox().getCenter(), 24);
        miner.setPersistenceRequired();
        miner.setDespawnDelay(Integer.MAX_VALUE);
        return level.addFreshEntity(miner);
    }
}
