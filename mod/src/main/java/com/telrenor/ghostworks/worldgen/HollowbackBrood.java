/*
 * Keeps every Hollowback that has a player inside it tended and populated, driven by the level
 * tick. Once a second, each dome with a player in it runs its farm, mural and wildlife upkeep, and
 * newer layouts also update their nests. Every fifth of those passes, the dome gets one spawn
 * attempt from the spawner that matches its layout version. The current spawner first removes idle
 * brood and checks the cap, then picks watched rooms that still have quota, then tries up to 24
 * random floor spots before spawning one worker.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackMinion;
import com.telrenor.ghostworks.item.GhostworksGuideItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Keeps every Hollowback with a player inside it maintained and repopulated: each second the
 *  dome's farms, murals and wildlife are tended, and every ~5s a worker may be spawned into a
 *  brood room that still has quota left and a player nearby. Live brood is capped per dome. */
public final class HollowbackBrood {

    private HollowbackBrood() {
    }

    /** Per-Hollowback cap on live brood (variant 4 not counted). */
    public static final int CAP = 32;

    public static void tick(LevelTickEvent.Post event) {
        // This runs only on server levels and only when game time is a multiple of 20, so once
        // every 20 ticks.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 20 != 0) {
            return;
        }
        // Without the Hollowback structure entry in this level's registry there is nothing to
        // find, so the whole tick is skipped.
        Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Hollowback.KEY);
        if (structure == null) {
            return;
        }
        // Holds the domes already handled on this tick, keyed by origin, so that two players in
        // one dome don't double its upkeep or spawn attempts.
        HashSet<BlockPos> seen = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator() || !level.hasChunkAt(player.blockPosition())) {
                continue;
            }
            StructureStart start = level.structureManager().getStructureWithPieceAt(player.blockPosition(),
                s -> s.value() == structure);
            if (!start.isValid()) {
                continue;
            }
            // Being inside a Hollowback counts as discovering it for the guide.
            GhostworksGuideItem.discover(player, 1048576);
            BoundingBox box = start.getBoundingBox();
            BlockPos origin = HollowbackPiece.origin(box);
            if (!seen.add(origin)) {
                continue;
            }
            // The upkeep and version queries come from the structure's first piece, cast to
            // HollowbackPiece.
            HollowbackPiece piece = (HollowbackPiece) start.getPieces().getFirst();
            // Upkeep of farms, murals and wildlife; the chunk is marked dirty if anything changed.
            boolean touched = piece.plantReadyFarms(level);
            touched |= piece.finishMurals(level);
            touched |= piece.settleWildlife(level);
            if (touched) {
                level.getChunk(start.getChunkPos().x(), start.getChunkPos().z()).markUnsaved();
            }
            // Layout version 5 and later keeps its nests updated.
            if (piece.layoutVersion() >= 5) {
                HollowbackSpawnBalance.updateNests(level, origin);
            }
            // Spawn attempts only every 100 ticks.
            if (level.getGameTime() % 100 != 0) {
                continue;
            }
            // Older layouts have their own spawners.
            if (piece.isLegacy()) {
                LegacyHollowbackBrood.trySpawn(level, origin);
                continue;
            }
            if (piece.layoutVersion() == 2) {
                HollowbackBroodV2.trySpawn(level, origin);
                continue;
            }
            if (piece.layoutVersion() == 3) {
                HollowbackBroodV3.trySpawn(level, origin);
                continue;
            }
            trySpawn(level, origin);
        }
    }

    /**
     * Returns true only when a worker was actually added to the level. Any early stop, including
     * peaceful difficulty, returns false.
     */
    public static boolean trySpawn(ServerLevel level, BlockPos origin) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // The search box spans x from -64 to +65, y from 0 to +120 and z from -70 to +57 around
        // the origin; the +1 makes the high edges inclusive for block positions.
        AABB arena = new AABB(origin.getX() - 64, origin.getY(), origin.getZ() - 70,
            origin.getX() + 64 + 1, origin.getY() + 120, origin.getZ() + 56 + 1);
        // Variant 4 doesn't count against the dome's cap.
        List<HollowbackMinion> brood = level.getEntitiesOfClass(HollowbackMinion.class, arena,
            m -> m.variant() != 4);
        // Idle brood of this dome with no player within 80 blocks (and 24 in height) is removed.
        brood.removeIf(wanderer -> {
            if (wanderer.belongsTo(origin) && wanderer.getTarget() == null
                && level.players().stream().noneMatch(player ->
                    player.isAlive() && !player.isSpectator()
                        && Math.abs(player.getY() - wanderer.getY()) < 24
                        && player.distanceToSqr(wanderer) < 80 * 80)) {
                wanderer.discard();
                return true;
            }
            return false;
        });
        // The cap is checked after pruning, so a dome full of idle brood with no one near can take
        // new spawns again on the same call.
        if (brood.size() >= CAP) {
            return false;
        }
        // Rooms eligible: those with quota and a non-creative player within 64 blocks of the room
        // and within 7 blocks of its floor height.
        ArrayList<Integer> eligible = new ArrayList<>();
        for (int i = 0; i < HollowbackLayout.BROOD_ROOMS.length; i++) {
            HollowbackLayout.Room r = HollowbackLayout.BROOD_ROOMS[i];
            // Rooms whose population is zero or below never spawn and are never counted.
            if (HollowbackLayout.population(r) <= 0) {
                continue;
            }
            boolean watched = level.players().stream().anyMatch(p -> p.isAlive() && !p.isSpectator()
                && !p.getAbilities().instabuild
                && Math.abs(p.getY() - origin.getY() - r.floor() - 1) < 7
                && p.distanceToSqr(origin.getX() + r.x(), origin.getY() + r.floor() + 1, origin.getZ() + r.z())
                < 64 * 64);
            if (watched) {
                eligible.add(i);
            }
        }
        if (eligible.isEmpty()) {
            return false;
        }
        for (int attempt = 0; attempt < 24; attempt++) {
            // Each attempt picks an eligible room at random with replacement, so one room can be
            // tried many times.
            int idx = eligible.get(level.getRandom().nextInt(eligible.size()));
            HollowbackLayout.Room r = HollowbackLayout.BROOD_ROOMS[idx];
            // This keeps the spot at least two blocks inside the room's radius. For rx = 5,
            // nextInt(7) gives 0 to 6, and 0 - 5 + 2 to 6 - 5 + 2 gives offsets from -3 to 3. It
            // needs rx * 2 - 3 > 0, which means rx ≥ 2.
            int x = r.x() + level.getRandom().nextInt(r.rx() * 2 - 3) - r.rx() + 2;
            int z = r.z() + level.getRandom().nextInt(r.rz() * 2 - 3) - r.rz() + 2;
            int y = HollowbackLayout.ground(r, x, z) + 1;
            // The spot is thrown away if the ground height moved it into another room or outside
            // the interior.
            if (HollowbackLayout.roomAt(x, y, z) != idx || !HollowbackPiece.interior(x, y, z)) {
                continue;
            }
            BlockPos spot = origin.offset(x, y, z);
            if (!level.hasChunkAt(spot) || !level.getWorldBorder().isWithinBounds(spot)
                || !level.getBlockState(spot.below()).isSolidRender()) {
                continue;
            }
            // Only spawn within 48 blocks of a non-creative player.
            boolean builder = level.players().stream().noneMatch(p -> p.isAlive() && !p.isSpectator()
                && !p.getAbilities().instabuild
                && p.distanceToSqr(spot.getX(), spot.getY(), spot.getZ()) < 48 * 48);
            if (builder) {
                continue;
            }
            // A spot within 6 blocks of any player is rejected, whatever the player's mode, so
            // that nothing spawns in plain view.
            boolean watched = level.players().stream().anyMatch(p ->
                p.distanceToSqr(spot.getX(), spot.getY(), spot.getZ()) < 6 * 6);
            if (watched) {
                continue;
            }
            // Brood positions are floored into the origin's coordinates, so each one is counted in
            // the room that contains it.
            long inRoom = brood.stream().filter(m -> HollowbackLayout.roomAt(
                    (int) Math.floor(m.getX() - origin.getX()),
                    (int) Math.floor(m.getY() - origin.getY()),
                    (int) Math.floor(m.getZ() - origin.getZ())) == idx)
                .count();
            if (inRoom >= HollowbackLayout.population(r)) {
                continue;
            }
            if (!HollowbackSpawnBalance.allowBrood(level, spot)) {
                // Unlike the other checks, a refusal here ends the whole call instead of trying
                // another spot.
                return false;
            }
            int variant = HollowbackLayout.workerVariant(idx, level.getRandom());
            HollowbackMinion mob = Hollowback.TYPES.get(variant).get().create(level, EntitySpawnReason.STRUCTURE);
            if (mob == null) {
                return false;
            }
            mob.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                level.getRandom().nextFloat() * 360.0F, 0);
            // If the mob would spawn overlapping blocks or in liquid, it is discarded before it is
            // ever added, and the loop moves on.
            if (!level.noCollision(mob) || level.containsAnyLiquid(mob.getBoundingBox())) {
                mob.discard();
                continue;
            }
            // Tie the mob to this Hollowback.
            mob.bind(origin);
            // If the level refuses the entity, the loop goes on to its next attempt.
            if (level.addFreshEntity(mob)) {
                level.sendParticles(ParticleTypes.POOF, mob.getX(), mob.getY() + 0.3, mob.getZ(),
                    12, 0.4, 0.2, 0.4, 0.02);
                return true;
            }
        }
        // All 24 attempts failed to place a worker.
        return false;
    }
}
