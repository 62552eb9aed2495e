package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.MoldswornSentinelEntity;
import com.telrenor.ghostworks.entity.SentinelOverlordEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

public final class RuinedCastleData extends SavedData {
	private static final int HALL_HALF_WIDTH = 14;

	private boolean bossPlaced;
	private boolean bossDefeated;

	private static void buildLivedInRooms(ServerLevel level, BlockPos pits) {
		// The storeys start at y 2, 9 and 16, seven blocks apart. The walls fill floorY..floorY+4,
		// which leaves a two-block gap under the next floor.
		for (int floorY : new int[] {2, 9, 16}) {
			for (int lane = -HALL_HALF_WIDTH; lane <= HALL_HALF_WIDTH; lane++) {
				for (int y = floorY; y <= floorY + 4; y++) {
					boolean northSouthDoor = Math.abs(lane) <= 2;
					boolean eastWestDoor = Math.abs(lane - 9) <= 1 || Math.abs(lane + 9) <= 1;
					// Each storey gets two crossing walls, one along x at z=0 and one along z at
					// x=0. The gaps are three blocks high (floorY to floorY+2): five wide for
					// lanes -2..2 on the x wall, and three wide around lanes ±9 on the z wall.
					if (!(northSouthDoor && y <= floorY + 2) && !broken(lane, y, 0, floorY * 17, 12)) {
						set(level, pits.offset(lane, y, 0), Blocks.STONE_BRICKS.defaultBlockState());
					}
					// The salt differs from the x wall (floorY*19 vs floorY*17), so the two walls
					// break at unrelated places even though they share lane and y values.
					if (!(eastWestDoor && y <= floorY + 2) && !broken(0, y, lane, floorY * 19, 12)) {
						set(level, pits.offset(0, y, lane), Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
					}
				}
			}
		}
		// Furniture goes in after the walls so it overwrites any wall block it shares a position
		// with.
		buildGreatHall(level, pits);
		buildKitchen(level, pits);
		buildBedrooms(level, pits);
		buildLibrary(level, pits);
		buildArmory(level, pits);
		buildChapel(level, pits);
		buildUpperRetreat(level, pits);
		// Paintings come last. Painting.create only yields a painting if a valid spot exists, so
		// it needs the wall blocks already placed.
		placePainting(level, pits.offset(-6, 4, 0), Direction.NORTH);
		placePainting(level, pits.offset(7, 11, 0), Direction.SOUTH);
		placePainting(level, pits.offset(0, 12, -7), Direction.WEST);
		placePainting(level, pits.offset(0, 19, 7), Direction.EAST);
		placePainting(level, pits.offset(-7, 25, -15), Direction.SOUTH);
	}

	private static void buildGreatHall(ServerLevel level, BlockPos pits) {
		for (int z = 3; z <= 11; z++) {
			set(level, pits.offset(7, 2, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
			if (z % 2 == 1) {
				set(level, pits.offset(6, 2, z), Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST));
				set(level, pits.offset(8, 2, z), Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST));
			}
		}
		set(level, pits.offset(7, 3, 5), Blocks.DYED_CANDLE.white().defaultBlockState().setValue(CandleBlock.LIT, true));
		set(level, pits.offset(7, 3, 9), Blocks.DYED_CANDLE.white().defaultBlockState().setValue(CandleBlock.LIT, true));
		set(level, pits.offset(12, 2, 3), Blocks.BARREL.defaultBlockState());
		set(level, pits.offset(12, 2, 4), Blocks.BARREL.defaultBlockState());
		set(level, pits.offset(13, 2, 10), Blocks.CAMPFIRE.defaultBlockState());
		set(level, pits.offset(13, 3, 10), Blocks.IRON_BARS.defaultBlockState());
		set(level, pits.offset(11, 2, 13), Blocks.BANNER.red().defaultBlockState());
		set(level, pits.offset(3, 2, 13), Blocks.BANNER.white().defaultBlockState());
	}

	/**
	 * This places the same chairs as buildGreatHall, so running it again leaves the hall
	 * unchanged.
	 */
	private static void fixGreatHallChairFacings(ServerLevel level, BlockPos pits) {
		// Table runs north/south at x=7, so chairs sit on either side facing the table edge.
		for (int z = 3; z <= 11; z += 2) {
			set(level, pits.offset(6, 2, z), Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST));
			set(level, pits.offset(8, 2, z), Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST));
		}
	}

	private static void buildKitchen(ServerLevel level, BlockPos pits) {
		set(level, pits.offset(-12, 2, 3), Blocks.SMOKER.defaultBlockState());
		set(level, pits.offset(-11, 2, 3), Blocks.FURNACE.defaultBlockState());
		set(level, pits.offset(-10, 2, 3), Blocks.BLAST_FURNACE.defaultBlockState());
		set(level, pits.offset(-13, 2, 7), Blocks.CAULDRON.defaultBlockState());
		set(level, pits.offset(-13, 2, 9), Blocks.COMPOSTER.defaultBlockState());
		set(level, pits.offset(-9, 2, 10), Blocks.CRAFTING_TABLE.defaultBlockState());
		set(level, pits.offset(-8, 2, 10), Blocks.CUT_COPPER_SLAB.weathering().unaffected().defaultBlockState());
		set(level, pits.offset(-12, 2, 12), Blocks.BARREL.defaultBlockState());
		set(level, pits.offset(-11, 2, 12), Blocks.BARREL.defaultBlockState());
		set(level, pits.offset(-10, 2, 12), Blocks.HAY_BLOCK.defaultBlockState());
		set(level, pits.offset(-5, 2, 5), Blocks.FLOWER_POT.defaultBlockState());
	}

	private static void buildBedrooms(ServerLevel level, BlockPos pits) {
		placeBed(level, pits.offset(-12, 9, 5), Direction.SOUTH, Blocks.BED.blue().defaultBlockState());
		placeBed(level, pits.offset(-7, 9, 11), Direction.EAST, Blocks.BED.green().defaultBlockState());
		placeBed(level, pits.offset(6, 9, 11), Direction.EAST, Blocks.BED.red().defaultBlockState());
		placeBed(level, pits.offset(11, 9, 5), Direction.SOUTH, Blocks.BED.white().defaultBlockState());
		// Positions here are offsets from pits, not absolute coordinates.
		for (BlockPos dresser : new BlockPos[] {new BlockPos(-10, 9, 13), new BlockPos(-13, 9, 8), new BlockPos(10, 9, 13), new BlockPos(13, 9, 8)}) {
			set(level, pits.offset(dresser.getX(), dresser.getY(), dresser.getZ()), Blocks.BARREL.defaultBlockState());
		}
		set(level, pits.offset(-5, 9, 13), Blocks.POTTED_AZURE_BLUET.defaultBlockState());
		set(level, pits.offset(5, 9, 13), Blocks.POTTED_BLUE_ORCHID.defaultBlockState());
		set(level, pits.offset(-13, 9, 13), Blocks.DARK_OAK_SLAB.defaultBlockState());
		set(level, pits.offset(13, 9, 13), Blocks.DARK_OAK_SLAB.defaultBlockState());
		set(level, pits.offset(-13, 10, 13), Blocks.LANTERN.defaultBlockState());
		set(level, pits.offset(13, 10, 13), Blocks.LANTERN.defaultBlockState());
	}

	private static void buildLibrary(ServerLevel level, BlockPos pits) {
		for (int x = -13; x <= -3; x++) {
			// Skipping x=-8 and z=-7 leaves gaps in the shelves.
			if (x != -8) {
				set(level, pits.offset(x, 9, -13), Blocks.BOOKSHELF.defaultBlockState());
				set(level, pits.offset(x, 10, -13), Math.floorMod(x, 3) == 0 ? Blocks.CHISELED_BOOKSHELF.defaultBlockState() : Blocks.BOOKSHELF.defaultBlockState());
			}
		}
		for (int z = -12; z <= -3; z++) {
			if (z != -7) {
				set(level, pits.offset(-13, 9, z), Blocks.BOOKSHELF.defaultBlockState());
			}
		}
		set(level, pits.offset(-8, 9, -8), Blocks.LECTERN.defaultBlockState());
		set(level, pits.offset(-6, 9, -8), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
		set(level, pits.offset(-10, 9, -6), Blocks.OAK_SLAB.defaultBlockState());
		set(level, pits.offset(-10, 10, -6), Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
		set(level, pits.offset(-4, 9, -4), Blocks.POTTED_FERN.defaultBlockState());
	}

	private static void buildArmory(ServerLevel level, BlockPos pits) {
		set(level, pits.offset(10, 9, -11), Blocks.ANVIL.defaultBlockState());
		set(level, pits.offset(12, 9, -11), Blocks.GRINDSTONE.defaultBlockState());
		set(level, pits.offset(11, 9, -7), Blocks.SMITHING_TABLE.defaultBlockState());
		set(level, pits.offset(8, 9, -4), Blocks.IRON_BARS.defaultBlockState());
		set(level, pits.offset(9, 9, -4), Blocks.IRON_BARS.defaultBlockState());
		set(level, pits.offset(10, 9, -4), Blocks.IRON_BARS.defaultBlockState());
		spawnArmorStand(level, pits.offset(5, 9, -10), false);
		spawnArmorStand(level, pits.offset(8, 9, -10), true);
	}

	private static void buildChapel(ServerLevel level, BlockPos pits) {
		for (int x = -4; x <= 4; x++) {
			set(level, pits.offset(x, 16, -12), Blocks.QUARTZ_BRICKS.defaultBlockState());
		}
		set(level, pits.offset(0, 17, -12), Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
		set(level, pits.offset(-2, 17, -12), Blocks.DYED_CANDLE.white().defaultBlockState().setValue(CandleBlock.LIT, true));
		set(level, pits.offset(2, 17, -12), Blocks.DYED_CANDLE.white().defaultBlockState().setValue(CandleBlock.LIT, true));
		set(level, pits.offset(0, 17, -14), Blocks.QUARTZ_BRICKS.defaultBlockState());
		set(level, pits.offset(0, 18, -14), Blocks.LANTERN.defaultBlockState());
		for (int x : new int[] {-5, 5}) {
			// This gives pews at z = -9, -6 and -3 on both sides, each facing the centre aisle.
			for (int z = -9; z <= -3; z += 3) {
				set(level, pits.offset(x, 16, z), Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, x < 0 ? Direction.EAST : Direction.WEST));
			}
		}
	}

	private static void buildUpperRetreat(ServerLevel level, BlockPos pits) {
		set(level, pits.offset(-8, 23, -8), Blocks.ENCHANTING_TABLE.defaultBlockState());
		set(level, pits.offset(-10, 23, -8), Blocks.BOOKSHELF.defaultBlockState());
		set(level, pits.offset(-8, 23, -10), Blocks.BOOKSHELF.defaultBlockState());
		set(level, pits.offset(8, 23, -8), Blocks.BREWING_STAND.defaultBlockState());
		set(level, pits.offset(10, 23, -8), Blocks.CAULDRON.defaultBlockState());
		set(level, pits.offset(8, 23, -10), Blocks.POTTED_RED_MUSHROOM.defaultBlockState());
		set(level, pits.offset(-8, 23, 8), Blocks.LOOM.defaultBlockState());
		set(level, pits.offset(-10, 23, 8), Blocks.CHEST.defaultBlockState());
		set(level, pits.offset(8, 23, 8), Blocks.JUKEBOX.defaultBlockState());
		set(level, pits.offset(10, 23, 8), Blocks.NOTE_BLOCK.defaultBlockState());
		set(level, pits.offset(0, 23, 10), Blocks.POTTED_WITHER_ROSE.defaultBlockState());
		set(level, pits.offset(0, 23, 13), Blocks.DARK_OAK_SLAB.defaultBlockState());
		set(level, pits.offset(0, 24, 13), Blocks.SOUL_LANTERN.defaultBlockState());
	}

	/**
	 * The head goes one block toward facing from the foot, so both cells must be free. A bed with
	 * only one half placed is not valid.
	 */
	private static void placeBed(ServerLevel level, BlockPos foot, Direction facing, BlockState bed) {
		set(level, foot, bed.setValue(BedBlock.PART, BedPart.FOOT).setValue(BedBlock.FACING, facing));
		set(level, foot.relative(facing), bed.setValue(BedBlock.PART, BedPart.HEAD).setValue(BedBlock.FACING, facing));
	}

	private static void placePainting(ServerLevel level, BlockPos pos, Direction facing) {
		Painting.create(level, pos, facing).ifPresent(level::addFreshEntity);
	}

	/**
	 * Heavy stands get iron gear and turn right by 25°. Light stands get chainmail and a shield
	 * and turn left by 20°.
	 */
	private static void spawnArmorStand(ServerLevel level, BlockPos pos, boolean heavy) {
		ArmorStand stand = new ArmorStand(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
		stand.setYRot(heavy ? 25.0F : -20.0F);
		stand.setShowArms(true);
		if (heavy) {
			stand.setItemSlot(EquipmentSlot.HEAD, Items.IRON_HELMET.getDefaultInstance());
			stand.setItemSlot(EquipmentSlot.CHEST, Items.IRON_CHESTPLATE.getDefaultInstance());
			stand.setItemSlot(EquipmentSlot.MAINHAND, Items.IRON_SWORD.getDefaultInstance());
		} else {
			stand.setItemSlot(EquipmentSlot.HEAD, Items.CHAINMAIL_HELMET.getDefaultInstance());
			stand.setItemSlot(EquipmentSlot.CHEST, Items.CHAINMAIL_CHESTPLATE.getDefaultInstance());
			stand.setItemSlot(EquipmentSlot.MAINHAND, Items.SHIELD.getDefaultInstance());
		}
		level.addFreshEntity(stand);
	}

	/**
	 * setPersistenceRequired keeps the guard from despawning when players leave. The yaw is random
	 * in the range 0..360.
	 */
	private static void spawnSentinel(ServerLevel level, RandomSource random, BlockPos pos) {
		MoldswornSentinelEntity sentinel = Ghostworks.MOLDSWORN_SENTINEL.get().create(level, EntitySpawnReason.STRUCTURE);
		if (sentinel == null) {
			return;
		}
		// snapTo happens before equipment is filled in, so the difficulty is read at the final
		// position.
		sentinel.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
		sentinel.populateDefaultEquipmentSlots(random, level.getCurrentDifficultyAt(pos));
		sentinel.setPersistenceRequired();
		level.addFreshEntity(sentinel);
	}

	/**
	 * Returns true when the saved flags changed or duplicates were removed, so the caller knows
	 * the data is dirty. If no boss is found after one was placed, that counts as a defeat and is
	 * recorded once.
	 */
	private boolean reconcileSentinelBosses(ServerLevel level, BlockPos pits) {
		AABB search = new AABB(pits).inflate(64.0, 40.0, 64.0);
		List<SentinelOverlordEntity> bosses = level.getEntitiesOfClass(SentinelOverlordEntity.class, search);
		if (bosses.isEmpty()) {
			if (bossPlaced && !bossDefeated) {
				markSentinelDefeated(level, pits);
				return true;
			}
			return false;
		}

		BlockPos keepPos = pits.offset(0, 1, -21);
		// The boss closest to the keep spawn point is kept and every other one is discarded,
		// leaving exactly one. On equal distance the earlier entry in the list wins.
		SentinelOverlordEntity keep = bosses.get(0);
		double bestDistance = keep.distanceToSqr(keepPos.getX() + 0.5, keepPos.getY(), keepPos.getZ() + 0.5);
		for (int index = 1; index < bosses.size(); index++) {
			SentinelOverlordEntity candidate = bosses.get(index);
			double distance = candidate.distanceToSqr(keepPos.getX() + 0.5, keepPos.getY(), keepPos.getZ() + 0.5);
			if (distance < bestDistance) {
				keep = candidate;
				bestDistance = distance;
			}
		}

		for (SentinelOverlordEntity boss : bosses) {
			if (boss != keep) {
				boss.discard();
			}
		}

		// Read before bossPlaced is set, so a first sighting counts as a change.
		boolean changed = !bossPlaced || bosses.size() > 1;
		bossPlaced = true;
		if (bosses.size() > 1) {
			Ghostworks.LOGGER.warn("Removed {} duplicate Sentinel Overlords from the ruined castle", bosses.size() - 1);
		}
		return changed;
	}

	/**
	 * This only tops up the guards; existing sentinels are never removed. At most one sentinel
	 * spawns per offset, and spawning stops once the regular count reaches the number of offsets.
	 * Overlords are subclasses of the sentinel and are filtered out of both counts.
	 */
	private static void restoreCastleSentinels(ServerLevel level, BlockPos pits) {
		AABB search = new AABB(pits).inflate(48.0, 36.0, 48.0);
		int regularCount = (int) level.getEntitiesOfClass(MoldswornSentinelEntity.class, search).stream()
			.filter(sentinel -> !(sentinel instanceof SentinelOverlordEntity))
			.count();
		RandomSource random = level.getRandom();
		for (BlockPos offset : SENTINEL_SPAWN_OFFSETS) {
			if (regularCount >= SENTINEL_SPAWN_OFFSETS.length) {
				break;
			}
			BlockPos spawnPos = pits.offset(offset.getX(), offset.getY(), offset.getZ());
			// A guard within 2.5 blocks of the spawn point already covers it, so a second one is
			// not stacked there.
			boolean occupied = level.getEntitiesOfClass(MoldswornSentinelEntity.class, new AABB(spawnPos).inflate(2.5))
				.stream()
				.anyMatch(sentinel -> !(sentinel instanceof SentinelOverlordEntity));
			if (occupied) {
				continue;
			}
			// The count rises even if addFreshEntity rejects the entity or create returned null,
			// so the logged total can be higher than the real population.
			spawnSentinel(level, random, spawnPos);
			regularCount++;
		}
		Ghostworks.LOGGER.info("Restored the ruined castle regular Sentinel guard population to {}", regularCount);
	}

	/**
	 * Spawns at the same keep point that reconcileSentinelBosses measures from, facing yaw 180.
	 * Returns false if creation or adding fails, so the caller can retry later.
	 */
	private static boolean spawnSentinelBoss(ServerLevel level, BlockPos pits) {
		BlockPos pos = pits.offset(0, 1, -21);
		SentinelOverlordEntity boss = Ghostworks.SENTINEL_OVERLORD.get().create(level, EntitySpawnReason.STRUCTURE);
		if (boss == null) {
			return false;
		}
		// The 0.5 offsets centre the entity on the block; Y stays on the block's floor.
		boss.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 180.0F, 0.0F);
		boss.populateDefaultEquipmentSlots(level.getRandom(), level.getCurrentDifficultyAt(pos));
		boss.setPersistenceRequired();
		return level.addFreshEntity(boss);
	}

	private static void placeSpawner(ServerLevel level, RandomSource random, BlockPos pos, EntityType<?> type) {
		set(level, pos, Blocks.SPAWNER.defaultBlockState());
		// Checks the block entity's type before configuring it, because setBlock can leave a
		// different block there if placement fails.
		if (level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner) {
			spawner.setEntityId(type, random);
		}
	}

	private static void placeChest(ServerLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> table) {
		set(level, pos, Blocks.CHEST.defaultBlockState());
		if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
			chest.setLootTable(table);
			// A fresh seed per chest makes chests sharing the same table roll different loot.
			chest.setLootTableSeed(random.nextLong());
		}
	}

	/**
	 * Cumulative thresholds: about 24% mossy, 18% cracked, 8% moss, 12% quartz and 38% plain.
	 */
	private static BlockState courtyardStone(RandomSource random) {
		float roll = random.nextFloat();
		if (roll < 0.24F) {
			return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.42F) {
			return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.50F) {
			return Blocks.MOSS_BLOCK.defaultBlockState();
		}
		if (roll < 0.62F) {
			return Blocks.QUARTZ_BRICKS.defaultBlockState();
		}
		return Blocks.STONE_BRICKS.defaultBlockState();
	}

	/**
	 * The odds come out to about 25% mossy, 20% cracked, 9% chiseled and 46% plain.
	 */
	private static BlockState wallStone(RandomSource random) {
		float roll = random.nextFloat();
		if (roll < 0.25F) {
			return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.45F) {
			return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.54F) {
			return Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
		}
		return Blocks.STONE_BRICKS.defaultBlockState();
	}

	/**
	 * Mossy bricks appear only on level 0 and deepslate bricks only on level 2. On level 0, rolls
	 * under 0.30 have already returned mossy, so cracked covers only 0.30 to 0.48.
	 */
	private static BlockState dungeonStone(RandomSource random, int level) {
		float roll = random.nextFloat();
		if (level == 0 && roll < 0.30F) {
			return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.48F) {
			return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.58F) {
			return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
		}
		if (level == 2 && roll < 0.68F) {
			return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
		}
		return Blocks.STONE_BRICKS.defaultBlockState();
	}

	/**
	 * Deterministic, so the same wall blocks are knocked out on every rebuild. Example: percent 12
	 * drops a block when floorMod(hash, 100) is 0 to 11, about 12 in 100 positions. floorMod keeps
	 * the result in 0..99 even when the hash is negative.
	 */
	private static boolean broken(int x, int y, int z, int salt, int percent) {
		return Math.floorMod(hash(x, y * 31 + z, salt), 100) < percent;
	}

	/**
	 * Integer multiplies overflow and wrap on purpose; the xor-shifts mix high bits down so the
	 * low digits used by floorMod still vary between neighbouring coordinates.
	 */
	private static int hash(int x, int y, int z) {
		int value = x * 73_428_767 ^ y * 912_931 ^ z * 438_289;
		value ^= value >>> 13;
		value *= 1_274_126_177;
		return value ^ (value >>> 16);
	}

	/**
	 * Flag 3 both updates neighbours and sends the change to clients.
	 */
	private static void set(ServerLevel level, BlockPos pos, BlockState state) {
		level.setBlock(pos, state, 3);
	}

	/**
	 * Paths resolve under ghostworks:chests/.
	 */
	private static ResourceKey<LootTable> loot(String name) {
		return ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("ghostworks", "chests/" + name));
	}
}
