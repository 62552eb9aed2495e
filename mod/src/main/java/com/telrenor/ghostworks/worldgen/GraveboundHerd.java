/*
 * Every 100 game ticks on a server level, this finds the Gravebound structure that each eligible
 * player stands in, and handles each distinct structure origin once per pass. For each origin it
 * places ready lava and ensures the resident. Unless the player is in creative mode, it also asks
 * trySpawn for one cursed cow. trySpawn counts the cows already bound to that origin inside a
 * fixed box, picks rooms that have a player nearby, and tries up to CAP random floor spots, adding
 * at most one cow per call. The herd list is read once per call, so the room counts stay the same
 * across all attempts.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.entity.CursedAnimalEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Keeps the cursed cow herd of Gravebound structures populated while players are inside them.
 */
public final class GraveboundHerd {
    private GraveboundHerd() {
    }

    public static void tick(LevelTickEvent.Post event) {
        // The modulo check makes the rest run on one tick in every hundred, for example at game
        // times 0, 100 and 200.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 100 != 0) {
            return;
        }
        Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Gravebound.KEY);
        // If the Gravebound key is absent from the structure registry, the lookup yields null and
        // nothing is done.
        if (structure == null) {
            return;
        }
        // Collects origins already handled this pass. add returns false for a second player in the
        // same structure, so that structure gets its lava, resident and spawn work only once per
        // pass.
        HashSet<BlockPos> observedOrigins = new HashSet<>();
        HashSet<BlockPos> spawnedOrigins = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            // Dead players, spectators and players in unloaded chunks are skipped before the
            // structure manager is queried at their position.
            if (!player.isAlive() || player.isSpectator() || !level.hasChunkAt(player.blockPosition())) {
                continue;
            }
            StructureStart start = level.structureManager().getStructureWithPieceAt(
                    player.blockPosition(),
                    holder -> holder.value() == structure
            );
            if (start.isValid()) {
                if (observedOrigins.add(GraveboundPiece.origin(start.getBoundingBox()))) {
                    GraveboundLayout.placeReadyLava(level, GraveboundPiece.origin(start.getBoundingBox()));
                    GraveboundResident.ensure(level, GraveboundPiece.origin(start.getBoundingBox()));
                }
                // Spawn origins are recorded separately, so a survival player handled after a
                // creative one in the same structure still causes one spawn this pass.
                if (!player.getAbilities().instabuild
                        && spawnedOrigins.add(GraveboundPiece.origin(start.getBoundingBox()))) {
                    trySpawn(level, GraveboundPiece.origin(start.getBoundingBox()));
                }
            }
        }
    }

    /**
     * Limits the number of cows bound to one origin, and is also the number of placement attempts
     * made per trySpawn call.
     */
    public static final int CAP = 24;

    /**
     * Returns true only when a new cow was actually added to the level.
     */
    public static boolean trySpawn(ServerLevel level, BlockPos origin) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // The box covers x from -64 to +64, z from -70 to +56 and y from 0 to 120 relative to the
        // origin; the +1 on the maximums includes the edge blocks. For an origin of (100,40,200),
        // that is x 36 to 165 and z 130 to 257.
        AABB bounds = new AABB(origin.getX() - 64, origin.getY(), origin.getZ() - 70,
                origin.getX() + 64 + 1, origin.getY() + 120, origin.getZ() + 56 + 1);
        // Only cursed cows bound to this exact origin are counted, so cows from a neighbouring
        // structure inside the box do not fill this herd.
        List<CursedAnimalEntity> herd = level.getEntitiesOfClass(CursedAnimalEntity.class, bounds,
                cow -> cow.getType() == Ghostworks.CURSED_COW.get()
                        && cow.belongsToGravebound(origin));
        if (herd.size() >= CAP) {
            return false;
        }
        List<Integer> qualifying = new ArrayList<>();
        // The loop stops before the last room, so that room is never a spawn candidate. Rooms with
        // a population of zero are skipped.
        for (int i = 0; i < HollowbackLayout.ROOMS.length - 1; i++) {
            HollowbackLayout.Room room = HollowbackLayout.ROOMS[i];
            if (GraveboundLayout.roomPopulation(room) == 0) {
                continue;
            }
            // A room qualifies when a living, non-spectator, non-creative player is within 7
            // blocks vertically of the room's floor+1 level and within 56 blocks of its centre.
            // The comparison uses the squared distance, 3136.
            boolean nearPlayer = level.players().stream().anyMatch(player ->
                    player.isAlive() && !player.isSpectator() && !player.getAbilities().instabuild
                            && Math.abs(player.getY() - origin.getY() - room.floor() - 1) < 7
                            && player.distanceToSqr(origin.getX() + room.x(),
                            origin.getY() + room.floor() + 1, origin.getZ() + room.z()) < 56 * 56);
            if (nearPlayer) {
                qualifying.add(i);
            }
        }
        if (qualifying.isEmpty()) {
            return false;
        }
        // A qualifying room is drawn at random on every attempt, so a full room can be drawn again
        // and simply uses up an attempt.
        for (int attempt = 0; attempt < CAP; attempt++) {
            int selected = qualifying.get(level.getRandom().nextInt(qualifying.size()));
            HollowbackLayout.Room room = HollowbackLayout.ROOMS[selected];
            // Each existing cow is assigned to a room by flooring its offset from the origin and
            // passing it to roomAt.
            long count = herd.stream().filter(cow -> GraveboundLayout.roomAt(
                    Mth.floor(cow.getX() - origin.getX()), Mth.floor(cow.getY() - origin.getY()),
                    Mth.floor(cow.getZ() - origin.getZ())) == selected).count();
            if (count >= GraveboundLayout.roomPopulation(room)) {
                continue;
            }
            // nextInt(2*rx-3) returns 0 to 2*rx-4, which keeps the spot 2 blocks inside the room's
            // half-width. With rx 5, nextInt(7) gives 0..6 and the final offset is -3..+3. nextInt
            // needs a positive bound, so this step depends on rx being at least 2.
            int dx = room.x() + level.getRandom().nextInt(room.rx() * 2 - 3) - room.rx() + 2;
            int dz = room.z() + level.getRandom().nextInt(room.rz() * 2 - 3) - room.rz() + 2;
            // The cow stands one block above the room's ground height for that column.
            int dy = HollowbackLayout.ground(room, dx, dz) + 1;
            BlockPos pos = origin.offset(dx, dy, dz);
            // A spot is rejected unless it maps back to the selected room, is interior, is loaded,
            // is air above a solid-rendering block, and is at least 7 blocks from every player.
            // This distance check covers all players, including spectators and creative players.
            if (GraveboundLayout.roomAt(dx, dy, dz) != selected
                    || !GraveboundLayout.interior(dx, dy, dz)
                    || !level.hasChunkAt(pos)
                    || !level.getBlockState(pos).isAir()
                    || !level.getBlockState(pos.below()).isSolidRender()
                    || level.players().stream().anyMatch(player ->
                    player.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < 7 * 7)) {
                continue;
            }
            CursedAnimalEntity cow = Ghostworks.CURSED_COW.get().create(level, EntitySpawnReason.STRUCTURE);
            // If the entity cannot be created, the whole call gives up instead of trying again.
            if (cow == null) {
                return false;
            }
            // The cow is centred on the block and given a random yaw.
            cow.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
            cow.setPersistenceRequired();
            // Binding the cow to the origin is what makes later calls count it in this herd.
            cow.bindGravebound(origin);
            // The collision and liquid checks use the cow's real bounding box after positioning. A
            // cow that fails them was never added, so it is discarded and another attempt is made.
            if (!level.noCollision(cow) || level.containsAnyLiquid(cow.getBoundingBox())) {
                cow.discard();
                continue;
            }
            if (level.addFreshEntity(cow)) {
                // The cow is marked with 14 soul fire flame particles, spread 0.4 by 0.25 by 0.4
                // blocks.
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, cow.getX(), cow.getY() + 0.45,
                        cow.getZ(), 14, 0.4, 0.25, 0.4, 0.025);
                return true;
            }
            cow.discard();
        }
        return false;
    }
}
