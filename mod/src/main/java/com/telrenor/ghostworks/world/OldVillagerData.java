/*
 * Spawns at most one old villager per village, identified by its nearest bell, and remembers
 * claimed bells across reloads. Every 200 game ticks in the overworld, tick checks each player
 * standing in a village. It finds the nearest bell, skips claimed or ineligible bells, picks an
 * open spot near the bell and spawns there. Only a successful spawn claims the bell key and marks
 * the data dirty. Eligibility depends only on the world seed and bell position, so a failed spawn
 * is retried on later passes, while an ineligible village never gets one.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.OldVillagerEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Tracks whether an old villager has already been spawned at a specific village bell pos.
 * Keyed by bell BlockPos.asLong(), one entry per village, persistent across reloads.
 */
public final class OldVillagerData extends SavedData {

    private static final long CHANCE_SALT = 0x454C_4445_5246_4145L;

    public static final Codec<OldVillagerData> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            Codec.LONG.listOf().optionalFieldOf("claimed_villages", List.of())
                .forGetter(d -> new ArrayList<>(d.claimedVillages))
        ).apply(instance, OldVillagerData::new)
    );

    public static final SavedDataType<OldVillagerData> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("ghostworks", "old_villagers"),
        OldVillagerData::new,
        CODEC
    );

    /**
     * Holds BlockPos.asLong keys of bells; duplicate keys in saved data collapse on load.
     */
    private final Set<Long> claimedVillages = new HashSet<>();

    public OldVillagerData() {}

    private OldVillagerData(List<Long> claimed) {
        claimedVillages.addAll(claimed);
    }

    public static OldVillagerData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public void tick(ServerLevel level) {
        // 200 ticks is ten seconds at 20 ticks per second.
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 200 != 0) return;
        if (level.players().isEmpty()) return;

        for (ServerPlayer player : level.players()) {
            if (!level.isVillage(player.blockPosition())) continue;

            BlockPos bell = findNearestBell(level, player.blockPosition());
            if (bell == null) continue;

            long key = bell.asLong();
            if (claimedVillages.contains(key)) continue;
            if (!isEligible(level.getSeed(), key)) continue;

            BlockPos spawnPos = findSpawnPosition(level, bell);
            if (spawnPos == null) continue;

            // Two players in one village on the same pass find the same bell, and the contains
            // check skips the second once the first has claimed it.
            if (spawn(level, spawnPos, bell)) {
                claimedVillages.add(key);
                setDirty();
            }
        }
    }

    /**
     * Splitmix64-style eligibility: ~70% chance, stable for the same world seed and village key.
     */
    private static boolean isEligible(long worldSeed, long villageKey) {
        // Seed, bell key and salt are combined, then scrambled by shift-xor and multiply steps so
        // nearby keys give unrelated results.
        long h = worldSeed ^ villageKey ^ CHANCE_SALT;
        h ^= h >>> 30;
        h *= 0xbf58476d1ce4e5b9L;
        h ^= h >>> 27;
        h *= 0x94d049bb133111ebL;
        h ^= h >>> 31;
        // floorMod keeps the remainder in 0 to 9 even when h is negative; 0 to 6 pass, 7 out of
        // 10.
        return Math.floorMod(h, 10L) < 7L;
    }

    private static BlockPos findNearestBell(ServerLevel level, BlockPos origin) {
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;

        // Scans 65 by 21 by 65 = 88,725 positions per player.
        for (int dx = -32; dx <= 32; dx++)
        for (int dy = -10; dy <= 10; dy++)
        for (int dz = -32; dz <= 32; dz++) {
            mut.setWithOffset(origin, dx, dy, dz);
            if (!level.getBlockState(mut).is(Blocks.BELL)) continue;
            // Strict less-than keeps the first bell found among equally near ones.
            double d = mut.distSqr(origin);
            if (d < nearestDist) {
                nearestDist = d;
                // mut is reused by the loop, so the kept position must be copied.
                nearest = mut.immutable();
            }
        }
        return nearest;
    }

    private static BlockPos findSpawnPosition(ServerLevel level, BlockPos bell) {
        for (int i = 0; i < 48; i++) {
            // nextInt(25) - 12 gives offsets from -12 to 12 around the bell.
            int x = bell.getX() + level.getRandom().nextInt(25) - 12;
            int z = bell.getZ() + level.getRandom().nextInt(25) - 12;
            // The heightmap height is the first y above the topmost motion-blocking non-leaf
            // block, so the candidate sits on the surface.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

            BlockPos candidate = new BlockPos(x, y, z);
            BlockPos floor = candidate.below();
            if (!level.isVillage(candidate)) continue;
            if (!level.getBlockState(candidate).isAir()) continue;
            if (!level.getBlockState(candidate.above()).isAir()) continue;
            // The villager needs two air blocks and a floor with a sturdy top face.
            if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) continue;

            return candidate;
        }
        // After 48 failed tries tick skips this bell and tries again on a later pass.
        return null;
    }

    private static boolean spawn(ServerLevel level, BlockPos pos, BlockPos bell) {
        OldVillagerEntity elder = Ghostworks.OLD_VILLAGER.get()
            .create(level, EntitySpawnReason.STRUCTURE);
        if (elder == null) return false;

        elder.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
            level.getRandom().nextFloat() * 360F, 0F);
        // Keeps the elder within 32 blocks of its bell.
        elder.setHomeTo(bell, 32);
        elder.setPersistenceRequired();

        // An entity that would overlap blocks or entities is discarded unadded, and the bell stays
        // unclaimed.
        if (!level.noCollision(elder)) { elder.discard(); return false; }
        return level.addFreshEntity(elder);
    }
}
