/*
 * Adds at most one worker minion to a layout-version-2 Hollowback on each call. trySpawn first
 * collects the minions in a box around the origin and despawns the idle bound ones that no player
 * is near. It stops if the remaining count reaches CAP. It then lists the brood rooms that have a
 * player close to their floor and makes up to 24 random picks of a floor cell in them. Each pick
 * must pass the layout, world, player-distance and per-room-cap checks before a themed worker is
 * created, bound to the origin and added to the level.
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
 * Keeps a layout-version-2 Hollowback stocked: a worker may reappear in a room
 * near a player.
 */
public final class HollowbackBroodV2 {
    /** Maximum brood counted around one Hollowback before spawning stops. */
    public static final int CAP = 32;

    private HollowbackBroodV2() {
    }


    /**
     * Returns true only when a worker was actually added to the level; every rejection path
     * returns false or tries another cell.
     */
    public static boolean trySpawn(ServerLevel level, BlockPos origin) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        // The search box spans x from origin-64 to origin+65, z from origin-70 to origin+57 and
        // 120 blocks upward from the origin's y; variant 4 minions are never counted.
        var brood = level.getEntitiesOfClass(HollowbackMinion.class,
            new AABB(origin.getX() - 64, origin.getY(), origin.getZ() - 70,
                     origin.getX() + 64 + 1, origin.getY() + 120, origin.getZ() + 56 + 1),
            m -> m.variant() != 4);
        // A minion is discarded and dropped from the count only when it is bound to this origin,
        // has no target, and no live non-spectator player is within 24 blocks vertically and 80
        // blocks in a straight line (6400 = 80 squared). Minions bound elsewhere stay in the list
        // and still count toward CAP.
        brood.removeIf(m -> {
            if (!m.belongsTo(origin) || m.getTarget() != null || level.players().stream()
                .anyMatch(p -> p.isAlive() && !p.isSpectator()
                    && Math.abs(p.getY() - m.getY()) < 24 && p.distanceToSqr(m) < 6400)) return false;
            m.discard();
            return true;
        });
        if (brood.size() >= CAP) return false;
        var eligible = new ArrayList<Integer>();
        // A room is eligible when its tier allows at least one worker and some player who is
        // alive, not spectating and not in instabuild mode stands within 7 blocks of the height
        // just above its floor and within 64 blocks of its center (4096 = 64 squared).
        for (int i = 0; i < HollowbackLayoutV2.BROOD_ROOMS.length; i++) {
            var r = HollowbackLayoutV2.BROOD_ROOMS[i];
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
        // Every attempt draws a fresh room uniformly from the eligible list, so a failed check can
        // land on the same room again.
        for (int attempt = 0; attempt < 24; attempt++) {
            int ri = eligible.get(level.getRandom().nextInt(eligible.size()));
            var room = HollowbackLayoutV2.BROOD_ROOMS[ri];
            // The offset runs from -rx+2 to rx-2, keeping two blocks off the room's edge: with rx
            // = 5, nextInt(7) gives 0..6 and the offset -3..3. The bound 2*rx-3 must be positive,
            // so rooms need rx of at least 2.
            int lx = room.x() + level.getRandom().nextInt(room.rx() * 2 - 3) - room.rx() + 2;
            int lz = room.z() + level.getRandom().nextInt(room.rz() * 2 - 3) - room.rz() + 2;
            int ly = room.floor() + 1;
            // Rejects cells that the layout assigns to a different room or does not count as
            // interior.
            if (HollowbackLayoutV2.roomAt(lx, ly, lz) != ri || !HollowbackLayoutV2.interior(lx, ly, lz)) continue;
            BlockPos pos = origin.offset(lx, ly, lz);
            if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)) continue;
            if (!level.getBlockState(pos.below()).isSolidRender()) continue;
            // Some qualifying player must be within 48 blocks, but any player at all closer than 6
            // blocks, spectators included, rules the spot out, so workers never appear right
            // beside someone.
            if (level.players().stream().noneMatch(p -> p.isAlive() && !p.isSpectator()
                    && !p.getAbilities().instabuild
                    && p.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < 48 * 48)) continue;
            if (level.players().stream().anyMatch(p -> p.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < 6 * 6))
                continue;
            // Counts brood whose floored position relative to the origin falls in this room,
            // including minions bound to other origins.
            long inRoom = brood.stream().filter(m -> HollowbackLayoutV2.roomAt(
                (int) Math.floor(m.getX() - origin.getX()),
                (int) Math.floor(m.getY() - origin.getY()),
                (int) Math.floor(m.getZ() - origin.getZ())) == ri).count();
            if (inRoom >= HollowbackSpawnBalance.roomCap(room.tier())) continue;

            // A refusal from the balance check ends the whole call rather than trying another
            // cell.
            if (!HollowbackSpawnBalance.allowBrood(level, pos)) return false;
            // The room's theme decides which worker variant appears.
            int theme = HollowbackLayoutV2.theme(ri);
            // Themes 1 and 5 share variant 1, and any theme other than 1, 2, 3 or 5 gives variant
            // 0.
            int variant = theme == 2 ? 2
                : theme == 3 ? 3
                : (theme == 1 || theme == 5) ? 1
                                 : 0;
            var entity = Hollowback.TYPES.get(variant).get().create(level, EntitySpawnReason.STRUCTURE);
            if (entity == null) return false;
            // Centers the worker on the block and gives it a random yaw from 0 to 360 degrees with
            // level pitch.
            entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360f, 0f);
            // A worker that collides or overlaps liquid is discarded without ever having been
            // added, and the loop moves on to the next attempt.
            if (!level.noCollision(entity) || level.containsAnyLiquid(entity.getBoundingBox())) {
                entity.discard();
                continue;
            }
            // The worker is bound before it is added; if addFreshEntity refuses it, another
            // attempt follows.
            entity.bind(origin);
            if (!level.addFreshEntity(entity)) continue;
            level.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + 0.3, entity.getZ(),
                12, 0.4, 0.2, 0.4, 0.02);
            return true;
        }
        return false;
    }
}
