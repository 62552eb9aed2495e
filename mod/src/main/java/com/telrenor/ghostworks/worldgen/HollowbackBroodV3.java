/*
 * Adds at most one worker minion to a layout-version-3 Hollowback on each call, following the same
 * steps as the version-2 brood. Idle bound minions far from every player are despawned first, and
 * the call stops once the survivors reach CAP. Rooms with a player near their floor become
 * candidates. Random floor cells in those rooms are then checked up to 24 times. Unlike version 2,
 * the spawn height comes from the room's ground at each cell, and the layout chooses the worker
 * variant with the level's random source.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackMinion;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.AABB;

/**
 * Keeps a layout-version-3 Hollowback stocked: a worker may reappear in a room
 * near a player.
 */
public final class HollowbackBroodV3 {
    /** Maximum brood counted around one Hollowback before spawning stops. */
    public static final int CAP = 32;

    private HollowbackBroodV3() {
    }


    /**
     * Returns true only if a worker entered the level, and false on peaceful difficulty, a full
     * brood, no eligible room, a balance refusal, a failed create or 24 failed attempts.
     */
    public static boolean trySpawn(ServerLevel level, BlockPos origin) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        var brood = level.getEntitiesOfClass(HollowbackMinion.class,
            new AABB(origin.getX() - 64, origin.getY(), origin.getZ() - 70,
                     origin.getX() + 64 + 1, origin.getY() + 120, origin.getZ() + 56 + 1),
            m -> m.variant() != 4);
        // Keeps minions bound elsewhere, targeting something, or with a live non-spectator player
        // within 24 blocks vertically and 80 blocks away. Any other minion is discarded so it no
        // longer counts.
        brood.removeIf(m -> {
            if (!m.belongsTo(origin) || m.getTarget() != null || level.players().stream()
                .anyMatch(p -> p.isAlive() && !p.isSpectator()
                    && Math.abs(p.getY() - m.getY()) < 24 && p.distanceToSqr(m) < 6400)) return false;
            m.discard();
            return true;
        });
        if (brood.size() >= CAP) return false;
        var eligible = new ArrayList<Integer>();
        // A room needs a positive tier cap and a non-creative, non-spectating live player within 7
        // blocks of its floor height and 64 blocks of its center.
        for (int i = 0; i < HollowbackLayoutV3.BROOD_ROOMS.length; i++) {
            var r = HollowbackLayoutV3.BROOD_ROOMS[i];
            if (HollowbackSpawnBalance.roomCap(r.tier()) <= 0) continue;
            boolean playerNear = level.players().stream()
                .anyMatch(p -> p.isAlive() && !p.isSpectator() && !p.getAbilities().instabuild
                    && Math.abs(p.getY() - origin.getY() - r.floor() - 1.0) < 7.0
                    && p.distanceToSqr(origin.getX() + r.x(), origin.getY() + r.floor() + 1,
                                       origin.getZ() + r.z()) < 4096);
            if (!playerNear) continue;
            eligible.add(i);
        }
        if (eligible.isEmpty()) return false;
        for (int attempt = 0; attempt < 24; attempt++) {
            int ri = eligible.get(level.getRandom().nextInt(eligible.size()));
            var room = HollowbackLayoutV3.BROOD_ROOMS[ri];
            // Both offsets stay two blocks inside the room's half-size: with rz = 4, nextInt(5)
            // yields 0..4 and the offset -2..2. The half-sizes must be at least 2 for the bound to
            // be positive.
            int lx = room.x() + level.getRandom().nextInt(room.rx() * 2 - 3) - room.rx() + 2;
            int lz = room.z() + level.getRandom().nextInt(room.rz() * 2 - 3) - room.rz() + 2;
            // The height is taken from the ground at the chosen column, not a fixed floor, so
            // sloped or uneven rooms still put the worker one block above their surface.
            int ly = HollowbackLayoutV3.ground(room, lx, lz) + 1;
            if (HollowbackLayoutV3.roomAt(lx, ly, lz) != ri || !HollowbackLayoutV3.interior(lx, ly, lz)) continue;
            BlockPos pos = origin.offset(lx, ly, lz);
            if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)) continue;
            if (!level.getBlockState(pos.below()).isSolidRender()) continue;
            // The cell must be within 48 blocks of an active player yet at least 6 blocks from
            // every player, including spectators and creative players.
            if (level.players().stream().noneMatch(p -> p.isAlive() && !p.isSpectator()
                    && !p.getAbilities().instabuild
                    && p.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < 48 * 48)) continue;
            if (level.players().stream().anyMatch(p -> p.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < 6 * 6))
                continue;
            // The per-room count uses floored offsets from the origin, so minions standing on a
            // room's cells count whichever Hollowback they are bound to.
            long inRoom = brood.stream().filter(m -> HollowbackLayoutV3.roomAt(
                (int) Math.floor(m.getX() - origin.getX()),
                (int) Math.floor(m.getY() - origin.getY()),
                (int) Math.floor(m.getZ() - origin.getZ())) == ri).count();
            if (inRoom >= HollowbackSpawnBalance.roomCap(room.tier())) continue;
            // If the balance check refuses, the whole call stops and no further cells are tried.
            if (!HollowbackSpawnBalance.allowBrood(level, pos)) return false;
            // The variant may differ between calls for the same room because the layout draws it
            // with the level's random source.
            int variant = HollowbackLayoutV3.workerVariant(ri, level.getRandom());
            var entity = Hollowback.TYPES.get(variant).get().create(level, EntitySpawnReason.STRUCTURE);
            if (entity == null) return false;
            entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360f, 0f);
            // A colliding or wet spot discards the unadded worker and moves on to the next
            // attempt.
            if (!level.noCollision(entity) || level.containsAnyLiquid(entity.getBoundingBox())) {
                entity.discard();
                continue;
            }
            entity.bind(origin);
            if (!level.addFreshEntity(entity)) continue;
            // Twelve poof particles burst just above the new worker's feet to mark its appearance.
            level.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + 0.3, entity.getZ(),
                12, 0.4, 0.2, 0.4, 0.02);
            return true;
        }
        return false;
    }
}
