/*
 * Game-test checks for dungeon entrance surveys, built from synthetic terrain functions that map
 * an (x, z) offset to a ground height relative to the dungeon origin. `run` surveys every entrance
 * kind over five slopes and checks walkable steps, support, headroom and a save/load round trip.
 * It then serializes the Hollowback, Gravebound and regional cavern pieces and checks that each
 * origin is recovered from the reloaded bounding box. `water` runs river-bank surveys, then builds
 * a real basin in the test level, places the surveyed blocks and lets fluids tick before checking
 * that the river and the stair stay separate. `placed` repeats the walkability checks on blocks
 * already in a level. Every check goes through one helper that throws the framework's assertion
 * exception.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.worldgen.DungeonEntrance;
import com.telrenor.ghostworks.worldgen.GraveboundPiece;
import com.telrenor.ghostworks.worldgen.HollowbackPiece;
import com.telrenor.ghostworks.worldgen.RegionalCavernLayout;
import com.telrenor.ghostworks.worldgen.RegionalCavernPiece;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.material.Fluids;

final class DungeonEntranceChecks {
	/**
	 * Throws instead of returning a flag, so the first failed condition aborts the whole test and
	 * no later check runs.
	 */
	private static void check(GameTestHelper helper, boolean condition, String message) {
		if (!condition) throw helper.assertionException(message);
	}

	/**
	 * Walks the centre column x = 0 from approachStart to the kind's end, adding floor(z) to the
	 * origin's y, so the entrance must carry the same relative geometry used at survey time. The
	 * null check throws before any method is called on a null entrance.
	 */
	static void placed(GameTestHelper helper, BlockPos origin, DungeonEntrance entrance) {
		check(helper, entrance != null, "Placed dungeon must retain its entrance survey");
		for (int z = entrance.approachStart(); z <= entrance.kind().end; z++) {
			BlockPos floor = origin.offset(0, entrance.floor(z), z);
			check(helper, !helper.getLevel().getBlockState(floor).isAir(), "Entrance footing must persist after world updates");
			check(helper, helper.getLevel().getBlockState(floor.above()).isAir()
					&& helper.getLevel().getBlockState(floor.above(2)).isAir(),
				"Placed entrance must have a clear walking route after updates at " + floor);
		}
	}

	static void run(GameTestHelper helper) {
		for (DungeonEntrance.Kind kind : DungeonEntrance.Kind.values()) {
			// The five profiles are flat, rising one block per 4 z past oldFront, falling one per
			// 5, a cross-slope rising one per 2 x, and a wave; for example at z = oldFront + 8 the
			// rising profile gives surface + 2 and the falling one gives surface − 1.
			IntBinaryOperator[] terrains = {
				(x, z) -> kind.surface,
				(x, z) -> kind.surface + Math.floorDiv(z - kind.oldFront, 4),
				(x, z) -> kind.surface - Math.floorDiv(z - kind.oldFront, 5),
				(x, z) -> kind.surface + Math.floorDiv(x, 2),
				(x, z) -> kind.surface + (int) Math.round(3.0 * Math.sin(x * 0.16) + 2.0 * Math.cos(z * 0.11))
			};
			for (int terrainIndex = 0; terrainIndex < terrains.length; terrainIndex++) {
				// DEEP receives a third survey argument 8 above its surface and every other kind
				// one 20 below, so both sides of that value are exercised.
				int oldGround = kind.surface + (kind == DungeonEntrance.Kind.DEEP ? 8 : -20);
				DungeonEntrance entrance = DungeonEntrance.survey(kind, terrains[terrainIndex], oldGround);
				check(helper, entrance.fits(), "Entrance must accommodate ordinary slopes: " + kind + "/" + terrainIndex);
				CompoundTag saved = new CompoundTag();
				entrance.save(saved);
				DungeonEntrance reloaded = DungeonEntrance.load(saved, kind);
				check(helper, reloaded != null && reloaded.portalZ() == entrance.portalZ(), "Saved survey retains portal position");
				// Checks run from minZ through end, and the step test also reads floor(end + 1).
				// Headroom accepts water or a door because the DEEP approach is flooded and gated.
				for (int z = entrance.minZ(); z <= kind.end; z++) {
					int floor = entrance.floor(z);
					check(helper, Math.abs(floor - entrance.floor(z + 1)) <= 1, "No two-block jumps in entrance: " + kind + "/" + terrainIndex + " z=" + z);
					BlockState support = entrance.blockAt(0, floor, z);
					check(helper, support != null && !support.isAir() && !support.is(Blocks.WATER), "Every step needs solid support");
					for (int y = floor + 1; y <= floor + 2; y++) {
						BlockState state = entrance.blockAt(0, y, z);
						check(helper, state != null && (state.isAir() || state.is(Blocks.WATER) || state.getBlock() instanceof DoorBlock),
							"Continuous two-block headroom: " + kind + "/" + terrainIndex + " z=" + z);
					}
					// Compares a 33-wide slab between the fresh and reloaded surveys.
					// Objects.equals treats two nulls as equal, and null marks a position the
					// entrance leaves to the landscape.
					for (int x = -16; x <= 16; x++) {
						for (int y = kind.floor - 3; y <= kind.surface + 36; y++) {
							check(helper, Objects.equals(entrance.blockAt(x, y, z), reloaded.blockAt(x, y, z)),
								"Saved entrance must generate identically in any chunk order");
						}
					}
				}
				check(helper, entrance.floor(kind.end) == kind.floor, "Stair must meet existing foyer floor");
				check(helper, Math.abs(entrance.floor(entrance.minZ()) - entrance.ground(0, entrance.minZ())) <= 1, "Approach must meet the land");
				// A block 16 to the side and 15 above the surface at the old front must stay null,
				// so the entrance may not fill a box around the stair.
				check(helper, entrance.blockAt(16, kind.surface + 15, kind.oldFront) == null,
					"Shoulders must preserve landscape instead of generating a rectangular shell");
				// Index 3 is the cross-slope profile, which rises one block every two x.
				if (terrainIndex == 3) check(helper, entrance.halfWidth() == 2, "Steep cross-slopes need a narrower doorway");
				if (kind == DungeonEntrance.Kind.DEEP) {
					// The DEEP landing sits three blocks before the end and needs prismarine
					// bricks under a warped door.
					int landingZ = kind.end - 3;
					check(helper, entrance.blockAt(0, entrance.floor(landingZ), landingZ).is(Blocks.PRISMARINE_BRICKS), "Water door needs a full landing");
					check(helper, entrance.blockAt(0, entrance.floor(landingZ) + 1, landingZ).is(Blocks.WARPED_DOOR), "Flooded approach needs a usable door");
				}
			}
			// The ground sits at the surface for x < 0 and 70 higher for x ≥ 0, so the survey must
			// report that it does not fit.
			check(helper, !DungeonEntrance.survey(kind, (x, z) -> kind.surface + (x < 0 ? 0 : 70), kind.surface - 1).fits(),
				"Reject cliffs that cannot support the entrance");
		}

		StructurePieceSerializationContext serialization = StructurePieceSerializationContext.fromLevel(helper.getLevel());
		// Arbitrary non-zero coordinates, so that recovering the origin from the bounding box
		// cannot pass by accident at zero.
		BlockPos hiddenOrigin = new BlockPos(123, 20, -456);
		HollowbackPiece hollowback = new HollowbackPiece(hiddenOrigin.getX(), hiddenOrigin.getY(), hiddenOrigin.getZ());
		CompoundTag hollowbackTag = hollowback.createTag(serialization);
		HollowbackPiece hollowbackCopy = new HollowbackPiece(serialization, hollowbackTag);
		check(helper,
			HollowbackPiece.origin(hollowbackCopy.getBoundingBox()).equals(hiddenOrigin) && hollowbackCopy.entrance() != null,
			"Extended bounds must retain Hollowback's origin and saved terrain");
		// With the saved survey key gone, the reloaded piece must report no entrance instead of
		// surveying again.
		hollowbackTag.remove("DungeonEntrance");
		check(helper, new HollowbackPiece(serialization, hollowbackTag).entrance() == null,
			"Old saves must not silently rebuild player terrain");
		GraveboundPiece graveboundOrigin = new GraveboundPiece(hiddenOrigin.getX(), hiddenOrigin.getY(), hiddenOrigin.getZ());
		check(helper,
			GraveboundPiece.origin(new GraveboundPiece(serialization, graveboundOrigin.createTag(serialization)).getBoundingBox())
				.equals(hiddenOrigin),
			"Extended bounds must retain Gravebound origin");
		for (RegionalCavernLayout.Theme theme : RegionalCavernLayout.Theme.values()) {
			RegionalCavernPiece regional = new RegionalCavernPiece(theme, hiddenOrigin.getX(), hiddenOrigin.getY(), hiddenOrigin.getZ());
			RegionalCavernPiece copy = new RegionalCavernPiece(serialization, regional.createTag(serialization), theme);
			check(helper,
				RegionalCavernPiece.origin(copy.getBoundingBox()).equals(hiddenOrigin) && copy.entrance() != null,
				"Extended bounds must retain regional dungeon origin");
		}
		helper.succeed();
	}

	static void water(GameTestHelper helper) {
		for (DungeonEntrance.Kind kind : DungeonEntrance.Kind.values()) {
			if (kind == DungeonEntrance.Kind.DEEP) continue;
			// The river covers z < shore, 12 blocks in front of oldFront: ground 6 below the
			// surface, water at surface − 1, and Integer.MIN_VALUE (no water) everywhere else.
			int shore = kind.oldFront - 12;
			DungeonEntrance entrance = DungeonEntrance.survey(kind,
				(x, z) -> kind.surface - (z < shore ? 6 : 0),
				(x, z) -> z < shore ? kind.surface - 1 : Integer.MIN_VALUE,
				kind.surface - 30);
			check(helper, entrance.fits(), "A dry entrance above a river bank must remain buildable");
			check(helper, entrance.approachStart() >= shore, "Stairs must stop on the near bank instead of entering water");
			// Every position on the river side, 8 blocks above and below the surface, must be null
			// so that the bed and the water are left as generated.
			for (int z = entrance.minZ(); z < shore; z++) {
				for (int x = -16; x <= 16; x++) {
					for (int y = kind.surface - 8; y <= kind.surface + 8; y++) {
						check(helper, entrance.blockAt(x, y, z) == null, "The riverbed and water surface must remain untouched");
					}
				}
			}
			// A lake one block above the surface over ground 5 below it must make the survey fail.
			DungeonEntrance submergedDoor = DungeonEntrance.survey(kind, (x, z) -> kind.surface - 5, (x, z) -> kind.surface + 1, kind.surface - 30);
			check(helper, !submergedDoor.fits(), "Reject a flooded land doorway even when the lake is above sea level");
			// The third argument here is 12 above the surface while the water function returns
			// none, and waterHeight must still report no water.
			DungeonEntrance dryLowland = DungeonEntrance.survey(kind, (x, z) -> kind.surface, (x, z) -> Integer.MIN_VALUE, kind.surface + 12);
			check(helper, dryLowland.fits() && dryLowland.waterHeight(0, kind.oldFront) == Integer.MIN_VALUE,
				"Dry terrain below sea level must not acquire invented water");
			CompoundTag saved = new CompoundTag();
			entrance.save(saved);
			DungeonEntrance loaded = DungeonEntrance.load(saved, kind);
			// waterHeight at shore − 1 must come back as surface − 1, proving the water profile is
			// stored in the save.
			check(helper, loaded.approachStart() == entrance.approachStart() && loaded.waterHeight(0, shore - 1) == kind.surface - 1,
				"Reloading must retain the exact shoreline and shortened approach");
			if (kind == DungeonEntrance.Kind.GRAVEBOUND) {
				// For GRAVEBOUND, a flat survey must place grass 6 past the end and 12 above the
				// floor on the centre line, and nothing at x = 16.
				DungeonEntrance quarry = DungeonEntrance.flat(kind);
				check(helper, quarry.replaces(0, kind.floor + 12, kind.end + 6)
						&& quarry.blockAt(0, kind.floor + 12, kind.end + 6).is(Blocks.GRASS_BLOCK),
					"The former exposed foyer brick seam must be capped with natural ground");
				check(helper, quarry.blockAt(16, kind.floor + 12, kind.end + 6) == null,
					"The soil cap must taper completely into surrounding terrain");
			}
			// Hand-builds a version-1 tag with 33 terrain entries per z row over end − minZ + 1
			// rows, all at surface height, to show that such a save still yields its approach
			// blocks.
			CompoundTag oldSave = new CompoundTag();
			CompoundTag phase1 = new CompoundTag();
			int length = kind.end - entrance.minZ() + 1;
			int[] terrain = new int[33 * length];
			Arrays.fill(terrain, kind.surface);
			phase1.putInt("Version", 1);
			phase1.putIntArray("Terrain", terrain);
			phase1.putInt("Portal", kind.oldFront - 4);
			phase1.putInt("Width", 3);
			phase1.putInt("Sea", kind.surface - 1);
			oldSave.put("DungeonEntrance", phase1);
			DungeonEntrance legacy = DungeonEntrance.load(oldSave, kind);
			check(helper, legacy.approachStart() == legacy.minZ() && legacy.blockAt(0, kind.surface, legacy.minZ()) != null,
				"Old saved approaches must remain available for precise renovation cleanup");
		}

		DungeonEntrance.Kind kind = DungeonEntrance.Kind.HOLLOWBACK;
		int shore = kind.oldFront - 12;
		DungeonEntrance entrance = DungeonEntrance.survey(kind, (x, z) -> kind.surface - (z < shore ? 6 : 0),
			(x, z) -> z < shore ? kind.surface - 1 : Integer.MIN_VALUE, kind.surface - 30);
		ServerLevel level = helper.getLevel();
		// The stone shell starts at the corner of the test area, with y shifted so that
		// kind.surface lands at y = 50.
		BlockPos origin = helper.absolutePos(new BlockPos(17, 50 - kind.surface, 1 - entrance.minZ()));
		// Builds a stone box with walls at |x| = 17 and one row beyond both survey ends, plus a
		// stone floor at surface − 7. Inside, the river side holds water below the surface and the
		// land side holds dirt up to the surface; flag 2 sends the change to clients without
		// neighbour updates.
		for (int x = -17; x <= 17; x++) {
			for (int z = entrance.minZ() - 1; z <= entrance.surveyEnd() + 1; z++) {
				for (int y = kind.surface - 7; y <= kind.surface + 14; y++) {
					boolean wall = Math.abs(x) == 17 || z == entrance.minZ() - 1 || z == entrance.surveyEnd() + 1;
					BlockState state = wall || y <= kind.surface - 7
						? Blocks.STONE.defaultBlockState()
						: z < shore
							? (y < kind.surface ? Blocks.WATER : Blocks.AIR).defaultBlockState()
							: (y <= kind.surface ? Blocks.DIRT : Blocks.AIR).defaultBlockState();
					level.setBlock(origin.offset(x, y, z), state, 2);
				}
			}
		}
		// The entrance is drawn over the basin only where blockAt is non-null, matching how null
		// positions keep the landscape.
		for (int x = -16; x <= 16; x++) {
			for (int z = entrance.minZ(); z <= entrance.surveyEnd(); z++) {
				for (int y = kind.surface - 7; y <= kind.surface + 14; y++) {
					BlockState state = entrance.blockAt(x, y, z);
					if (state != null) level.setBlock(origin.offset(x, y, z), state, 2);
				}
			}
		}
		// Schedules a water tick on every river-surface cell so that the fluid actually updates
		// within the 30-tick delay.
		for (int x = -16; x <= 16; x++) {
			for (int z = entrance.minZ(); z < shore; z++) {
				level.scheduleTick(origin.offset(x, kind.surface - 1, z), Fluids.WATER, 1);
			}
		}
		// After 30 ticks the centre strip of the river, starting one row in from the wall, must
		// still be source blocks, and the cell above each stair floor must hold no fluid.
		helper.runAfterDelay(30, () -> {
			for (int x = -3; x <= 3; x++) {
				for (int z = entrance.minZ() + 1; z < shore; z++) {
					check(helper, level.getFluidState(origin.offset(x, kind.surface - 1, z)).isSource(),
						"River surface must remain level after fluid ticks");
				}
			}
			for (int z = entrance.approachStart(); z <= kind.end; z++) {
				check(helper, level.getFluidState(origin.offset(0, entrance.floor(z) + 1, z)).isEmpty(),
					"Water must not flood the dry entrance");
			}
			helper.succeed();
		});
	}
}
