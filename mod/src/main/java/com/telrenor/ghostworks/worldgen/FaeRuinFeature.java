/*
 * Builds a moss-covered stone ruin at a world-generation origin. place first accepts or rejects
 * the origin's chunk with isRegionalRuinCandidate, a seed-based score compared across the
 * surrounding chunks. Once a chunk is accepted, it draws its loot, guardian, layout and crypt
 * rolls from the context random. It then builds one layout, may dig a crypt below, adds grass and
 * cobwebs, and queues the origin for registration in HauntedRuinsData. The layouts share helpers
 * for picking weathered blocks, raising columns, filling foundations and spawning a Moldkeeper.
 * The rare town layout adds an underground refuge reached by stairs, with stocked chests, a
 * spawner and persistent mobs.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.MoldkeeperEntity;
import com.telrenor.ghostworks.entity.MoldswornSentinelEntity;
import com.telrenor.ghostworks.world.HauntedRuinsData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

public class FaeRuinFeature extends Feature<NoneFeatureConfiguration> {
	/**
	 * A chunk can host a ruin only if its score is the lowest among every chunk within this many
	 * chunks on both axes. Two chunks that both pass therefore differ by at least 11 in x or in z.
	 */
	private static final int MIN_RUIN_SEPARATION_CHUNKS = 10;
	private static final float RUIN_CACHE_CHANCE = 0.30f;
	private static final float MOLDKEEPER_RUIN_CHANCE = 0.04f;
	/**
	 * Half-size of the horizontal search box in hasNearbyMoldkeeper; vertically the box reaches 96
	 * blocks each way.
	 */
	private static final double MOLDKEEPER_EXCLUSION_RADIUS = 192.0D;
	/**
	 * Loot table given to ruin chests; the contents are rolled from it later, using the seed
	 * stored with each chest.
	 */
	private static final ResourceKey<LootTable> FAE_RUIN_LOOT = ResourceKey.create(
			Registries.LOOT_TABLE,
			Identifier.fromNamespaceAndPath("ghostworks", "chests/fae_ruin"));

	public FaeRuinFeature() {
		super(NoneFeatureConfiguration.CODEC);
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		// Shifting down one block makes relative y = 0 the floor layer that every layout replaces,
		// with structures rising from y = 1.
		BlockPos origin = context.origin().below();

		// A rejected candidate places nothing and draws nothing from random.
		if (!isRegionalRuinCandidate(level.getSeed(), origin)) {
			return false;
		}

		// All four rolls are drawn before anything is built, in this fixed order, so each outcome
		// is independent of the layout chosen. Reordering them changes what a given random
		// sequence produces.
		boolean hasLoot = random.nextFloat() < RUIN_CACHE_CHANCE;
		boolean hasMoldkeeper = random.nextFloat() < MOLDKEEPER_RUIN_CHANCE;
		float layoutRoll = random.nextFloat();
		boolean isBuriedCrypt = random.nextFloat() < 0.35f;
		// Layout bands: below 0.08 gives the town if isTownSiteSuitable passes; otherwise that
		// band falls through to the shrine. After that come shrine up to 0.34, church to 0.56,
		// watchtower to 0.73, cloister to 0.87, and the home above. Example: a roll of 0.05 on a
		// hillside gives a shrine, so shrines take between 26 and 34 percent.
		boolean isFaeTown = layoutRoll < 0.08f && isTownSiteSuitable(level, origin);

		// The town uses neither hasLoot nor hasMoldkeeper; its refuge chests are filled item by
		// item instead of from FAE_RUIN_LOOT.
		if (isFaeTown) {
			placeFaeTown(level, random, origin);
		} else if (layoutRoll < 0.34f) {
			placeShrineRuin(level, random, origin, hasLoot, hasMoldkeeper);
		} else if (layoutRoll < 0.56f) {
			placeChurchRuin(level, random, origin, hasLoot, hasMoldkeeper);
		} else if (layoutRoll < 0.73f) {
			placeWatchtowerRuin(level, random, origin, hasLoot, hasMoldkeeper);
		} else if (layoutRoll < 0.87f) {
			placeCloisterRuin(level, random, origin, hasLoot, hasMoldkeeper);
		} else {
			placeAbandonedHome(level, random, origin, hasLoot, hasMoldkeeper);
		}

		// The crypt box spans y -4 to 0 around the origin, which would cut into the town's refuge
		// ceiling and stairway, so towns skip it. For other layouts it runs after building, so its
		// roof replaces the central 5x5 of the floor.
		if (isBuriedCrypt && !isFaeTown) {
			placeBuriedCrypt(level, random, origin);
		}

		// Aging comes last because cobweb placement looks for neighboring ruin blocks, which must
		// already exist.
		ageRuin(level, random, origin);
		BlockPos registeredOrigin = origin.immutable();
		ServerLevel serverLevel = level.getLevel();
		// The origin is made immutable before the lambda captures it. The registration is queued
		// onto the server thread through execute rather than run from world generation, the same
		// thread split described at hasNearbyMoldkeeper.
		serverLevel.getServer().execute(() -> HauntedRuinsData.get(serverLevel).register(registeredOrigin));
		return true;
	}

	/**
	 * Scores the origin's chunk against the 440 other chunks in the 21x21 square around it, and
	 * accepts only if none scores lower as an unsigned 64-bit value. On a tie the neighbor wins if
	 * it has a smaller x, or the same x and a smaller z, so exactly one of two tied chunks
	 * survives. The y coordinate plays no part. floorDiv maps block x = -1 to chunk -1, not 0.
	 * Each call computes 441 scores.
	 */
	private static boolean isRegionalRuinCandidate(long seed, BlockPos pos) {
		int sourceChunkX = Math.floorDiv(pos.getX(), 16);
		int sourceChunkZ = Math.floorDiv(pos.getZ(), 16);
		long sourceScore = ruinPlacementScore(seed, sourceChunkX, sourceChunkZ);

		for (int dx = -MIN_RUIN_SEPARATION_CHUNKS; dx <= MIN_RUIN_SEPARATION_CHUNKS; dx++) {
			for (int dz = -MIN_RUIN_SEPARATION_CHUNKS; dz <= MIN_RUIN_SEPARATION_CHUNKS; dz++) {
				if (dx == 0 && dz == 0) {
					continue;
				}

				long otherScore = ruinPlacementScore(seed, sourceChunkX + dx, sourceChunkZ + dz);
				int scoreCompare = Long.compareUnsigned(otherScore, sourceScore);
				if (scoreCompare < 0 || (scoreCompare == 0 && (dx < 0 || (dx == 0 && dz < 0)))) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Gives each chunk a score that depends only on the world seed and the chunk coordinates, so
	 * the same chunk always gets the same value. The coordinates are multiplied by large odd
	 * constants and xored with the seed and a fixed constant. Xor-shift and multiply rounds then
	 * spread every input bit across the result, so neighboring chunks get unrelated scores. Long
	 * overflow wraps, and the mixing relies on that.
	 */
	private static long ruinPlacementScore(long seed, int chunkX, int chunkZ) {
		long score = seed;
		score ^= (long) chunkX * 0x9E3779B97F4A7C15L;
		score ^= (long) chunkZ * 0xC2B2AE3D27D4EB4FL;
		score ^= 0x4641455F5255494EL;
		score ^= score >>> 30;
		score *= 0xBF58476D1CE4E5B9L;
		score ^= score >>> 27;
		score *= 0x94D049BB133111EBL;
		score ^= score >>> 31;
		return score;
	}

	/**
	 * Builds a 9x9 shrine with corner pillars, two side posts carrying a lintel broken in the
	 * middle, and either an altar or a chest. Every setBlock in this class uses flag 2, which
	 * sends the change to clients without neighbor updates.
	 */
	private void placeShrineRuin(WorldGenLevel level, RandomSource random, BlockPos origin, boolean hasLoot, boolean hasMoldkeeper) {
		for (int x = -4; x <= 4; x++) {
			for (int z = -4; z <= 4; z++) {
				BlockPos pos = origin.offset(x, 0, z);
				// Within a radius of about 4.36 the floor is solid: (3,3) gives 18 and is always
				// paved, while (4,2) gives 20 and is paved only 42 percent of the time, which
				// leaves a ragged edge.
				boolean inPlatform = x * x + z * z <= 19;
				if (!inPlatform && random.nextFloat() >= 0.42f) {
					continue;
				}

				level.setBlock(pos, random.nextBoolean() ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), 2);
				if (random.nextFloat() < 0.12f) {
					level.setBlock(pos.above(), Blocks.MOSS_CARPET.defaultBlockState(), 2);
				}
			}
		}

		for (int x : new int[] { -3, 3 }) {
			for (int z : new int[] { -3, 3 }) {
				// Each corner pillar rolls its own height of 3 to 5, with a moss block on top.
				int pillarHeight = 3 + random.nextInt(3);
				for (int y = 1; y <= pillarHeight; y++) {
					level.setBlock(origin.offset(x, y, z), y == pillarHeight ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.MOSSY_STONE_BRICKS.defaultBlockState(), 2);
				}
			}
		}

		for (int y = 1; y <= 3; y++) {
			level.setBlock(origin.offset(-4, y, 0), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
			level.setBlock(origin.offset(4, y, 0), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
		}
		// The lintel at y = 4 covers x = -3..-2 and 2..3, leaving a three-block gap over the
		// centre.
		level.setBlock(origin.offset(-3, 4, 0), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
		level.setBlock(origin.offset(-2, 4, 0), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
		level.setBlock(origin.offset(2, 4, 0), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
		level.setBlock(origin.offset(3, 4, 0), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);

		if (hasLoot) {
			BlockPos chestPos = origin.offset(0, 1, -2);
			level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 2);
			if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
				chest.setLootTable(FAE_RUIN_LOOT);
				chest.setLootTableSeed(random.nextLong());
			}
		} else {
			// Without loot, the centre gets a two-block altar instead of the chest.
			level.setBlock(origin.offset(0, 1, -1), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
			level.setBlock(origin.offset(0, 1, 0), Blocks.MOSS_BLOCK.defaultBlockState(), 2);
		}

		if (hasMoldkeeper) {
			BlockPos guardianPos = origin.offset(0, 1, 1);
			// Swaps the floor block under the guardian for moss.
			level.setBlock(guardianPos.below(), Blocks.MOSS_BLOCK.defaultBlockState(), 2);
			spawnMoldkeeper(level, random, guardianPos);
		}
	}

	/**
	 * Builds a 7x15 church nave: side walls at x = ±3, taller piers at z = -3 and z = 2 carrying
	 * broken crossbeams, a back wall at z = 7 and an altar near it. The z = -7 end gets no wall.
	 */
	private void placeChurchRuin(WorldGenLevel level, RandomSource random, BlockPos origin, boolean hasLoot, boolean hasMoldkeeper) {
		for (int x = -3; x <= 3; x++) {
			for (int z = -7; z <= 7; z++) {
				BlockPos floorPos = origin.offset(x, 0, z);
				level.setBlock(floorPos, weatheredStone(random), 2);
				if (random.nextFloat() < 0.16f) {
					level.setBlock(floorPos.above(), Blocks.MOSS_CARPET.defaultBlockState(), 2);
				}
			}
		}

		for (int z = -6; z <= 6; z++) {
			for (int x : new int[] { -3, 3 }) {
				int wallHeight = (z == -3 || z == 2) ? 5 : 3;
				for (int y = 1; y <= wallHeight; y++) {
					// The first course is always placed; only blocks from y = 2 up can be skipped,
					// so the walls stay anchored to the floor.
					if (y > 1 && random.nextFloat() < 0.24f) {
						continue;
					}
					level.setBlock(origin.offset(x, y, z), weatheredWallStone(random), 2);
				}
			}
		}

		for (int z : new int[] { -3, 2 }) {
			for (int x : new int[] { -3, 3 }) {
				// At y = 5, only x = ±3 and ±2 are set on each pier line, leaving the middle of
				// each crossbeam open.
				level.setBlock(origin.offset(x, 5, z), Blocks.MOSSY_STONE_BRICKS.defaultBlockState(), 2);
			}
			level.setBlock(origin.offset(-2, 5, z), Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), 2);
			level.setBlock(origin.offset(2, 5, z), Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), 2);
		}

		for (int x = -3; x <= 3; x++) {
			for (int y = 1; y <= 3; y++) {
				// The back wall skips 18 percent of its blocks in every row, the bottom row
				// included.
				if (random.nextFloat() < 0.18f) {
					continue;
				}
				level.setBlock(origin.offset(x, y, 7), weatheredWallStone(random), 2);
			}
		}

		level.setBlock(origin.offset(0, 1, 5), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
		level.setBlock(origin.offset(0, 2, 5), Blocks.MOSS_BLOCK.defaultBlockState(), 2);
		level.setBlock(origin.offset(-1, 1, 5), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
		level.setBlock(origin.offset(1, 1, 5), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);

		// The chest stands just in front of the altar at z = 5; a guardian, when present, stands
		// at the centre of the nave.
		if (hasLoot) {
			BlockPos chestPos = origin.offset(0, 1, 4);
			level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 2);
			if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
				chest.setLootTable(FAE_RUIN_LOOT);
				chest.setLootTableSeed(random.nextLong());
			}
		}

		if (hasMoldkeeper) {
			BlockPos guardianPos = origin.offset(0, 1, 0);
			spawnMoldkeeper(level, random, guardianPos);
		}
	}

	/**
	 * Builds a round platform under a 5x5 tower shell; each of its 16 perimeter columns gets its
	 * own height of 4 to 7.
	 */
	private void placeWatchtowerRuin(WorldGenLevel level, RandomSource random, BlockPos origin, boolean hasLoot, boolean hasMoldkeeper) {
		for (int x = -4; x <= 4; x++) {
			for (int z = -4; z <= 4; z++) {
				// The radius is about 4.9: (4,2) gives 20 and is always paved, while (4,3) gives
				// 25 and is paved only 25 percent of the time.
				boolean inPlatform = x * x + z * z <= 24;
				if (inPlatform || random.nextFloat() < 0.25f) {
					level.setBlock(origin.offset(x, 0, z), weatheredStone(random), 2);
				}
			}
		}

		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				boolean isPerimeter = Math.abs(x) == 2 || Math.abs(z) == 2;
				if (!isPerimeter) {
					continue;
				}

				int wallHeight = 4 + random.nextInt(4);
				for (int y = 1; y <= wallHeight; y++) {
					// Rows 1 and 2 are always complete; higher blocks are dropped 20 percent of
					// the time.
					if (y > 2 && random.nextFloat() < 0.2f) {
						continue;
					}
					level.setBlock(origin.offset(x, y, z), weatheredWallStone(random), 2);
				}
			}
		}

		// The chest and guardian positions sit on either side of this moss block, inside the
		// tower's 3x3 interior.
		level.setBlock(origin.offset(0, 1, 0), Blocks.MOSS_BLOCK.defaultBlockState(), 2);

		if (hasLoot) {
			BlockPos chestPos = origin.offset(0, 1, -1);
			level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 2);
			if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
				chest.setLootTable(FAE_RUIN_LOOT);
				chest.setLootTableSeed(random.nextLong());
			}
		}

		if (hasMoldkeeper) {
			BlockPos guardianPos = origin.offset(0, 1, 1);
			spawnMoldkeeper(level, random, guardianPos);
		}
	}

	/**
	 * Builds a 13x13 cloister: a paved walk around the outer ring, a sparsely paved garden,
	 * columns along the walk, and a centre of moss and water.
	 */
	private void placeCloisterRuin(WorldGenLevel level, RandomSource random, BlockPos origin, boolean hasLoot, boolean hasMoldkeeper) {
		for (int x = -6; x <= 6; x++) {
			for (int z = -6; z <= 6; z++) {
				// The walk is every cell where |x| or |z| is 4 or more, plus the central 3x3.
				// Garden cells between them, such as (2,3), are paved only 18 percent of the time.
				boolean isWalk = Math.abs(x) >= 4 || Math.abs(z) >= 4 || (Math.abs(x) <= 1 && Math.abs(z) <= 1);
				if (isWalk || random.nextFloat() < 0.18f) {
					level.setBlock(origin.offset(x, 0, z), weatheredStone(random), 2);
				}
			}
		}

		// Four columns stand on each of the z = ±5 sides, and the next loop adds two on each x =
		// ±5 side, twelve in all.
		for (int x : new int[] { -5, -2, 2, 5 }) {
			for (int z : new int[] { -5, 5 }) {
				placeColumn(level, random, origin.offset(x, 1, z));
			}
		}

		for (int z : new int[] { -2, 2 }) {
			for (int x : new int[] { -5, 5 }) {
				placeColumn(level, random, origin.offset(x, 1, z));
			}
		}

		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				// Each cell of the centre 3x3 at y = 1 is moss with 60 percent chance, otherwise
				// water.
				level.setBlock(origin.offset(x, 1, z), random.nextFloat() < 0.6f ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.WATER.defaultBlockState(), 2);
			}
		}

		if (hasLoot) {
			BlockPos chestPos = origin.offset(0, 1, 3);
			level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 2);
			if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
				chest.setLootTable(FAE_RUIN_LOOT);
				chest.setLootTableSeed(random.nextLong());
			}
		}

		if (hasMoldkeeper) {
			BlockPos guardianPos = origin.offset(0, 1, -3);
			spawnMoldkeeper(level, random, guardianPos);
		}
	}

	/**
	 * Builds a 9x7 house: a floor, a back wall at z = 3, side walls at x = ±4, oak corner posts, a
	 * patchy dark oak roof and furniture. The z = -3 side has only its two corner posts.
	 */
	private void placeAbandonedHome(WorldGenLevel level, RandomSource random, BlockPos origin, boolean hasLoot, boolean hasMoldkeeper) {
		for (int x = -4; x <= 4; x++) {
			for (int z = -3; z <= 3; z++) {
				level.setBlock(origin.offset(x, 0, z), weatheredStone(random), 2);
				if (random.nextFloat() < 0.15f) {
					level.setBlock(origin.offset(x, 1, z), Blocks.MOSS_CARPET.defaultBlockState(), 2);
				}
			}
		}

		for (int x = -4; x <= 4; x++) {
			for (int y = 1; y <= 3; y++) {
				// The float is drawn for every block, y = 1 included, but only rows 2 and 3 can be
				// skipped; the rest of the random sequence depends on these draws.
				if (random.nextFloat() <= 0.2f && y != 1) {
					continue;
				}
				level.setBlock(origin.offset(x, y, 3), weatheredWallStone(random), 2);
			}
		}

		for (int z = -2; z <= 2; z++) {
			for (int x : new int[] { -4, 4 }) {
				for (int y = 1; y <= 3; y++) {
					if (random.nextFloat() <= 0.25f && y != 1) {
						continue;
					}
					level.setBlock(origin.offset(x, y, z), weatheredWallStone(random), 2);
				}
			}
		}

		for (int x : new int[] { -4, 4 }) {
			for (int z : new int[] { -3, 3 }) {
				// Each post is 3 or 4 tall and overwrites the wall blocks at its corner.
				int postHeight = 3 + random.nextInt(2);
				for (int y = 1; y <= postHeight; y++) {
					level.setBlock(origin.offset(x, y, z), Blocks.OAK_LOG.defaultBlockState(), 2);
				}
			}
		}

		// Roof planks go only on the rows z = -1 (65 percent) and z = 1 (45 percent), at y = 4.
		for (int x = -3; x <= 3; x++) {
			if (random.nextFloat() < 0.65f) {
				level.setBlock(origin.offset(x, 4, -1), Blocks.DARK_OAK_PLANKS.defaultBlockState(), 2);
			}
			if (random.nextFloat() < 0.45f) {
				level.setBlock(origin.offset(x, 4, 1), Blocks.DARK_OAK_PLANKS.defaultBlockState(), 2);
			}
		}

		// The bed's head half sits one block toward negative z from its foot, at (-2,1,-1).
		level.setBlock(origin.offset(-2, 1, 0), Blocks.BED.red().defaultBlockState().setValue(BedBlock.PART, BedPart.FOOT), 2);
		level.setBlock(origin.offset(-2, 1, -1), Blocks.BED.red().defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD), 2);
		level.setBlock(origin.offset(2, 1, 1), Blocks.BARREL.defaultBlockState(), 2);
		level.setBlock(origin.offset(2, 1, -1), Blocks.CRAFTING_TABLE.defaultBlockState(), 2);

		if (hasLoot) {
			BlockPos chestPos = origin.offset(0, 1, 1);
			level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 2);
			if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
				chest.setLootTable(FAE_RUIN_LOOT);
				chest.setLootTableSeed(random.nextLong());
			}
		}

		if (hasMoldkeeper) {
			BlockPos guardianPos = origin.offset(0, 1, -2);
			spawnMoldkeeper(level, random, guardianPos);
		}
	}

	/**
	 * Lays the town's paving, four houses around it and a gate over the stairway, then digs the
	 * refuge underneath.
	 */
	private void placeFaeTown(WorldGenLevel level, RandomSource random, BlockPos origin) {
		for (int x = -14; x <= 14; x++) {
			for (int z = -14; z <= 14; z++) {
				// The roads are 3-wide strips along both axes, and the square is the central 9x9.
				// Every other cell is paved only 3.5 percent of the time.
				boolean road = Math.abs(x) <= 1 || Math.abs(z) <= 1;
				boolean square = Math.abs(x) <= 4 && Math.abs(z) <= 4;
				if (road || square || random.nextFloat() < 0.035f) {
					BlockPos pavingPos = origin.offset(x, 0, z);
					level.setBlock(pavingPos, random.nextFloat() < 0.68f ? Blocks.COBBLESTONE.defaultBlockState() : weatheredStone(random), 2);
					// Up to three cobblestone blocks under each paving block fill air pockets, so
					// paving laid over a dip doesn't float.
					placeFoundation(level, pavingPos, 3);
				}
			}
		}

		// Houses sit at (±9, ±8). The two at z = -8 open south and the two at z = +8 open north,
		// so every doorway faces the road along z = 0. No footprint reaches a road or the square:
		// for example, the 7x9 house at (9,-8) covers x 6 to 12 and z -12 to -4.
		placeTownBuilding(level, random, origin.offset(-9, 0, -8), 7, 7, Direction.SOUTH);
		placeTownBuilding(level, random, origin.offset(9, 0, -8), 7, 9, Direction.SOUTH);
		placeTownBuilding(level, random, origin.offset(-9, 0, 8), 9, 7, Direction.NORTH);
		placeTownBuilding(level, random, origin.offset(9, 0, 8), 7, 7, Direction.NORTH);

		// Gate posts at (±3, y, -3) are 3 blocks tall, with a fourth block half the time. Together
		// with the chiseled blocks at x = ±2 they frame the top of the stairway at (0,0,-3).
		for (int y = 1; y <= 4; y++) {
			if (y == 4 && !random.nextBoolean()) {
				continue;
			}
			level.setBlock(origin.offset(-3, y, -3), weatheredWallStone(random), 2);
			level.setBlock(origin.offset(3, y, -3), weatheredWallStone(random), 2);
		}
		level.setBlock(origin.offset(-2, 1, -3), Blocks.CHISELED_STONE_BRICKS.defaultBlockState(), 2);
		level.setBlock(origin.offset(2, 1, -3), Blocks.CHISELED_STONE_BRICKS.defaultBlockState(), 2);

		placeTownRefuge(level, random, origin);
	}

	/**
	 * Builds one ruined house around center. width and depth are halved with integer division, so
	 * odd sizes give exactly that footprint (7 gives -3..3) and even sizes give one block more.
	 * Only SOUTH and NORTH produce a doorway, 3 wide, on the edge z = +halfDepth or z = -halfDepth
	 * respectively.
	 */
	private void placeTownBuilding(WorldGenLevel level, RandomSource random, BlockPos center, int width, int depth, Direction entrance) {
		int halfWidth = width / 2;
		int halfDepth = depth / 2;
		for (int x = -halfWidth; x <= halfWidth; x++) {
			for (int z = -halfDepth; z <= halfDepth; z++) {
				BlockPos floorPos = center.offset(x, 0, z);
				level.setBlock(floorPos, random.nextFloat() < 0.25f ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.SPRUCE_PLANKS.defaultBlockState(), 2);
				// These foundations reach 4 blocks deep, one more than the town paving.
				placeFoundation(level, floorPos, 4);
			}
		}

		for (int x = -halfWidth; x <= halfWidth; x++) {
			for (int z = -halfDepth; z <= halfDepth; z++) {
				boolean perimeter = Math.abs(x) == halfWidth || Math.abs(z) == halfDepth;
				if (!perimeter) continue;
				boolean doorway = (entrance == Direction.SOUTH && z == halfDepth && Math.abs(x) <= 1)
						|| (entrance == Direction.NORTH && z == -halfDepth && Math.abs(x) <= 1);
				// Each perimeter column rolls its own height of 2 to 5. Rows above 2 may drop out,
				// and the lower two rows of the doorway stay open.
				int wallHeight = 2 + random.nextInt(4);
				for (int y = 1; y <= wallHeight; y++) {
					if (doorway && y <= 2) continue;
					if (y > 2 && random.nextFloat() < 0.27f) continue;
					boolean corner = Math.abs(x) == halfWidth && Math.abs(z) == halfDepth;
					level.setBlock(center.offset(x, y, z), corner ? Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState() : weatheredWallStone(random), 2);
				}
			}
		}
		// Ridge planks run at y = 5 along z = 0, and slabs at y = 4 sit on the row on the far side
		// from the entrance.
		for (int x = -halfWidth + 1; x <= halfWidth - 1; x++) {
			if (random.nextFloat() < 0.58f) {
				level.setBlock(center.offset(x, 5, 0), Blocks.DARK_OAK_PLANKS.defaultBlockState(), 2);
			}
			if (random.nextFloat() < 0.34f) {
				level.setBlock(center.offset(x, 4, entrance == Direction.SOUTH ? -1 : 1), Blocks.SPRUCE_SLAB.defaultBlockState(), 2);
			}
		}
		// The house gets either a crafting table left of centre or a furnace right of it, never
		// both.
		if (random.nextBoolean()) {
			level.setBlock(center.offset(-1, 1, 0), Blocks.CRAFTING_TABLE.defaultBlockState(), 2);
		} else {
			level.setBlock(center.offset(1, 1, 0), Blocks.FURNACE.defaultBlockState(), 2);
		}
		if (random.nextFloat() < 0.7f) {
			level.setBlock(center.offset(0, 1, -1), Blocks.COBWEB.defaultBlockState(), 2);
		}
	}

	/**
	 * Samples the surface at 49 points on a 7x7 grid spread over the town's 29x29 footprint. The
	 * site fails as soon as the sampled heights span more than 6, or any sample lies more than 4
	 * from the origin's y. Example: with the origin at y 64 and samples so far between 62 and 66,
	 * a sample at 69 fails both tests. below() turns each heightmap value into the topmost counted
	 * block rather than the space above it.
	 */
	private boolean isTownSiteSuitable(WorldGenLevel level, BlockPos center) {
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (int dx : new int[] { -14, -9, -4, 0, 4, 9, 14 }) {
			for (int dz : new int[] { -14, -9, -4, 0, 4, 9, 14 }) {
				BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.offset(dx, 0, dz)).below();
				minY = Math.min(minY, surface.getY());
				maxY = Math.max(maxY, surface.getY());
				if (maxY - minY > 6 || Math.abs(surface.getY() - center.getY()) > 4) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Fills downward from one block below floorPos, replacing air with cobblestone for at most
	 * maxDepth blocks. It stops at the first block that isn't air, so water, plants or stone end
	 * the column.
	 */
	private void placeFoundation(WorldGenLevel level, BlockPos floorPos, int maxDepth) {
		for (int depth = 1; depth <= maxDepth; depth++) {
			BlockPos support = floorPos.below(depth);
			if (!level.getBlockState(support).isAir()) {
				break;
			}
			level.setBlock(support, Blocks.COBBLESTONE.defaultBlockState(), 2);
		}
	}

	/**
	 * Digs the refuge as a 21x17 stone-brick box from y -9 to -3 and clears its 19x15x5 inside to
	 * air. It then splits the space into four rooms, furnishes them, carves the stairway and adds
	 * the mobs.
	 */
	private void placeTownRefuge(WorldGenLevel level, RandomSource random, BlockPos center) {
		for (int x = -10; x <= 10; x++) {
			for (int z = -8; z <= 8; z++) {
				for (int y = -9; y <= -3; y++) {
					boolean shell = x == -10 || x == 10 || z == -8 || z == 8 || y == -9 || y == -3;
					BlockPos target = center.offset(x, y, z);
					if (shell) {
						// About 8 percent of the shell blocks are cracked.
						level.setBlock(target, random.nextFloat() < 0.08f ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState(), 2);
					} else {
						level.setBlock(target, Blocks.AIR.defaultBlockState(), 2);
					}
				}
			}
		}

		// Cross-shaped partition walls split the refuge into four rooms, left open around the center.
		for (int z = -7; z <= 7; z++) {
			for (int y = -8; y <= -4; y++) {
				if (Math.abs(z) <= 1) continue;
				level.setBlock(center.offset(0, y, z), Blocks.POLISHED_ANDESITE.defaultBlockState(), 2);
			}
		}
		for (int x = -9; x <= 9; x++) {
			for (int y = -8; y <= -4; y++) {
				if (Math.abs(x) <= 1) continue;
				level.setBlock(center.offset(x, y, 0), Blocks.POLISHED_ANDESITE.defaultBlockState(), 2);
			}
		}

		// Places one lantern per room, on the top inside row at y = -4.
		for (int x : new int[] { -7, 7 }) {
			for (int z : new int[] { -5, 5 }) {
				level.setBlock(center.offset(x, -4, z), Blocks.LANTERN.defaultBlockState(), 2);
			}
		}
		// The negative-x, negative-z room gets the smithing table, anvil and weapon chest, and the
		// positive-x, negative-z room the furnace, crafting table and food chest. The beds go in
		// the negative-x, positive-z room, and the spawner in the positive-x, positive-z room.
		level.setBlock(center.offset(-7, -8, -5), Blocks.SMITHING_TABLE.defaultBlockState(), 2);
		level.setBlock(center.offset(-5, -8, -5), Blocks.ANVIL.defaultBlockState(), 2);
		level.setBlock(center.offset(6, -8, -5), Blocks.FURNACE.defaultBlockState(), 2);
		level.setBlock(center.offset(7, -8, -5), Blocks.CRAFTING_TABLE.defaultBlockState(), 2);
		level.setBlock(center.offset(-7, -8, 5), Blocks.BED.red().defaultBlockState().setValue(BedBlock.PART, BedPart.FOOT), 2);
		level.setBlock(center.offset(-7, -8, 4), Blocks.BED.red().defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD), 2);
		level.setBlock(center.offset(-4, -8, 5), Blocks.BED.blue().defaultBlockState().setValue(BedBlock.PART, BedPart.FOOT), 2);
		level.setBlock(center.offset(-4, -8, 4), Blocks.BED.blue().defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD), 2);
		BlockPos weaponPos = center.offset(-6, -8, -3);
		level.setBlock(weaponPos, Blocks.CHEST.defaultBlockState(), 2);
		if (level.getBlockEntity(weaponPos) instanceof ChestBlockEntity chest) {
			// These chests get fixed items directly rather than a loot table, so their contents
			// exist as soon as the chest is placed.
			fillUsedWeaponCache(chest, random);
		}
		BlockPos foodPos = center.offset(6, -8, -3);
		level.setBlock(foodPos, Blocks.CHEST.defaultBlockState(), 2);
		if (level.getBlockEntity(foodPos) instanceof ChestBlockEntity chest) {
			fillFoodCache(chest, random);
		}
		BlockPos spawnerPos = center.offset(6, -8, 5);
		level.setBlock(spawnerPos, Blocks.SPAWNER.defaultBlockState(), 2);
		if (level.getBlockEntity(spawnerPos) instanceof SpawnerBlockEntity spawner) {
			spawner.setEntityId(EntityTypes.ZOMBIE, random);
		}
		// The stairs are carved after the walls and furniture because their air and brick blocks
		// overwrite parts of the ceiling and the x = 0 partition. In the reverse order the
		// partition would wall the stairway off. The mobs come last so they stand in finished
		// rooms.
		carveTownStairs(level, center);
		spawnTownGuards(level, random, center);
		spawnMoldswornSentinels(level, random, center);
	}

	/**
	 * Descends one block per step, southward from (0,0,-3) to (0,-8,5), which is inside the refuge
	 * interior. The two air blocks above each step keep head room. The side blocks wall the shaft
	 * off from the surrounding ground.
	 */
	private void carveTownStairs(WorldGenLevel level, BlockPos center) {
		for (int depth = 0; depth <= 8; depth++) {
			BlockPos stair = center.offset(0, -depth, -3 + depth);
			// FACING north puts each step's raised half on its north side, where the next higher
			// step is, so the flight climbs northward.
			level.setBlock(stair, Blocks.STONE_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH), 2);
			level.setBlock(stair.above(), Blocks.AIR.defaultBlockState(), 2);
			level.setBlock(stair.above(2), Blocks.AIR.defaultBlockState(), 2);
			level.setBlock(stair.west(), Blocks.STONE_BRICKS.defaultBlockState(), 2);
			level.setBlock(stair.east(), Blocks.STONE_BRICKS.defaultBlockState(), 2);
		}
	}

	/**
	 * Fills five fixed slots. The sword, axe and bow come pre-worn through damaged, there are 4 to
	 * 12 arrows, and a shield appears half the time.
	 */
	private void fillUsedWeaponCache(ChestBlockEntity chest, RandomSource random) {
		ItemStack sword = damaged(new ItemStack(random.nextBoolean() ? Items.IRON_SWORD : Items.STONE_SWORD), random, 45, 82);
		ItemStack axe = damaged(new ItemStack(random.nextBoolean() ? Items.IRON_AXE : Items.STONE_AXE), random, 50, 88);
		ItemStack bow = damaged(new ItemStack(Items.BOW), random, 35, 76);
		chest.setItem(4, sword);
		chest.setItem(11, axe);
		chest.setItem(15, bow);
		chest.setItem(22, new ItemStack(Items.ARROW, 4 + random.nextInt(9)));
		if (random.nextBoolean()) {
			chest.setItem(24, new ItemStack(Items.SHIELD));
		}
	}

	/**
	 * Puts food stacks in five fixed slots: bread 2 to 5, cooked chicken 1 to 3, baked potato 3 to
	 * 7, dried kelp 4 to 11, and 2 to 5 apples or glow berries.
	 */
	private void fillFoodCache(ChestBlockEntity chest, RandomSource random) {
		chest.setItem(3, new ItemStack(Items.BREAD, 2 + random.nextInt(4)));
		chest.setItem(7, new ItemStack(Items.COOKED_CHICKEN, 1 + random.nextInt(3)));
		chest.setItem(12, new ItemStack(Items.BAKED_POTATO, 3 + random.nextInt(5)));
		chest.setItem(16, new ItemStack(Items.DRIED_KELP, 4 + random.nextInt(8)));
		chest.setItem(21, new ItemStack(random.nextBoolean() ? Items.APPLE : Items.GLOW_BERRIES, 2 + random.nextInt(4)));
	}

	/**
	 * Picks a wear percentage uniformly from minPercent to maxPercent inclusive and sets the
	 * damage to that share of max durability, rounded down but at least 1. Example: an iron sword
	 * with max damage 250 and a roll of 60 gets 150 damage, leaving 100 uses. maxPercent must not
	 * be below minPercent, or nextInt gets a bound of zero or less and throws.
	 */
	private ItemStack damaged(ItemStack stack, RandomSource random, int minPercent, int maxPercent) {
		int percent = minPercent + random.nextInt(maxPercent - minPercent + 1);
		stack.setDamageValue(Math.max(1, stack.getMaxDamage() * percent / 100));
		return stack;
	}

	/**
	 * Places five zombies, one in each room and one at the central opening. Each gets a worn stone
	 * sword, a 45 percent chance of a leather helmet, an 18 percent chance to drop the sword, and
	 * persistence so it doesn't despawn. If create returns null, that guard is skipped.
	 */
	private void spawnTownGuards(WorldGenLevel level, RandomSource random, BlockPos center) {
		BlockPos[] guardPositions = new BlockPos[] {
				center.offset(-6, -8, -5),
				center.offset(-5, -8, 4),
				center.offset(5, -8, -5),
				center.offset(5, -8, 4),
				center.offset(0, -8, 1)
		};
		for (BlockPos guardPos : guardPositions) {
			Zombie guard = EntityTypes.ZOMBIE.create(level.getLevel(), EntitySpawnReason.STRUCTURE);
			if (guard == null) continue;
			// Centres the zombie on its block and gives it a random yaw from 0 to 360 degrees.
			guard.snapTo(guardPos.getX() + 0.5D, guardPos.getY(), guardPos.getZ() + 0.5D, random.nextFloat() * 360.0f, 0.0f);
			guard.setItemSlot(EquipmentSlot.MAINHAND, damaged(new ItemStack(Items.STONE_SWORD), random, 30, 75));
			if (random.nextFloat() < 0.45f) {
				guard.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
			}
			guard.setDropChance(EquipmentSlot.MAINHAND, 0.18f);
			guard.setPersistenceRequired();
			level.addFreshEntityWithPassengers(guard);
		}
	}

	/**
	 * Places three sentinels: one in the workshop room, one in the spawner room and one at the
	 * central opening. Their gear comes from populateDefaultEquipmentSlots, based on the local
	 * difficulty at each spot.
	 */
	private void spawnMoldswornSentinels(WorldGenLevel level, RandomSource random, BlockPos center) {
		BlockPos[] positions = new BlockPos[] {
				center.offset(-7, -8, -3),
				center.offset(7, -8, 4),
				center.offset(0, -8, -1)
		};
		for (BlockPos pos : positions) {
			MoldswornSentinelEntity sentinel = Ghostworks.MOLDSWORN_SENTINEL.get()
					.create(level.getLevel(), EntitySpawnReason.STRUCTURE);
			if (sentinel == null) continue;
			sentinel.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0f, 0.0f);
			sentinel.populateDefaultEquipmentSlots(random, level.getCurrentDifficultyAt(pos));
			sentinel.setPersistenceRequired();
			level.addFreshEntityWithPassengers(sentinel);
		}
	}

	/**
	 * Raises a column 2 to 4 blocks tall, starting at basePos.
	 */
	private void placeColumn(WorldGenLevel level, RandomSource random, BlockPos basePos) {
		int height = 2 + random.nextInt(3);
		for (int y = 0; y < height; y++) {
			// A crumbled column stops growing at the first missing block.
			if (y > 0 && random.nextFloat() < 0.18f) {
				break;
			}
			// Moss goes only on the row at height - 1, so a column that breaks off early has no
			// moss cap.
			level.setBlock(basePos.above(y), y == height - 1 ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.MOSSY_STONE_BRICKS.defaultBlockState(), 2);
		}
	}

	/**
	 * Spawns one persistent Moldkeeper at the centre of guardianPos. It spawns none if a living
	 * one is already inside the exclusion box, or if create returns null.
	 */
	private void spawnMoldkeeper(WorldGenLevel level, RandomSource random, BlockPos guardianPos) {
		if (hasNearbyMoldkeeper(level, guardianPos)) {
			return;
		}

		MoldkeeperEntity moldkeeper = Ghostworks.MOLDKEEPER.get()
				.create(level.getLevel(), EntitySpawnReason.STRUCTURE);
		if (moldkeeper == null) {
			return;
		}

		moldkeeper.snapTo(guardianPos.getX() + 0.5D, guardianPos.getY(), guardianPos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
		moldkeeper.setPersistenceRequired();

		level.addFreshEntityWithPassengers(moldkeeper);
	}

	/**
	 * The box reaches 192 blocks each way horizontally and 96 vertically. Only live Moldkeepers
	 * that the generation level holds count: the server level's entity lists belong to the server
	 * thread, not to the worldgen thread this runs on. A guardian that this misses still yields to
	 * an older one in its box during its own first ticks.
	 */
	private boolean hasNearbyMoldkeeper(WorldGenLevel level, BlockPos guardianPos) {
		AABB area = new AABB(guardianPos).inflate(MOLDKEEPER_EXCLUSION_RADIUS, 96.0D, MOLDKEEPER_EXCLUSION_RADIUS);
		return !level.getEntitiesOfClass(MoldkeeperEntity.class, area, LivingEntity::isAlive).isEmpty();
	}

	/**
	 * Splits evenly between mossy cobblestone and cracked stone bricks.
	 */
	private BlockState weatheredStone(RandomSource random) {
		return random.nextBoolean() ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
	}

	/**
	 * Returns mossy stone bricks 55 percent of the time, otherwise falls through to
	 * weatheredStone, so mossy cobblestone and cracked stone bricks each come out at 22.5 percent.
	 */
	private BlockState weatheredWallStone(RandomSource random) {
		return random.nextFloat() < 0.55f ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState() : weatheredStone(random);
	}

	/**
	 * Every cell at y = 1 in a 17x17 square gets a 20 percent growth attempt, but only if it is
	 * air. canSurvive rejects spots where the plant cannot stay, such as on top of ruin stone, so
	 * growth mostly lands on natural ground nearby.
	 */
	private void ageRuin(WorldGenLevel level, RandomSource random, BlockPos origin) {
		for (int x = -8; x <= 8; x++) {
			for (int z = -8; z <= 8; z++) {
				if (random.nextFloat() >= 0.20f) continue;
				BlockPos growPos = origin.offset(x, 1, z);
				if (!level.getBlockState(growPos).isAir()) continue;
				BlockState growth = random.nextFloat() < 0.24f ? Blocks.FERN.defaultBlockState() : Blocks.SHORT_GRASS.defaultBlockState();
				if (growth.canSurvive(level, growPos)) {
					level.setBlock(growPos, growth, 2);
				}
			}
		}

		// Makes 8 to 16 web attempts at random spots with x and z from -7 to 7 and y from 1 to 5.
		// A spot takes a web only if it is air and touches a ruin block, so many attempts place
		// nothing.
		int webAttempts = 8 + random.nextInt(9);
		for (int i = 0; i < webAttempts; i++) {
			BlockPos webPos = origin.offset(random.nextInt(15) - 7, 1 + random.nextInt(5), random.nextInt(15) - 7);
			if (level.getBlockState(webPos).isAir() && touchesRuinBlock(level, webPos)) {
				level.setBlock(webPos, Blocks.COBWEB.defaultBlockState(), 2);
			}
		}
	}

	/**
	 * Checks all six neighbours, above and below included. Only the listed weathered blocks, oak
	 * logs and dark oak planks count; plain cobblestone, stone bricks and spruce blocks do not.
	 */
	private boolean touchesRuinBlock(WorldGenLevel level, BlockPos pos) {
		for (Direction direction : Direction.values()) {
			BlockState neighbor = level.getBlockState(pos.relative(direction));
			if (neighbor.is(Blocks.MOSSY_COBBLESTONE)
					|| neighbor.is(Blocks.MOSSY_STONE_BRICKS)
					|| neighbor.is(Blocks.CRACKED_STONE_BRICKS)
					|| neighbor.is(Blocks.MOSS_BLOCK)
					|| neighbor.is(Blocks.OAK_LOG)
					|| neighbor.is(Blocks.DARK_OAK_PLANKS)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Buries a 5x5x5 box from y -4 to 0, with weathered walls around a 3x3x3 air room; the box is
	 * fully enclosed, and nothing carves an opening. Its roof at y = 0 overwrites whatever the
	 * layout placed in the floor there, such as the shrine guardian's moss block.
	 */
	private void placeBuriedCrypt(WorldGenLevel level, RandomSource random, BlockPos origin) {
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				for (int y = -4; y <= 0; y++) {
					BlockPos pos = origin.offset(x, y, z);
					boolean shell = x == -2 || x == 2 || z == -2 || z == 2 || y == -4 || y == 0;
					level.setBlock(pos, shell ? weatheredWallStone(random) : Blocks.AIR.defaultBlockState(), 2);
				}
			}
		}

		BlockPos spawnerPos = origin.offset(0, -3, 0);
		level.setBlock(spawnerPos, Blocks.SPAWNER.defaultBlockState(), 2);
		if (level.getBlockEntity(spawnerPos) instanceof SpawnerBlockEntity spawner) {
			// The spawner is a zombie or skeleton spawner with even odds.
			spawner.setEntityId(random.nextBoolean() ? EntityTypes.ZOMBIE : EntityTypes.SKELETON, random);
		}

		// Each of the four diagonal cells beside the spawner gets a cobweb with 55 percent chance.
		for (int x : new int[] { -1, 1 }) {
			for (int z : new int[] { -1, 1 }) {
				if (random.nextFloat() < 0.55f) {
					level.setBlock(origin.offset(x, -3, z), Blocks.COBWEB.defaultBlockState(), 2);
				}
			}
		}
	}
}
