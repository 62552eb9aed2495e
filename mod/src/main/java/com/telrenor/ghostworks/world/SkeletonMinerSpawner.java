/*
 * Every 160 game ticks in the Overworld, tops up Skeleton Miners in whichever normal or mesa
 * mineshaft each player is standing in. For each player, tick finds the mineshaft piece at the
 * player's position, derives a crew size of 2 to 4 from the mineshaft center and world seed, and
 * counts the live miners inside the mineshaft's bounds. If the count is short, it rolls about a 48
 * percent chance and then spawns one miner at a random spot near the player. Nothing is stored
 * between checks; the crew size is recomputed each time.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.SkeletonMinerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

/**
 * Occasionally spawns Skeleton Miners inside the mineshaft a player is in,
 * up to a per-mineshaft crew size of two to four.
 */
public final class SkeletonMinerSpawner {
    private SkeletonMinerSpawner() {}

    public static void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 160L != 0L
                || level.players().isEmpty()) {
            return;
        }

        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Structure normal = registry.getOrThrow(BuiltinStructures.MINESHAFT).value();
        Structure mesa = registry.getOrThrow(BuiltinStructures.MINESHAFT_MESA).value();
        for (ServerPlayer player : level.players()) {
            // Looks up the normal mineshaft first and falls back to the mesa variant only if the
            // player is not in one.
            StructureStart start = level.structureManager().getStructureWithPieceAt(player.blockPosition(), normal);
            if (!start.isValid()) {
                start = level.structureManager().getStructureWithPieceAt(player.blockPosition(), mesa);
            }
            if (!start.isValid()) continue;

            BoundingBox bounds = start.getBoundingBox();
            // Adds 1 to each max value because the block bounds are inclusive, so the box covers
            // the last block fully.
            AABB area = new AABB(bounds.minX(), bounds.minY(), bounds.minZ(),
                    bounds.maxX() + 1.0D, bounds.maxY() + 1.0D, bounds.maxZ() + 1.0D);
            // Packs the center the same way as a portal key, with X in the high 32 bits and Z in
            // the low 32 bits.
            long structureKey = ((long) bounds.getCenter().getX() << 32)
                    ^ (bounds.getCenter().getZ() & 0xFFFFFFFFL);
            // floorMod by 3 gives 0 to 2, so the crew is 2 to 4 and stays the same for a given
            // mineshaft and seed. For example, a combined value of 7 gives 1 and a crew of 3,
            // while -1 gives 2 and a crew of 4.
            int desiredCrew = 2 + (int) Math.floorMod(structureKey ^ level.getSeed(), 3L);
            int existing = level.getEntitiesOfClass(SkeletonMinerEntity.class, area,
                    miner -> miner.isAlive()).size();
            // Each player adds at most one miner per check, and only when nextFloat is 0.48 or
            // below.
            if (existing >= desiredCrew || level.getRandom().nextFloat() > 0.48F) continue;

            BlockPos spawnPos = findSpawnPosition(level, start, player.blockPosition());
            if (spawnPos != null) spawn(level, spawnPos);
        }
    }

    /**
     * Makes 56 attempts at offsets of -18 to 18 horizontally and -5 to 5 vertically from the
     * player. It rejects spots outside the mineshaft bounds or within 7 blocks of the player
     * (distance squared under 49), and needs two air blocks over a rail or a sturdy top face.
     */
    private static BlockPos findSpawnPosition(ServerLevel level, StructureStart start, BlockPos playerPos) {
        for (int attempt = 0; attempt < 56; attempt++) {
            int x = playerPos.getX() + level.getRandom().nextInt(37) - 18;
            int y = playerPos.getY() + level.getRandom().nextInt(11) - 5;
            int z = playerPos.getZ() + level.getRandom().nextInt(37) - 18;
            BlockPos candidate = new BlockPos(x, y, z);
            if (!start.getBoundingBox().isInside(candidate) || candidate.distSqr(playerPos) < 49.0D) continue;

            if (!level.getBlockState(candidate).isAir() || !level.getBlockState(candidate.above()).isAir()) {
                continue;
            }
            BlockPos floor = candidate.below();
            if (level.getBlockState(floor).is(BlockTags.RAILS)
                    || level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Returns nothing, so a miner dropped for colliding is simply not replaced until a later
     * check.
     */
    private static void spawn(ServerLevel level, BlockPos pos) {
        SkeletonMinerEntity miner = Ghostworks.SKELETON_MINER.get().create(level,
                EntitySpawnReason.STRUCTURE);
        if (miner == null) return;
        miner.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (!level.noCollision(miner)) {
            miner.discard();
            return;
        }
        level.addFreshEntity(miner);
    }
}
