/*
 * Every 80 game ticks, each living non-spectator player in a loaded chunk inside a Hollowback
 * structure records a guide discovery. The player's presence also triggers one spawn try per
 * structure. trySpawn caps the brood, then makes up to 24 random picks of a floor tile in a
 * LegacyHollowbackLayout brood room. It rejects tiles near players, in crowded rooms or
 * obstructed, and spawns one HollowbackMinion bound to the origin.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackMinion;
import com.telrenor.ghostworks.item.GhostworksGuideItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/// Periodically repopulates legacy Hollowback structures that players are
/// standing in with brood mobs, up to a fixed cap per structure.
public final class LegacyHollowbackBrood {
    /**
     * Counted over the structure's box, ignoring variant 4 minions.
     */
    public static final int CAP = 12;

    private LegacyHollowbackBrood() {
    }

    public static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.getGameTime() % 80L != 0L) {
            return;
        }
        var structure = level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getValue(Hollowback.KEY);
        if (structure == null) {
            return;
        }
        // Holds origins already handled this tick, so several players in one structure still give
        // it only one try.
        Set<BlockPos> visited = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive()
                    || player.isSpectator()
                    || !level.hasChunkAt(player.blockPosition())) {
                continue;
            }
            StructureStart start = level.structureManager()
                    .getStructureWithPieceAt(player.blockPosition(),
                            holder -> holder.value() == structure);
            if (!start.isValid()) {
                continue;
            }
            GhostworksGuideItem.discover(player, 1048576);
            BoundingBox box = start.getBoundingBox();
            BlockPos origin = HollowbackPiece.origin(box);
            if (visited.add(origin)) {
                trySpawn(level, origin);
            }
        }
    }

    public static boolean trySpawn(ServerLevel level, BlockPos origin) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // Covers local x −48 to 49, y 0 to 49 and z −42 to 39 from the origin.
        AABB bounds = new AABB(origin.getX() - 48,
                origin.getY(), origin.getZ() - 42,
                origin.getX() + 49,
                origin.getY() + 49, origin.getZ() + 39);
        List<HollowbackMinion> brood = level.getEntitiesOfClass(HollowbackMinion.class,
                bounds, candidate -> candidate.variant() != 4);
        if (brood.size() >= CAP) {
            return false;
        }
        for (int attempt = 0; attempt < 24; attempt++) {
            int roomIndex = level.getRandom()
                    .nextInt(LegacyHollowbackLayout.BROOD_ROOMS.length);
            LegacyHollowbackLayout.Room room =
                    LegacyHollowbackLayout.BROOD_ROOMS[roomIndex];
            // Picks an offset from −rx+2 to rx−2; for example, rx=6 gives nextInt(9) = 0..8,
            // shifted to −4..4. rx and rz must be at least 2, or nextInt gets a non-positive
            // bound.
            int x = room.x() + level.getRandom()
                    .nextInt(room.rx() * 2 - 3) - room.rx() + 2;
            int z = room.z() + level.getRandom()
                    .nextInt(room.rz() * 2 - 3) - room.rz() + 2;
            int y = LegacyHollowbackLayout.floor(x, z) + 1;
            // Rejects the pick if the standing spot falls outside the chosen room or is not
            // interior.
            if (LegacyHollowbackLayout.roomAt(x, y, z) != roomIndex
                    || !LegacyHollowbackLayout.interior(x, y, z)) {
                continue;
            }
            BlockPos pos = origin.offset(x, y, z);
            // Needs a solid block below, a living non-spectator player who is not in creative
            // within 48 blocks, and no player of any kind within 6 blocks (36 = 6²).
            if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)
                    || !level.getBlockState(pos.below()).isSolidRender()
                    || level.players().stream().noneMatch(p -> p.isAlive()
                            && !p.isSpectator() && !p.getAbilities().instabuild
                            && p.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < 48.0 * 48.0)
                    || level.players().stream().anyMatch(p -> p.distanceToSqr(
                            pos.getX(), pos.getY(), pos.getZ()) < 36.0)) {
                continue;
            }
            // Existing brood are placed in rooms by their floored local position; a room already
            // holding 2 or more is skipped.
            long close = brood.stream()
                    .filter(m -> LegacyHollowbackLayout.roomAt(
                            (int) Math.floor(m.getX() - origin.getX()),
                            (int) Math.floor(m.getY() - origin.getY()),
                            (int) Math.floor(m.getZ() - origin.getZ())) == roomIndex)
                    .count();
            if (close >= 2) {
                continue;
            }
            // A refusal here ends the whole try, unlike the tile checks, which just move on to the
            // next attempt.
            if (!HollowbackSpawnBalance.allowBrood(level, pos)) {
                return false;
            }
            // Room 0 gives variant 0 or 1 at even odds, room 1 gives variant 2, and every other
            // room gives variant 3.
            int variant = roomIndex == 0 ? (level.getRandom().nextBoolean() ? 0 : 1)
                    : roomIndex == 1 ? 2 : 3;
            HollowbackMinion mob = Hollowback.TYPES.get(variant).get().create(
                    level, EntitySpawnReason.STRUCTURE);
            if (mob == null) {
                return false;
            }
            mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    level.getRandom().nextFloat() * 360.0F, 0.0F);
            // A blocked or wet spot discards the mob before it is added and tries again; a failed
            // addFreshEntity also tries again.
            if (!level.noCollision(mob) || level.containsAnyLiquid(mob.getBoundingBox())) {
                mob.discard();
                continue;
            }
            mob.bindLegacy(origin);
            if (!level.addFreshEntity(mob)) {
                continue;
            }
            level.sendParticles(ParticleTypes.POOF,
                    mob.getX(), mob.getY() + 0.3, mob.getZ(),
                    12, 0.4, 0.2, 0.4, 0.02);
            return true;
        }
        return false;
    }
}
