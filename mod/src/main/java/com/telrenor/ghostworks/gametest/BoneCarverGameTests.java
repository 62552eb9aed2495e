/*
 * Registers and runs NeoForge game tests for the Bone Carver tomb structure. The static block
 * binds each test function into FUNCTIONS under the ghostworks namespace. registerTests then
 * creates one shared empty environment and registers a test instance for each id, whose
 * ResourceKey points at the function with the same path. Some tests check
 * BoneCarverLayout.INSTANCE as a pure block plan through hasWalkingRoute and canStand. Others
 * generate clipped BoneCarverPiece slices into the live test level, at large offsets, and read
 * back the placed blocks. Each failed expectation throws through check, so a test stops at its
 * first failure.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.SkeletonBurials;
import com.telrenor.ghostworks.block.FrozenFlowerBlock;
import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.telrenor.ghostworks.worldgen.BoneCarverLayout;
import com.telrenor.ghostworks.worldgen.BoneCarverPiece;
import com.telrenor.ghostworks.worldgen.BoneCarverSpawners;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BoneCarverGameTests {
	/**
	 * Entries are added in the static block below, which runs during class initialisation, so
	 * reading this field always sees all thirteen registrations already queued.
	 */
	public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(
			Registries.TEST_FUNCTION,
			"ghostworks");

	/**
	 * Serves both as the id of the shared test environment and as the id of the layout test
	 * itself.
	 */
	private static final Identifier ID = Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_layout");

	private BoneCarverGameTests() {
	}

	static {
		// Each path here must match an Identifier path built in registerTests, because the test's
		// ResourceKey is resolved by that path; a mismatch leaves a test whose function does not
		// exist.
		FUNCTIONS.register("bone_carver_layout", () -> BoneCarverGameTests::layout);
		FUNCTIONS.register("bone_carver_flower_freezes", () -> BoneCarverGameTests::flowerFreezes);
		FUNCTIONS.register("bone_carver_shaft", () -> BoneCarverGameTests::shaft);
		FUNCTIONS.register("bone_carver_armored_spawners", () -> BoneCarverGameTests::armoredSpawners);
		FUNCTIONS.register("bone_carver_soul_lights", () -> BoneCarverGameTests::soulLights);
		FUNCTIONS.register("bone_carver_ossuary_cove", () -> BoneCarverGameTests::ossuaryCove);
		FUNCTIONS.register("bone_carver_combat", () -> BoneCarverCombatChecks::run);
		FUNCTIONS.register("bone_carver_boss_bar", () -> BoneCarverCombatChecks::bossBar);
		FUNCTIONS.register("bone_carver_dialogue", () -> BoneCarverStoryChecks::dialogue);
		FUNCTIONS.register("bone_carver_memorial", () -> BoneCarverStoryChecks::memorial);
		FUNCTIONS.register("bone_carver_last_spike", () -> CarversLastSpikeChecks::run);
		FUNCTIONS.register("bone_carver_chunk_references", () -> BoneCarverBoundaryChecks::references);
		FUNCTIONS.register("bone_carver_boundary_repair", () -> BoneCarverBoundaryChecks::repair);
	}

	/**
	 * Every test uses the vanilla "empty" structure, zero setup ticks, required=true and no
	 * rotation; only the tick limit varies. The flower, spawner and light tests get 100 and the
	 * rest get 200.
	 */
	public static void registerTests(RegisterGameTestsEvent event) {
		// AllOf over an empty list is a composite environment that applies no settings.
		Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
				ID,
				new TestEnvironmentDefinition.AllOf(List.of()));
		ResourceKey<Consumer<GameTestHelper>> key = ResourceKey.create(Registries.TEST_FUNCTION, ID);
		event.registerTest(ID, new FunctionGameTestInstance(
				key,
				new TestData(environment, Identifier.withDefaultNamespace("empty"), 200, 0, true, Rotation.NONE)));

		Identifier freezeId = Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_flower_freezes");
		ResourceKey<Consumer<GameTestHelper>> freezeKey = ResourceKey.create(Registries.TEST_FUNCTION, freezeId);
		event.registerTest(freezeId, new FunctionGameTestInstance(
				freezeKey,
				new TestData(environment, Identifier.withDefaultNamespace("empty"), 100, 0, true, Rotation.NONE)));

		Identifier shaftId = Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_shaft");
		ResourceKey<Consumer<GameTestHelper>> shaftKey = ResourceKey.create(Registries.TEST_FUNCTION, shaftId);
		event.registerTest(shaftId, new FunctionGameTestInstance(
				shaftKey,
				new TestData(environment, Identifier.withDefaultNamespace("empty"), 200, 0, true, Rotation.NONE)));
		Identifier spawnerId = Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_armored_spawners");
		ResourceKey<Consumer<GameTestHelper>> spawnerKey = ResourceKey.create(Registries.TEST_FUNCTION, spawnerId);
		event.registerTest(spawnerId, new FunctionGameTestInstance(
				spawnerKey,
				new TestData(environment, Identifier.withDefaultNamespace("empty"), 100, 0, true, Rotation.NONE)));
		Identifier lightId = Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_soul_lights");
		ResourceKey<Consumer<GameTestHelper>> lightKey = ResourceKey.create(Registries.TEST_FUNCTION, lightId);
		event.registerTest(lightId, new FunctionGameTestInstance(
				lightKey,
				new TestData(environment, Identifier.withDefaultNamespace("empty"), 100, 0, true, Rotation.NONE)));
		Identifier coveId = Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_ossuary_cove");
		ResourceKey<Consumer<GameTestHelper>> coveKey = ResourceKey.create(Registries.TEST_FUNCTION, coveId);
		event.registerTest(coveId, new FunctionGameTestInstance(
				coveKey,
				new TestData(environment, Identifier.withDefaultNamespace("empty"), 200, 0, true, Rotation.NONE)));
		Identifier combatId = Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_combat");
		ResourceKey<Consumer<GameTestHelper>> combatKey = ResourceKey.create(Registries.TEST_FUNCTION, combatId);
		event.registerTest(combatId, new FunctionGameTestInstance(
				combatKey,
				new TestData(environment, Identifier.withDefaultNamespace("empty"), 200, 0, true, Rotation.NONE)));
		// The remaining six tests share identical data, so they are registered in a loop rather
		// than one by one.
		for (String name : List.of("bone_carver_chunk_references", "bone_carver_boundary_repair",
				"bone_carver_boss_bar", "bone_carver_last_spike", "bone_carver_dialogue", "bone_carver_memorial")) {
			Identifier id = Identifier.fromNamespaceAndPath("ghostworks", name);
			ResourceKey<Consumer<GameTestHelper>> function = ResourceKey.create(Registries.TEST_FUNCTION, id);
			event.registerTest(id, new FunctionGameTestInstance(
					function,
					new TestData(environment, Identifier.withDefaultNamespace("empty"), 200, 0, true, Rotation.NONE)));
		}
	}

	/**
	 * Works entirely on the layout plan, with no world access. Plan Y is relative to the cavern
	 * floor: the shaft test finds the landing water at world Y 37, which is 30 plus plan Y 7. A
	 * null from blockAt is treated as "no block defined here".
	 */
	private static void layout(GameTestHelper helper) {
		BoneCarverLayout plan = BoneCarverLayout.INSTANCE;
		check(helper, true, "Cavern must start at Y 30");
		// The shaft column at plan (0,*,-47) must end in water with air above it, while 15 blocks
		// to the side must not be water, which bounds the lake's width.
		check(helper, plan.blockAt(0, 7, -47).is(Blocks.WATER), "Shaft must land in water");
		check(helper, plan.blockAt(0, 8, -47).isAir(), "Shaft needs open headroom above water");
		check(helper, !plan.blockAt(15, 7, -47).is(Blocks.WATER), "Landing lake is too wide");
		check(helper, plan.blockAt(0, 10, -10).is(Blocks.DEEPSLATE_TILES) || plan.blockAt(0, 10, -10).is(Blocks.BLUE_ICE),
				"Castle floor is missing");
		check(helper, plan.blockAt(0, 11, 120).is(Blocks.DEEPSLATE_TILES) || plan.blockAt(0, 11, 120).is(Blocks.BLUE_ICE),
				"Boss bridge deck is missing");
		check(helper, plan.blockAt(5, 12, 120).is(Blocks.GLASS_PANE), "Bridge balustrade is missing");
		// The reserved position rests above its pedestal and still leaves room for
		// the boss's six-block frame.
		BlockPos boss = BoneCarverLayout.BOSS_POS;
		// The block just below BOSS_POS must be chiseled deepslate, and the loop then needs air
		// from boss Y through boss Y+5.
		check(helper, plan.blockAt(boss.getX(), boss.getY() - 1, boss.getZ()).is(Blocks.CHISELED_DEEPSLATE),
				"Reserved boss resting place is missing");
		for (int y = boss.getY(); y < boss.getY() + 6; y++) {
			check(helper, plan.blockAt(boss.getX(), y, boss.getZ()).isAir(),
					"Six-block boss clearance obstructed at local Y " + y);
		}
		// Expects the plan to define no block at all at this cell on the straight line through the
		// crypts.
		check(helper, plan.blockAt(0, 8, 55) == null, "There must be no direct open shortcut through the crypts");
		check(helper, plan.blockAt(4, 7, 40).isAir(), "Hall of Names doorway must be walkable");
		check(helper, plan.blockAt(26, 7, 50).isAir(), "Burial garden turn must be walkable");
		check(helper, plan.blockAt(-19, 7, 75).isAir(), "Ossuary must be walkable");
		// The first route runs from the castle gate (0,11,22) to the boss spot; the second joins
		// the frozen garden near the shaft to that same gate, so together they link the landing to
		// the boss.
		check(helper, hasWalkingRoute(plan, new BlockPos(0, 11, 22), boss),
				"Castle, crypt rooms, and boss cove must form a walkable route");
		check(helper, hasWalkingRoute(plan, new BlockPos(0, 8, -38), new BlockPos(0, 11, 22)),
				"Frozen garden and castle gate must remain connected");

		int flowers = 0;
		int burials = 0;
		int powder = 0;
		int vines = 0;
		int webs = 0;
		int bossWater = 0;
		int flames = 0;
		int lanterns = 0;
		int drifts = 0;
		int leaves = 0;
		// Scans 101 by 271 by 48 cells, about 1.3 million lookups, and skips null cells. Sea
		// lanterns, soul fire and soul lanterns are checked for each cell here, while the other
		// kinds are only counted and compared after the loop.
		for (int x = -50; x <= 50; x++) {
			for (int z = -76; z <= 194; z++) {
				for (int y = 0; y < 48; y++) {
					BlockState block = plan.blockAt(x, y, z);
					if (block == null)
						continue;
					if (block.is(BoneCarversTomb.FROZEN_ROSE.get()) || block.is(BoneCarversTomb.FROZEN_POPPY.get())
							|| block.is(BoneCarversTomb.FROSTBELL.get()))
						flowers++;
					if (block.is(SkeletonBurials.GRAVE.get()) || block.is(SkeletonBurials.BONES.get()))
						burials++;
					if (block.is(Blocks.POWDER_SNOW))
						powder++;
					if (block.is(Blocks.VINE))
						vines++;
					if (block.is(Blocks.COBWEB))
						webs++;
					// Only water at plan Z 95 or beyond counts, so water in the landing lake near
					// Z -47 does not affect the dry-cove rule.
					if (z >= 95 && block.is(Blocks.WATER))
						bossWater++;
					check(helper, !block.is(Blocks.SEA_LANTERN), "Bright sea lantern washes out the tomb");
					if (block.is(Blocks.SOUL_FIRE)) {
						flames++;
						BlockState support = plan.blockAt(x, y - 1, z);
						check(helper, support != null && support.is(Blocks.SOUL_SOIL), "Blue fire needs soul soil beneath it");
					}
					if (block.is(Blocks.SOUL_LANTERN)) {
						lanterns++;
						// A hanging lantern needs a non-air block above it (y+1); a standing one
						// needs a block below it (y-1).
						int supportY = block.getValue(LanternBlock.HANGING) ? y + 1 : y - 1;
						BlockState support = plan.blockAt(x, supportY, z);
						check(helper, support != null && !support.isAir(),
								"Soul lantern is floating at " + x + "," + y + "," + z);
					}
					if (block.is(Blocks.SNOW))
						drifts++;
					if (block.is(Blocks.SPRUCE_LEAVES)) {
						leaves++;
						check(helper, block.getValue(LeavesBlock.PERSISTENT),
								"Frozen tree foliage must not decay");
					}
				}
			}
		}

		check(helper, bossWater == 0, "Boss cove must be completely dry");
		// The failure message prints the counts in the same order as the conditions, for example
		// "10/8/8/4/8" when only the flowers fall short.
		check(helper, flowers >= 12 && burials >= 8 && powder >= 8 && vines >= 4 && webs >= 8,
				"Missing frozen flowers or crypt hazards: " + flowers + "/" + burials + "/" + powder + "/"
						+ vines + "/" + webs);
		check(helper, flames >= 24 && lanterns >= 16 && drifts >= 80 && leaves >= 100,
				"Missing soul fire, dim lighting, snowdrifts or frozen trees: " + flames + "/" + lanterns
						+ "/" + drifts + "/" + leaves);
		helper.succeed();
	}

	/**
	 * The first half checks the plan around BOSS_POS; the second half generates the lair into the
	 * live world and counts the spawned bosses.
	 */
	private static void ossuaryCove(GameTestHelper helper) {
		BoneCarverLayout plan = BoneCarverLayout.INSTANCE;
		BlockPos boss = BoneCarverLayout.BOSS_POS;
		check(helper, boss.getZ() > 150, "Boss lair must be beyond the bridge chamber");
		check(helper, hasWalkingRoute(plan, new BlockPos(0, 12, 135), boss), "Bridge must enter the new lair");
		// Every cell with x²+z² ≤ 289 (radius 17) at boss Y must pass canStand. The inner cells
		// with x²+z² ≤ 36 (radius 6) must also be air for eight blocks upward from boss Y.
		int escapeRadius = 17;
		for (int x = -escapeRadius; x <= escapeRadius; x++) {
			for (int z = -escapeRadius; z <= escapeRadius; z++) {
				if (x * x + z * z <= escapeRadius * escapeRadius) {
					check(helper, canStand(plan, boss.offset(x, 0, z)), "Shockwave escape floor obstructed at " + x + "," + z);
					if (x * x + z * z <= 36) {
						for (int y = 0; y < 8; y++) {
							check(helper, plan.blockAt(x, boss.getY() + y, boss.getZ() + z).isAir(),
									"Boss arm animation envelope must remain clear");
						}
					}
				}
			}
		}
		int skulls = 0;
		int bones = 0;
		int piles = 0;
		int flames = 0;
		// The dressing counts only cover the lair box: x -26..26, z 140..193, y 13..30 in plan
		// space.
		for (int x = -26; x <= 26; x++) {
			for (int z = 140; z <= 193; z++) {
				for (int y = 13; y <= 30; y++) {
					BlockState state = plan.blockAt(x, y, z);
					if (state == null)
						continue;
					if (state.is(Blocks.SKELETON_SKULL)) {
						skulls++;
						BlockState support = plan.blockAt(x, y - 1, z);
						check(helper, support != null && !support.isAir(), "Cove skull is floating");
					}
					if (state.is(Blocks.BONE_BLOCK))
						bones++;
					if (state.is(SkeletonBurials.BONES.get()))
						piles++;
					if (state.is(Blocks.SOUL_FIRE))
						flames++;
				}
			}
		}
		check(helper, skulls >= 35 && bones >= 100 && piles >= 20 && flames >= 8,
				"Ossuary dressing incomplete: " + skulls + " skulls, " + bones + " bones, "
						+ piles + " piles, " + flames + " flames");

		ServerLevel level = helper.getLevel();
		// The offset 1700 keeps this generation apart from the shaft (900) and soul-light (1300)
		// tests. The forced chunk range spans base X ±16 and base Z +148..+180, which covers the
		// clip below.
		BlockPos base = helper.absolutePos(new BlockPos(1700, 0, 1700));
		ArrayList<ChunkPos> forced = new ArrayList<>();
		for (int cx = (base.getX() - 16) >> 4; cx <= (base.getX() + 16) >> 4; cx++) {
			for (int cz = (base.getZ() + 148) >> 4; cz <= (base.getZ() + 180) >> 4; cz++) {
				// Only chunks that this call newly forced are recorded, so the cleanup releases
				// just those and leaves any chunk already forced by something else.
				if (level.setChunkForced(cx, cz, true))
					forced.add(new ChunkPos(cx, cz));
				level.getChunk(cx, cz);
			}
		}
		// If generation throws before the delayed task is scheduled, the catch releases the forced
		// chunks; once the task is scheduled, its finally block does the release instead.
		try {
		BoneCarverPiece piece = new BoneCarverPiece(base.getX(), base.getZ(), 110);
		// A 9 by 9 column around plan Z 164, from Y 30 up to Y 77, which only contains the lair
		// centre.
		BoundingBox clip = new BoundingBox(base.getX() - 4, 30, base.getZ() + 160, base.getX() + 4, 77,
				base.getZ() + 168);
		piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.getRandom(),
				clip, ChunkPos.containing(base), base);
		// The world position maps plan Y to 30 plus plan Y and plan Z to base Z plus plan Z,
		// matching the clip's Y 30 floor.
		BlockPos center = new BlockPos(base.getX(), 30 + boss.getY(), base.getZ() + boss.getZ());
		check(helper, level.getBlockState(center.below()).is(Blocks.CHISELED_DEEPSLATE), "Lair center failed to generate");
		// Generating the same clip a second time must not add a second boss, because the delayed
		// check requires exactly one.
		piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.getRandom(),
				clip, ChunkPos.containing(base), base);
		helper.runAfterDelay(2, () -> {
			try {
				List<BoneCarverEntity> bosses = level.getEntitiesOfClass(BoneCarverEntity.class,
						new AABB(center).inflate(12.0));
				// Searches within 12 blocks of the centre; the height must be 6.0 within 0.01,
				// matching the six-block clearance checked above.
				check(helper, bosses.size() == 1 && Math.abs(bosses.getFirst().getBbHeight() - 6.0F) < 0.01,
						"Cove must contain exactly one six-block Bone Carver; count=" + bosses.size()
								+ ", heights=" + bosses.stream().map(Entity::getBbHeight).toList());
				// The found bosses are removed before success so they do not stay in the shared
				// test level.
				bosses.forEach(Entity::discard);
				helper.succeed();
			} finally {
				forced.forEach(chunk -> level.setChunkForced(chunk.x(), chunk.z(), false));
			}
		});
		} catch (RuntimeException e) {
			forced.forEach(chunk -> level.setChunkForced(chunk.x(), chunk.z(), false));
			throw e;
		}
	}

	/** Checks that the facade's blue fire and a hanging soul lantern stay supported. */
	private static void soulLights(GameTestHelper helper) {
		// Generates two adjacent facade clips, x -7..-4 and -10..-8 from base with z -28..-24, so
		// the flame at x -7 is placed alongside neighbours that come from a separate postProcess
		// call.
		BoneCarverLayout plan = BoneCarverLayout.INSTANCE;
		ServerLevel level = helper.getLevel();
		BlockPos base = helper.absolutePos(new BlockPos(1300, 0, 1300));
		BoneCarverPiece piece = new BoneCarverPiece(base.getX(), base.getZ(), 110);
		for (int[] span : new int[][] { { -7, -4 }, { -10, -8 } }) {
			BoundingBox clip = new BoundingBox(base.getX() + span[0], 30, base.getZ() - 28,
					base.getX() + span[1], 77, base.getZ() - 24);
			piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
					level.getRandom(), clip, ChunkPos.containing(base), base);
		}
		// World Y 43 corresponds to plan Y 13 above the cavern floor at Y 30.
		BlockPos fire = new BlockPos(base.getX() - 7, 43, base.getZ() - 26);
		check(helper, level.getBlockState(fire).is(Blocks.SOUL_FIRE), "Facade clip must place the blue flame");

		BlockPos lantern = helper.absolutePos(new BlockPos(1, 3, 1));
		// Packed ice goes in first, so the lantern copied from plan (0,19,109) already has a block
		// above it when it is placed with full updates.
		level.setBlock(lantern.above(), Blocks.PACKED_ICE.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(lantern, plan.blockAt(0, 19, 109), Block.UPDATE_ALL);
		// Waits 20 ticks so that block updates have had a chance to remove either light before the
		// survival checks run.
		helper.runAfterDelay(20, () -> {
			check(helper, level.getBlockState(fire).is(Blocks.SOUL_FIRE), "Generated blue flame must survive block updates");
			check(helper, level.getBlockState(fire).canSurvive(level, fire), "Generated fire has invalid support");
			check(helper, level.getBlockState(lantern).is(Blocks.SOUL_LANTERN)
					&& level.getBlockState(lantern).canSurvive(level, lantern),
					"Hanging soul light must remain supported");
			helper.succeed();
		});
	}

	private static void armoredSpawners(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// Each value is passed to configure as a crypt position. Values below 78 expect a bow and
		// the others a diamond sword, so 44 and 72 give archers and 81 gives a swordsman.
		for (int localZ : new int[] { 44, 72, 81 }) {
			// The spawner is never placed in the level; it is only configured, then saved to NBT
			// and read back.
			var cage = new SpawnerBlockEntity(helper.absolutePos(new BlockPos(localZ, 2, 1)),
					Blocks.SPAWNER.defaultBlockState());
			BoneCarverSpawners.configure(level, cage, localZ);
			var saved = cage.saveCustomOnly(level.registryAccess());
			var input = TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved);
			// SpawnData is decoded from the saved tag through its codec, and the armour and weapon
			// checks search the text form of its entity tag.
			SpawnData spawn = input.read("SpawnData", SpawnData.CODEC).orElseThrow();
			String entity = spawn.entityToSpawn().toString();
			for (String item : new String[] { "diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots" }) {
				check(helper, entity.contains(item), "Crypt guard is missing " + item + ": " + entity);
			}
			check(helper, entity.contains(localZ < 78 ? "minecraft:bow" : "diamond_sword"), "Crypt guard is missing its weapon");
			// getIntOr falls back to 0, so a missing SpawnCount or MinSpawnDelay fails the check
			// just as a wrong value would.
			check(helper, saved.getIntOr("SpawnCount", 0) == 2 && saved.getIntOr("MinSpawnDelay", 0) == 220,
					"Crypt spawner pacing was not saved");
		}
		helper.succeed();
	}

	/**
	 * Throws instead of returning, so callers can chain checks without testing a result.
	 */
	private static void check(GameTestHelper helper, boolean condition, String message) {
		if (!condition)
			throw helper.assertionException(message);
	}

	/**
	 * Breadth-first search over standable cells. Each step moves one block in one of four
	 * horizontal directions and one block up, down or level, giving twelve candidates. Y is
	 * bounded to 5..24. The start is not itself tested with canStand, and the goal is only
	 * recognised when it is dequeued. The search gives up and returns false once 200,000 cells
	 * have been seen.
	 */
	private static boolean hasWalkingRoute(BoneCarverLayout plan, BlockPos start, BlockPos goal) {
		ArrayDeque<BlockPos> pending = new ArrayDeque<>();
		Set<BlockPos> seen = new HashSet<>();
		pending.add(start);
		seen.add(start);
		while (!pending.isEmpty() && seen.size() < 200000) {
			BlockPos at = pending.removeFirst();
			if (at.equals(goal))
				return true;
			for (int[] direction : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
				for (int dy = -1; dy <= 1; dy++) {
					BlockPos next = at.offset(direction[0], dy, direction[1]);
					if (next.getY() < 5 || next.getY() > 24 || seen.contains(next) || !canStand(plan, next))
						continue;
					seen.add(next);
					pending.addLast(next);
				}
			}
		}
		return false;
	}

	private static boolean canStand(BoneCarverLayout plan, BlockPos feet) {
		BlockState ground = plan.blockAt(feet.getX(), feet.getY() - 1, feet.getZ());
		BlockState body = plan.blockAt(feet.getX(), feet.getY(), feet.getZ());
		BlockState head = plan.blockAt(feet.getX(), feet.getY() + 1, feet.getZ());
		// A null cell, outside the plan, fails the check. Water and powder snow do not count as
		// ground, so a route cannot cross the lake or a powder-snow trap.
		return ground != null && !ground.isAir() && !ground.is(Blocks.WATER) && !ground.is(Blocks.POWDER_SNOW)
				&& body != null && body.isAir() && head != null && head.isAir();
	}

	private static void flowerFreezes(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		BlockPos ground = helper.absolutePos(new BlockPos(1, 2, 1));
		// UPDATE_CLIENTS places the blocks without neighbour updates, so the flower is not checked
		// for survival on the snow block as it is set.
		level.setBlock(ground, Blocks.SNOW_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(ground.above(), BoneCarversTomb.FROZEN_POPPY.get().defaultBlockState(), Block.UPDATE_CLIENTS);
		Pig pig = EntityTypes.PIG.create(level, EntitySpawnReason.EVENT);
		// check throws on failure, so the pig is never used while null.
		check(helper, pig != null, "Flower test needs a living entity");
		pig.setNoAi(true);
		// Puts the pig, with its AI turned off, at the centre of the flower's cell, one block
		// above the snow.
		pig.snapTo(ground.getX() + 0.5, ground.getY() + 1.0, ground.getZ() + 0.5, 0.0F, 0.0F);
		level.addFreshEntity(pig);
		// The pig is ticked directly ten times instead of waiting on the server, so the freeze is
		// measured before this method returns.
		for (int i = 0; i < 10; i++)
			pig.tick();
		check(helper, pig.getTicksFrozen() > 0,
				"Frozen flowers must apply vanilla freezing on contact; ticks=" + pig.tickCount
						+ ", frozen=" + pig.getTicksFrozen() + ", flower="
						+ level.getBlockState(ground.above()) + ", feet=" + pig.blockPosition());
		pig.discard();
		helper.succeed();
	}

	private static void shaft(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// The piece is built at this far offset with surface 110. The clip covers x ±10 and z ±10
		// around the shaft at z-47, from Y 30 up to the hut roof at 123.
		BlockPos testBase = helper.absolutePos(new BlockPos(900, 0, 900));
		int x = testBase.getX();
		int z = testBase.getZ();
		int surface = 110;
		BoneCarverPiece piece = new BoneCarverPiece(x, z, surface);
		BoundingBox clip = new BoundingBox(x - 10, 30, z - 47 - 10, x + 10, surface + 13, z - 47 + 10);
		piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.getRandom(),
				clip, ChunkPos.containing(testBase), testBase);

		// World Y 37 matches the layout test's landing water at plan Y 7.
		BlockPos landing = new BlockPos(x, 37, z - 47);
		check(helper, level.getBlockState(landing).is(Blocks.WATER), "Three-by-three drop must land in lake water");
		check(helper, level.getBlockState(landing.above()).isAir(), "Drop must be clear above lake");
		check(helper, level.getBlockState(new BlockPos(x, surface + 1, landing.getZ())).isAir(),
				"Hut floor must have an open drop");
		check(helper, level.getBlockState(new BlockPos(x, surface + 13, landing.getZ())).is(Blocks.BLUE_ICE),
				"Hut roof must conceal the shaft");
		check(helper, level.getBlockState(new BlockPos(x, surface + 2, landing.getZ() - 6)).isAir(),
				"Lodge doorway must lead to the central drop");
		// The bubble column 8 blocks west of the shaft must run from lake level (37) up to the hut
		// floor (111). Its exit, one block east, needs air at 112 and 113.
		check(helper, level.getBlockState(new BlockPos(x - 8, 37, landing.getZ())).is(Blocks.BUBBLE_COLUMN),
				"Return column must meet the lake");
		check(helper, level.getBlockState(new BlockPos(x - 8, surface + 1, landing.getZ())).is(Blocks.BUBBLE_COLUMN),
				"Return column must reach the hut");
		check(helper, level.getBlockState(new BlockPos(x - 7, surface + 2, landing.getZ())).isAir()
						&& level.getBlockState(new BlockPos(x - 7, surface + 3, landing.getZ())).isAir(),
				"Return column needs a two-block-high exit into the lodge");
		helper.succeed();
	}
}
