/*
 * Game-test checks for the crab's three claw attacks and its live approach, run as a chain of
 * scheduled callbacks on one prepared arena. run lays the floor and starts round 0; each attack
 * round spawns a crab and two players, drives the crab by hand with its AI off, cleans up, then
 * schedules the next round. After the last round, approach spawns an AI-driven crab and
 * waitForApproach polls it until it attacks or time runs out. A failed check throws out of the
 * callback, so later rounds are never scheduled.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackCrab;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

final class HollowbackClawChecks {
	/**
	 * The array order sets the round sequence: attack takes indexes 0 to 2, then hands over to
	 * approach once index + 1 reaches the length.
	 */
	private static final HollowbackCrab.Attack[] ATTACKS = {HollowbackCrab.Attack.SLASH, HollowbackCrab.Attack.SNAP, HollowbackCrab.Attack.PUNCH};

	static void run(GameTestHelper h) {
		BlockPos origin = h.absolutePos(new BlockPos(760, 12, 760));
		// Builds a 19 by 19 stone floor two blocks above origin and clears seven layers of air
		// over it, which is where crabs and players stand at origin y + 3.
		for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) {
			h.getLevel().setBlock(origin.offset(x, 2, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			for (int y = 3; y <= 9; y++) h.getLevel().setBlock(origin.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		attack(h, origin, 0);
	}

	private static void check(GameTestHelper h, boolean condition, String message) { if (!condition) throw h.assertionException(message); }
	/**
	 * Puts the player distance blocks straight ahead of the crab using Minecraft's facing vector
	 * (-sin yaw, cos yaw): at yaw 0 and distance 4 the player lands 4 blocks toward +z at the
	 * crab's height, with velocity zeroed so it does not drift.
	 */
	private static void position(ServerPlayer player, HollowbackCrab crab, double distance) {
		double yaw = Math.toRadians(crab.getYRot());
		player.snapTo(crab.getX() - Math.sin(yaw) * distance, crab.getY(), crab.getZ() + Math.cos(yaw) * distance, 0.0F, 0.0F);
		player.setDeltaMovement(Vec3.ZERO);
	}

	private static void attack(GameTestHelper h, BlockPos origin, int index) {
		ServerLevel level = h.getLevel();
		HollowbackCrab.Attack move = ATTACKS[index];
		// target starts 7 blocks ahead at +z and late starts 7 blocks behind at -z, both beyond
		// the reach distances probed later.
		ServerPlayer target = HollowbackGameTests.player(h, origin.offset(0, 3, 7));
		ServerPlayer late = HollowbackGameTests.player(h, origin.offset(0, 3, -7));
		HollowbackCrab crab = Hollowback.CRAB.get().create(level, EntitySpawnReason.EVENT);
		crab.bind(origin);
		crab.snapTo(origin.getX(), origin.getY() + 3, origin.getZ(), 0.0F, 0.0F);
		// With AI off, only the explicit crab.tick calls below advance the attack, so each check
		// lands on a known frame.
		crab.setNoAi(true);
		level.addFreshEntity(crab);
		h.runAfterDelay(3, () -> {
			try {
				for (int i = 0; i < 40; i++) crab.tick();
				crab.setTarget(target);
				// At 7 blocks startAttack must refuse; once the target is 4 blocks straight ahead
				// it must accept.
				check(h, !crab.startAttack(move), "Must close distance before starting " + move);
				position(target, crab, 4.0D);
				check(h, crab.startAttack(move), "Nearby target must permit " + move);
				// Sidestep to (+2, +4): the exact heading there is about -26.6 degrees of yaw, so
				// getting below -15 means the crab turned most of the way. The ticks stop 5 short
				// of the windup length.
				target.snapTo(crab.getX() + 2.0D, crab.getY(), crab.getZ() + 4.0D, 0.0F, 0.0F);
				for (int i = 0; i < move.windup - 5; i++) crab.tick();
				check(h, crab.getYRot() < -15.0F, "Raised claws must aim toward a sidestepping target: " + move);
				float lockedYaw = crab.getYRot(), health = target.getHealth();
				// The new spot (-3, +6) would pull the aim the other way, so the yaw must stay at
				// lockedYaw across the next 4 ticks.
				target.snapTo(crab.getX() - 3.0D, crab.getY(), crab.getZ() + 6.0D, 0.0F, 0.0F);
				for (int i = 0; i < 4; i++) crab.tick();
				check(h, crab.getYRot() == lockedYaw, "Final windup must commit its aim: " + move);
				check(h, target.getHealth() == health, "Windup must not damage a moving player: " + move);
				// 6.6 blocks must miss; one tick later 6.15 for PUNCH or 5.95 for the others must
				// hit, bracketing each move's reach.
				position(target, crab, 6.6D);
				crab.tick();
				check(h, target.getHealth() == health, "Claws must not hit beyond their reach: " + move);
				position(target, crab, move == HollowbackCrab.Attack.PUNCH ? 6.15D : 5.95D);
				// Clearing the hurt cooldown means unchanged health can only come from the crab
				// not hitting, not from invulnerability frames.
				target.invulnerableTime = 0;
				crab.tick();
				check(h, target.getHealth() < health, "Entering contact after its first tick must hit the player's body: " + move);
				float after = target.getHealth();
				// Keeps the player at 4 blocks through every remaining contact frame up to windup
				// + active - 1, so any second hit in one attack would show.
				while (crab.attackFrame() < move.windup + move.active - 1) {
					position(target, crab, 4.0D);
					target.invulnerableTime = 0;
					crab.tick();
					check(h, target.getHealth() == after, "Contact window must never deal repeated damage: " + move);
				}
				float lateHealth = late.getHealth();
				// The late player arrives only after contact ends and stays in reach through
				// recovery until the attack returns to NONE.
				position(late, crab, 4.0D);
				while (crab.attack() != HollowbackCrab.Attack.NONE) crab.tick();
				check(h, late.getHealth() == lateHealth, "Retracting claws must not damage newly arriving players: " + move);
			} finally {
				// Runs even when a check fails, removing the crab and both players so the next
				// round starts from an empty arena.
				crab.discard();
				level.getServer().getPlayerList().remove(target);
				level.getServer().getPlayerList().remove(late);
			}
			// Sits outside the finally, so a failed round stops the chain instead of scheduling
			// the next one.
			if (index + 1 < ATTACKS.length) attack(h, origin, index + 1); else approach(h, origin);
		});
	}

	private static void approach(GameTestHelper h, BlockPos origin) {
		HashSet<ChunkPos> forced = new HashSet<>();
		// Forces and loads the 3 by 3 chunks around the origin (origin >> 4 gives its chunk
		// coordinate) so the AI crab can pathfind across them. Only chunks whose forced state
		// changed are recorded, so cleanup does not unforce chunks that were already forced.
		for (int x = (origin.getX() >> 4) - 1; x <= (origin.getX() >> 4) + 1; x++) for (int z = (origin.getZ() >> 4) - 1; z <= (origin.getZ() >> 4) + 1; z++) {
			if (h.getLevel().setChunkForced(x, z, true)) forced.add(new ChunkPos(x, z));
			h.getLevel().getChunk(x, z);
		}
		ServerPlayer target = HollowbackGameTests.player(h, origin.offset(0, 3, 7));
		HollowbackCrab crab = Hollowback.CRAB.get().create(h.getLevel(), EntitySpawnReason.EVENT);
		crab.bind(origin);
		crab.snapTo(origin.getX(), origin.getY() + 3, origin.getZ(), 0.0F, 0.0F);
		// Unlike the attack rounds, AI stays on here, so navigation must carry the crab toward the
		// target 7 blocks away.
		h.getLevel().addFreshEntity(crab);
		crab.setTarget(target);
		waitForApproach(h, crab, target, forced, 0);
	}

	/**
	 * Polls every 2 ticks. elapsed counts those ticks, so the wait ends once an attack starts or
	 * after about 120 ticks.
	 */
	private static void waitForApproach(GameTestHelper h, HollowbackCrab crab, ServerPlayer target, Set<ChunkPos> forced, int elapsed) {
		h.runAfterDelay(2, () -> {
			if (crab.attack() == HollowbackCrab.Attack.NONE && elapsed < 120) {
				waitForApproach(h, crab, target, forced, elapsed + 2);
				return;
			}
			try {
				check(h, crab.attack() != HollowbackCrab.Attack.NONE, "Live navigation must close from seven blocks and attack, not circle outside claw reach: crab=" + crab.position() + " target=" + target.position() + " ticks=" + crab.tickCount + " yaw=" + crab.getYRot() + " targetSet=" + (crab.getTarget() == target) + " path=" + crab.getNavigation().getPath());
				// Compares squared distance, 5.4 * 5.4 = 29.16, so no square root is needed; SPIT
				// passes at any distance.
				check(h, crab.attack() == HollowbackCrab.Attack.SPIT || crab.distanceToSqr(target) < 5.4D * 5.4D, "The queen must close for a claw strike or use her ranged spit");
			} finally {
				crab.discard();
				h.getLevel().getServer().getPlayerList().remove(target);
				forced.forEach(chunk -> h.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
			}
			h.succeed();
		});
	}
}
