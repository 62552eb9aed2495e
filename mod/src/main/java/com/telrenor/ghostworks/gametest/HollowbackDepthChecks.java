/*
 * Game-test checks for a generated cave dungeon, run against both its planned block layout and a
 * real placement in a server level. The route check walks the planned layout with a breadth-first
 * search to prove that every chamber and alcove is reachable on foot and that the descent is long.
 * The brood check lights tier floors and runs the spawner beside a test player. The placement
 * check force-loads chunks, places the dungeon, then defers lighting, farming and save-round-trip
 * checks to later ticks. Every failure is raised through check.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackCrab;
import com.telrenor.ghostworks.entity.HollowbackMinion;
import com.telrenor.ghostworks.worldgen.DungeonEntrance;
import com.telrenor.ghostworks.worldgen.HollowbackBrood;
import com.telrenor.ghostworks.worldgen.HollowbackCommands;
import com.telrenor.ghostworks.worldgen.HollowbackEcology;
import com.telrenor.ghostworks.worldgen.HollowbackInfestation;
import com.telrenor.ghostworks.worldgen.HollowbackLayout;
import com.telrenor.ghostworks.worldgen.HollowbackPiece;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

/**
 * Holds static test bodies that each take a GameTestHelper; the class keeps no state between
 * calls.
 */
final class HollowbackDepthChecks {
	/**
	 * Turns a false condition into the helper's assertion exception, so the framework reports the
	 * message; inside succeedWhen that same exception makes the block retry on a later tick.
	 */
	private static void check(GameTestHelper h, boolean ok, String message) {
		if (!ok) throw h.assertionException(message);
	}

	/**
	 * Unforces the rectangle that placement forces: layout x from -64 to 64 and z from -98 to 56
	 * around base, turned into chunk coordinates with an arithmetic shift that floors negatives
	 * (block -65 >> 4 gives chunk -5).
	 */
	private static void release(ServerLevel level, BlockPos base) {
		for (int x = (base.getX() - 64) >> 4; x <= (base.getX() + 64) >> 4; x++)
		for (int z = (base.getZ() - 70 - 28) >> 4; z <= (base.getZ() + 56) >> 4; z++) level.setChunkForced(x, z, false);
	}

	/**
	 * Reads the ecology layer, not the world; a null result means the position is outside the plan
	 * and counts as blocked.
	 */
	private static boolean air(BlockPos p) {
		BlockState s = HollowbackEcology.blockAt(p.getX(), p.getY(), p.getZ());
		// Thin plants, roots, carpets and rails count as passable because a player can stand
		// inside them.
		return s != null && (s.isAir() || s.getBlock() instanceof CropBlock || s.getBlock() instanceof CarpetBlock
			|| s.is(Blocks.SHORT_GRASS) || s.is(Blocks.RAIL) || s.is(Blocks.FERN)
			|| s.is(Blocks.MOSS_CARPET) || s.is(Blocks.VINE) || s.is(Blocks.HANGING_ROOTS)
			|| s.getBlock() instanceof FlowerBlock || s.is(Blocks.CRIMSON_ROOTS) || s.is(Blocks.WARPED_ROOTS)
			|| s.is(Blocks.NETHER_SPROUTS) || s.is(Blocks.CRIMSON_FUNGUS) || s.is(Blocks.WARPED_FUNGUS)
			|| s.is(Blocks.CAVE_VINES));
	}

	/**
	 * A standable cell needs a floor below that is present, not air and not water, plus passable
	 * feet and head cells; the floor comes from HollowbackLayout while clearance comes from
	 * HollowbackEcology.
	 */
	private static boolean walk(BlockPos p) {
		BlockState s = HollowbackLayout.blockAt(p.getX(), p.getY() - 1, p.getZ());
		return s != null && !s.isAir() && !s.is(Blocks.WATER) && air(p) && air(p.above());
	}

	/**
	 * Breadth-first search over the planned layout, where a move is one horizontal step that may
	 * also rise or drop one block. Each cell's stored distance is therefore the fewest moves from
	 * the entrance. The reachable set then backs the chamber, size, depth and entrance-width
	 * checks, followed by a scan of the whole planned volume.
	 */
	static void routes(GameTestHelper h) {
		Map<BlockPos, Integer> distance = new HashMap<>();
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		// Feet position at the entrance mouth, on the same row that the mouth-width count scans
		// below.
		BlockPos start = new BlockPos(0, 111, -70);
		queue.add(start);
		distance.put(start, 0);
		while (!queue.isEmpty()) {
			BlockPos p = queue.removeFirst();
			for (Direction dir : Direction.Plane.HORIZONTAL) {
				for (int dy = -1; dy <= 1; dy++) {
					BlockPos n = p.relative(dir).offset(0, dy, 0);
					// Cells already in the map are skipped, so the first and shortest distance is
					// kept. A step up needs a third clear block above the current cell so the head
					// clears the ledge. A step down needs the same above the target.
					if (distance.containsKey(n) || !walk(n) || dy > 0 && !air(p.above(2)) || dy < 0 && !air(n.above(2))) continue;
					distance.put(n, distance.get(p) + 1);
					queue.add(n);
				}
			}
		}

		HollowbackRegionPreview.write();
		// Each chamber centre, one above its floor, must have been reached; the message shows the
		// floor, feet and head blocks to reveal what blocked it.
		for (HollowbackLayout.Room r : HollowbackLayout.ROOMS) {
			check(h, distance.containsKey(new BlockPos(r.x(), r.floor() + 1, r.z())), "Disconnected chamber: " + r
				+ " floor=" + HollowbackLayout.blockAt(r.x(), r.floor(), r.z())
				+ " feet=" + HollowbackLayout.blockAt(r.x(), r.floor() + 1, r.z())
				+ " head=" + HollowbackLayout.blockAt(r.x(), r.floor() + 2, r.z()));
		}
		for (HollowbackLayout.Room r : HollowbackLayout.ALCOVES) {
			check(h, distance.containsKey(new BlockPos(r.x(), r.floor() + 1, r.z())), "Side alcove must be explorable: " + r
				+ " floor=" + HollowbackLayout.blockAt(r.x(), r.floor(), r.z())
				+ " feet=" + HollowbackLayout.blockAt(r.x(), r.floor() + 1, r.z())
				+ " head=" + HollowbackLayout.blockAt(r.x(), r.floor() + 2, r.z()));
		}
		HollowbackLayout.Room den = HollowbackLayout.DEN;
		// The den is looked up at feet height 3, so path is the move count of the shortest route
		// from the entrance down to it.
		int path = distance.get(new BlockPos(den.x(), 3, den.z()));
		// Requires at least 72 rooms and at least 16,220 reachable cells.
		check(h, HollowbackLayout.ROOMS.length >= 72 && distance.size() >= 1622 * 10, "Need at least ten times the original 1,622-block explored floor area: " + distance.size());
		check(h, path >= 1_400, "Descent must be a substantial expedition, not a vertical shortcut: " + path);
		int mouth = 0;
		// Counts standable cells across the 25 columns x = -12..12 on the entrance row; at least
		// 16 must be walkable.
		for (int x = -12; x <= 12; x++) if (walk(new BlockPos(x, 111, -70))) mouth++;
		check(h, mouth >= 16, "Wide natural entrance must remain");

		// Scans 129 by 127 columns over 120 levels; null positions lie outside the plan and are
		// skipped. Any water block must sit on a block that renders solid.
		for (int x = -64; x <= 64; x++) for (int z = -70; z <= 56; z++) for (int y = 0; y < 120; y++) {
			BlockState s = HollowbackLayout.blockAt(x, y, z);
			if (s == null) continue;
			check(h, !(s.getBlock() instanceof StairBlock), "Natural passages cannot use staircase blocks");
			if (s.is(Blocks.WATER)) check(h, HollowbackLayout.blockAt(x, y - 1, z).isSolidRender(), "Every water source requires solid support");
		}
		System.out.println("Hollowback regions: " + distance.size() + " reachable floor blocks, " + path + "-block shortest descent, 72 rooms and 24 alcoves.");
		h.succeed();
	}

	/**
	 * Runs the spawner at four depth tiers with a real player present and checks population limits
	 * per tier and per room, then checks that creative mode blocks spawning. The finally block
	 * removes minions and the player whether or not a check fails.
	 */
	static void brood(GameTestHelper h) {
		ServerLevel level = h.getLevel();
		// Layout coordinates are added to this origin to get world positions.
		BlockPos origin = h.absolutePos(new BlockPos(160, 12, 160));
		ServerPlayer visitor = HollowbackGameTests.player(h, origin);
		// Covers the layout's x -64..64, z -70..56 and 120 levels, widened by one block on x and
		// z.
		AABB bounds = new AABB(origin.getX() - 65, origin.getY(), origin.getZ() - 71,
			origin.getX() + 65, origin.getY() + 120, origin.getZ() + 57);
		int early = 0;
		try {
			// ROOMS is read in runs of six per tier, so tier 11 covers indices 66 to 71; floors
			// lit for earlier tiers stay lit, since nothing restores them.
			for (int tier : new int[] {0, 1, 5, 11}) {
				for (int n = 0; n < 6; n++) {
					HollowbackLayout.Room r = HollowbackLayout.ROOMS[tier * 6 + n];
					for (int x = r.x() - r.rx(); x <= r.x() + r.rx(); x++)
					for (int z = r.z() - r.rz(); z <= r.z() + r.rz(); z++) {
						// Flag 2 sends the change to clients without neighbour updates; each room
						// gets a sea-lantern floor across its full rx/rz extent, with three clear
						// blocks above it.
						level.setBlock(origin.offset(x, r.floor(), z), Blocks.SEA_LANTERN.defaultBlockState(), 2);
						for (int y = 1; y <= 3; y++) level.setBlock(origin.offset(x, r.floor() + y, z), Blocks.AIR.defaultBlockState(), 2);
					}
				}
				HollowbackLayout.Room room = HollowbackLayout.ROOMS[tier * 6 + 2];
				// Places the visitor at feet height in the third room of the tier, so spawning
				// happens near a player at that depth.
				visitor.snapTo(origin.getX() + room.x(), origin.getY() + room.floor() + 1, origin.getZ() + room.z(), 0, 0);
				for (int i = 0; i < 160; i++) HollowbackBrood.trySpawn(level, origin);
				List<HollowbackMinion> mobs = level.getEntitiesOfClass(HollowbackMinion.class, bounds);
				if (tier == 0) check(h, mobs.isEmpty(), "First band must feel empty, including no spawns leaking up from below");
				else {
					check(h, !mobs.isEmpty() && mobs.size() <= 32, "Active band needs a bounded population");
					for (HollowbackMinion mob : mobs) {
						// Converts the mob position back to layout coordinates by subtracting the
						// origin and flooring, then asks roomAt for a brood-room index; a negative
						// result means no room.
						int id = HollowbackLayout.roomAt((int) Math.floor(mob.getX() - origin.getX()), (int) Math.floor(mob.getY() - origin.getY()), (int) Math.floor(mob.getZ() - origin.getZ()));
						check(h, id >= 0, "Only inhabited chambers can spawn minions");
						HollowbackLayout.Room r = HollowbackLayout.BROOD_ROOMS[id];
						// Counts every mob sharing that room; the total work is quadratic in the
						// mob count, which the earlier check caps at 32.
						long count = mobs.stream().filter(m -> HollowbackLayout.roomAt((int) Math.floor(m.getX() - origin.getX()), (int) Math.floor(m.getY() - origin.getY()), (int) Math.floor(m.getZ() - origin.getZ())) == id).count();
						check(h, count <= HollowbackLayout.population(r), "Room population must follow its depth budget");
					}
					// The tier 1 count is kept so tier 11 can be compared: the deepest tier needs
					// strictly more minions, but no more than 15.
					if (tier == 1) early = mobs.size();
					if (tier == 11) check(h, mobs.size() > early && mobs.size() <= 15,
						"Deep band stays busier but is bounded to three residents per chamber");
				}
				// Discarding between tiers keeps each tier's count limited to its own spawns.
				for (HollowbackMinion mob : mobs) mob.discard();
			}
			// Even with lit rooms around the visitor, trySpawn must return false once the player
			// is in creative mode.
			visitor.setGameMode(GameType.CREATIVE);
			check(h, !HollowbackBrood.trySpawn(level, origin), "Creative visitors must not activate respawns");
		} finally {
			// Runs on success or failure, clearing leftover minions and taking the test player off
			// the server's player list.
			for (HollowbackMinion mob : level.getEntitiesOfClass(HollowbackMinion.class, bounds)) mob.discard();
			level.getServer().getPlayerList().remove(visitor);
		}
		h.succeed();
	}

	/**
	 * Force-loads the area, checks that generation clipped to one chunk stays inside it, then
	 * places the whole dungeon and checks containers, boss, paintings, lecterns, overgrowth and
	 * empty farms. Lighting, planting and save-round-trip checks run 40 ticks later and then
	 * repeat each tick until they pass. The chunks are unforced at the end of the successful path,
	 * and by release on any throw.
	 */
	static void placement(GameTestHelper h) {
		ServerLevel level = h.getLevel();
		BlockPos base = h.absolutePos(new BlockPos(480, 12, 480));
		BlockPos center = base.above(110);
		// Forces and loads every chunk under the layout, with z extended 28 blocks past the -70
		// edge; release and the final clean-up unforce the same rectangle.
		for (int x = (base.getX() - 64) >> 4; x <= (base.getX() + 64) >> 4; x++)
		for (int z = (base.getZ() - 70 - 28) >> 4; z <= (base.getZ() + 56) >> 4; z++) {
			level.setChunkForced(x, z, true);
			level.getChunk(x, z);
		}

		try {
		HollowbackPiece partial = new HollowbackPiece(base.getX(), base.getY(), base.getZ());
		// The clip box is the full-height column of the chunk that holds layout point (0, 101,
		// -43).
		ChunkPos cp = ChunkPos.containing(base.offset(0, 101, -43));
		BoundingBox clip = new BoundingBox(cp.getMinBlockX(), level.getMinY(), cp.getMinBlockZ(), cp.getMaxBlockX(), level.getMaxY(), cp.getMaxBlockZ());
		// A diamond block one block west of that chunk, at the same height, acts as a sentinel:
		// postProcess limited to the clip must leave it alone.
		BlockPos sentinel = new BlockPos(cp.getMinBlockX() - 1, base.getY() + 101, cp.getMinBlockZ());
		level.setBlock(sentinel, Blocks.DIAMOND_BLOCK.defaultBlockState(), 2);
		partial.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.getRandom(), clip, cp, center);
		check(h, level.getBlockState(sentinel).is(Blocks.DIAMOND_BLOCK), "Deep chunk generation must not write beyond its chunk");

		check(h, HollowbackCommands.place(level, center, DungeonEntrance.flat(DungeonEntrance.Kind.HOLLOWBACK)), "Full deep-cavern placement must succeed");
		// A second placement at the same centre must return false.
		check(h, !HollowbackCommands.place(level, center), "An existing dungeon must not be overwritten");
		var manager = level.structureManager();
		Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Hollowback.KEY);
		// Finds the saved structure start through a position one block above centre at the
		// entrance edge, z -70.
		StructureStart start = manager.getStructureWithPieceAt(center.offset(0, 1, -70), structure);
		check(h, start.isValid(), "Placed dungeon must have saved structure references");
		HollowbackPiece piece = (HollowbackPiece) start.getPieces().getFirst();
		// pending is rebuilt from the first piece's saved tag, so the later finishing steps run on
		// state that has gone through serialization.
		HollowbackPiece pending = new HollowbackPiece(net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext.fromLevel(level), piece.createTag(net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext.fromLevel(level)));
		for (Map.Entry<BlockPos, String> e : HollowbackLayout.CONTAINERS.entrySet()) {
			var be = level.getBlockEntity(base.offset(e.getKey()));
			check(h, be instanceof net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity, "Missing container: " + e.getKey());
			ResourceKey<LootTable> table = ((net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity) be).getLootTable();
			// Each planned container must hold a loot table whose id is "chests/" plus its mapped
			// name.
			check(h, table != null && table.identifier().equals(Hollowback.id("chests/" + e.getValue())), "Incorrect floor loot table");
		}
		AABB bounds = new AABB(base.getX() - 65, base.getY(), base.getZ() - 71, base.getX() + 65, base.getY() + 120, base.getZ() + 57);
		List<HollowbackCrab> crabs = level.getEntitiesOfClass(HollowbackCrab.class, bounds);
		// noCollision confirms that the single crab's box has room where it stands.
		check(h, crabs.size() == 1 && level.noCollision(crabs.getFirst()), "Exactly one boss must fit downstairs");
		// Murals are finished on the rebuilt copy; afterwards exactly two paintings must exist and
		// pass survives.
		pending.finishMurals(level);
		List<net.minecraft.world.entity.decoration.painting.Painting> paintings = level.getEntitiesOfClass(net.minecraft.world.entity.decoration.painting.Painting.class, bounds);
		check(h, paintings.size() == 2 && paintings.stream().allMatch(p -> p.survives()), "Both framed paintings must hang on their generated walls");
		int readingDesks = 0;
		for (HollowbackLayout.Room r : HollowbackLayout.ROOMS)
		for (int dx = -9; dx <= 9; dx++) for (int dz = -7; dz <= 7; dz++) {
			BlockPos pos = base.offset(r.x() + dx, r.floor() + 1, r.z() + dz);
			// Scans 19 by 15 cells at feet height around each room centre; each lectern found must
			// hold a written book with HAS_BOOK set, and at least 12 are needed.
			if (level.getBlockEntity(pos) instanceof net.minecraft.world.level.block.entity.LecternBlockEntity desk) {
				check(h, desk.getBook().is(Items.WRITTEN_BOOK) && level.getBlockState(pos).getValue(net.minecraft.world.level.block.LecternBlock.HAS_BOOK), "Research lecterns need real readable books");
				readingDesks++;
			}
		}
		check(h, readingDesks >= 12, "The colony needs multiple active reading desks");
		// Only plant-type overgrowth is checked, each by canSurvive at its placed world position.
		for (Map.Entry<BlockPos, BlockState> e : HollowbackInfestation.BLOCKS.entrySet()) {
			BlockState s = e.getValue();
			if (!(s.is(Blocks.FERN) || s.is(Blocks.SHORT_GRASS) || s.is(Blocks.MOSS_CARPET)
				|| s.is(Blocks.VINE) || s.is(Blocks.HANGING_ROOTS))) continue;
			BlockPos p = base.offset(e.getKey());
			check(h, level.getBlockState(p).canSurvive(level, p), "Overgrowth needs valid ground or wall support: " + e.getKey());
		}
		// Every 5 by 5 bed, one above its farm position, must still be empty at this point.
		for (BlockPos farm : HollowbackLayout.FARMS)
		for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
			check(h, level.getBlockState(base.offset(farm).offset(dx, 1, dz)).isAir(), "No crops may be placed before lighting settles");

		// Shade the first farm and switch to night so its bed starts out dark.
		BlockPos dark = base.offset(HollowbackLayout.FARMS.getFirst());
		// The current total ticks are kept so the clock can be restored after the infestation
		// check.
		Holder<WorldClock> worldClock = level.dimensionType().defaultClock().orElseThrow();
		long previousTime = level.clockManager().getTotalTicks(worldClock);
		level.clockManager().setTotalTicks(worldClock, 18_000);
		for (int dx : new int[] {-2, 2}) for (int dz : new int[] {-2, 2}) level.setBlockAndUpdate(dark.offset(dx, 4, dz), Blocks.STONE.defaultBlockState());
		// After 40 ticks the deferred checks run; this catch covers only statements run directly
		// in the callback, since the succeedWhen block runs on later ticks.
		h.runAfterDelay(40, () -> {
			try {
			// The inner finally restores the clock even if the infestation check throws.
			try {
				HollowbackInfestationChecks.placed(h, base);
			} finally {
				level.clockManager().setTotalTicks(worldClock, previousTime);
			}
			HollowbackBalanceChecks.lighting(h, base);
			HollowbackEcologyChecks.placed(h, base, pending);
			DungeonEntranceChecks.placed(h, base, pending.entrance());
			pending.plantReadyFarms(level);
			// While shaded at night, the bed cell at (0, 1, 1) must still be air after a planting
			// attempt.
			check(h, level.getBlockState(dark.offset(0, 1, 1)).isAir(), "A dark bed must wait instead of spawning breakable seeds");
			// Glowstone replaces the corner stones to light the bed.
			for (int dx : new int[] {-2, 2}) for (int dz : new int[] {-2, 2}) level.setBlockAndUpdate(dark.offset(dx, 4, dz), Blocks.GLOWSTONE.defaultBlockState());
			// succeedWhen reruns this whole block each tick until it completes without an
			// assertion; the first loop keeps it waiting until every bed cell except the centre
			// holds a crop. All checks and the clean-up below run inside it.
			h.succeedWhen(() -> {
				pending.plantReadyFarms(level);
				for (BlockPos f : HollowbackLayout.FARMS)
				for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) if (dx != 0 || dz != 0) {
					BlockPos p = base.offset(f).offset(dx, 1, dz);
					check(h, level.getBlockState(p).getBlock() instanceof CropBlock,
						"Waiting for settled light and planting at " + p.subtract(base));
				}
			for (BlockPos f : HollowbackLayout.FARMS)
			for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) if (dx != 0 || dz != 0) {
				BlockPos p = base.offset(f).offset(dx, 1, dz);
				check(h, level.getBlockState(p).getBlock() instanceof CropBlock,
					"Lit bed must be planted: local=" + p.subtract(base) + " farm=" + f
					+ " light=" + level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, p)
					+ " crop=" + level.getBlockState(p) + " soil=" + level.getBlockState(p.below()));
				// Each planted cell needs block light of at least 9.
				check(h, level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, p) >= 9, "Every crop needs settled block light");
				HollowbackCrab resident = Hollowback.CRAB.get().create(level, net.minecraft.world.entity.EntitySpawnReason.EVENT);
				BlockState soil = level.getBlockState(p.below());
				// A crab created but never added to the level lands on the soil from 6 blocks,
				// then is discarded; the soil must stay farmland and the crop must survive.
				soil.getBlock().fallOn(level, soil, p.below(), resident, 6.0D);
				resident.discard();
				// Ten forced random ticks each on the soil and then the crop.
				for (int tick = 0; tick < 10; tick++) {
					level.getBlockState(p.below()).randomTick(level, p.below(), level.getRandom());
					level.getBlockState(p).randomTick(level, p, level.getRandom());
				}
				check(h, level.getBlockState(p).canSurvive(level, p) && level.getBlockState(p.below()).is(Blocks.FARMLAND),
					"Crops must survive updates and crab landings");
			}
			// Clearing one crop stands in for a harvest; the restored piece below must not replant
			// it.
			BlockPos harvested = dark.offset(0, 1, 1);
			level.setBlockAndUpdate(harvested, Blocks.AIR.defaultBlockState());

			// Every water source in the water regions must still rest on solid ground.
			for (HollowbackLayout.Room r : HollowbackLayout.ROOMS)
			if (r.region() == HollowbackLayout.Region.WATERS)
			for (int dx = -9; dx <= 1; dx++) for (int dz = -4; dz <= 5; dz++) {
				// Checks an 11 by 10 area at floor level in each water-region room; any water
				// there must rest on a block that renders solid.
				BlockPos p = base.offset(r.x() + dx, r.floor(), r.z() + dz);
				if (level.getBlockState(p).is(Blocks.WATER)) check(h, level.getBlockState(p.below()).isSolidRender(), "Regional pools must remain supported after fluid updates");
			}

			StructurePieceSerializationContext context = StructurePieceSerializationContext.fromLevel(level);
			for (HollowbackLayout.Room r : HollowbackLayout.ROOMS)
			for (int dx = -12; dx <= 12; dx++) for (int dz = -9; dz <= 9; dz++) for (int dy = 1; dy <= 4; dy++) {
				BlockPos local = new BlockPos(r.x() + dx, r.floor() + dy, r.z() + dz);
				BlockState planned = HollowbackLayout.blockAt(local.getX(), local.getY(), local.getZ());
				// Only planned lanterns, rails and flower pots within 25 by 19 columns and 4
				// levels of each room are checked: the world must hold the same block and it must
				// pass canSurvive.
				if (planned == null || !(planned.is(Blocks.LANTERN) || planned.is(Blocks.RAIL) || planned.getBlock() instanceof FlowerPotBlock)) continue;
				BlockPos pos = base.offset(local);
				BlockState placed = level.getBlockState(pos);
				check(h, placed.is(planned.getBlock()) && placed.canSurvive(level, pos), "Small furnishings need real support: " + local + " / " + planned);
			}

			// A piece restored from its saved tag must not repeat murals or planting.
			HollowbackPiece restored = new HollowbackPiece(context, pending.createTag(context));
			// The paintings captured before the delay must still be alive and hanging after ticks
			// have run.
			check(h, paintings.stream().allMatch(p -> p.isAlive() && p.survives()), "Paintings must survive normal entity ticks");
			for (Painting painting : paintings) painting.discard();
			// Once they are removed, finishMurals on the restored piece must return false and
			// bring none back.
			check(h, !restored.finishMurals(level) && level.getEntitiesOfClass(Painting.class, bounds).isEmpty(), "Saving and harvesting cannot duplicate or refill paintings");
			// restored is rebuilt from pending after pending planted, so its planted state must
			// carry over and planting must return false.
			check(h, !restored.isLegacy() && !restored.plantReadyFarms(level) && level.getBlockState(harvested).isAir(), "Plant-once state must survive saving without refilling harvested beds");
			// No dropped seed, carrot or potato items may lie anywhere in the box.
			check(h, level.getEntitiesOfClass(ItemEntity.class, bounds, e -> e.getItem().is(Items.WHEAT_SEEDS) || e.getItem().is(Items.CARROT) || e.getItem().is(Items.POTATO)).isEmpty(),
				"Generation and lighting must not pop crops into the world");
			for (HollowbackCrab crab : crabs) crab.discard();
			// Unforces the chunks on the successful path, using the same rectangle as release.
			for (int x = (base.getX() - 64) >> 4; x <= (base.getX() + 64) >> 4; x++)
			for (int z = (base.getZ() - 70 - 28) >> 4; z <= (base.getZ() + 56) >> 4; z++) level.setChunkForced(x, z, false);
			});
			} catch (RuntimeException | Error e) {
				// Releases the forced chunks before rethrowing, so a failed deferred check does
				// not leave them loaded.
				release(level, base);
				throw e;
			}
		});
		} catch (RuntimeException | Error e) {
			// Covers failures in the setup steps before the callback is scheduled.
			release(level, base);
			throw e;
		}
	}
}
