/*
 * Game-test checks for how deep dungeons are buried, what their chests contain, and whether real
 * noise terrain offers a site. `burial` takes the room roof columns of each kind, asks
 * DungeonBurial.originY for a vertical origin on several terrains, and then surveys an entrance
 * relative to that origin. `loot` rolls ten chest tables over fixed seeds and counts gear and
 * supplies. `noise` builds a plains overworld generator and checks the shared height survey
 * against vanilla heightmaps, off the server thread. It then walks a 5×5 grid of candidate sites
 * until one is covered and has a fitting entrance.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.worldgen.DungeonBurial;
import com.telrenor.ghostworks.worldgen.DungeonEntrance;
import com.telrenor.ghostworks.worldgen.DungeonTerrainSurvey;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

final class DungeonExplorationChecks {
	private static void check(GameTestHelper helper, boolean condition, String message) {
		if (!condition) throw helper.assertionException(message);
	}

	static void burial(GameTestHelper helper) {
		for (DungeonEntrance.Kind kind : DungeonEntrance.Kind.values()) {
			List<DungeonBurial.Roof> roof = DungeonBurial.roof(kind);
			check(helper, !roof.isEmpty(), "Each dungeon must survey its rooms");
			System.out.println("Dungeon roof " + kind + ": " + roof.size() + " columns, highest "
				+ roof.stream().mapToInt(DungeonBurial.Roof::y).max().orElseThrow());
			// Picks the highest roof column away from the centre band and off every eighth x, so
			// that variant 4 can drop the ground to 67 over that one column.
			DungeonBurial.Roof highest = roof.stream()
				.filter(column -> Math.abs(column.x()) > 25 && Math.floorMod(column.x(), 8) != 0)
				.max(Comparator.comparingInt(DungeonBurial.Roof::y))
				.orElseThrow();

			IntBinaryOperator[] terrains = {
				(x, z) -> 76,
				(x, z) -> 76 + Math.floorDiv(x, 8),
				(x, z) -> 76 + Math.floorDiv(z, 9),
				(x, z) -> 76 + (int) Math.round(4.0 * Math.sin(x * 0.17) + 3.0 * Math.cos(z * 0.09)),
				(x, z) -> x == highest.x() && z == highest.z() ? 67 : 76,
				(x, z) -> 64
			};
			for (int variant = 0; variant < terrains.length; variant++) {
				IntBinaryOperator terrain = terrains[variant];
				// originY returns Integer.MIN_VALUE to reject a site. It is given the ground 4
				// blocks in front of oldFront, −64 and the full terrain function.
				int origin = DungeonBurial.originY(kind, terrain.applyAsInt(0, kind.oldFront - 4),
					-64, terrain);
				check(helper, origin != Integer.MIN_VALUE, "Ordinary terrain must remain eligible: " + kind + "/" + variant);
				for (DungeonBurial.Roof column : roof) {
					// The ground must reach at least 3 blocks above the absolute roof height
					// origin + y; for example origin 40 with roof y 30 needs terrain of at least
					// 73, which the flat 76 satisfies.
					check(helper, origin + column.y() + 3 <= terrain.applyAsInt(column.x(), column.z()),
						"Every underground column must retain natural cover: " + kind + "/" + variant + " " + column);
				}
				// Terrain is shifted into origin-relative heights by subtracting origin, as survey
				// expects. DEEP gets water at absolute 88, and the third argument is 63 − origin.
				DungeonEntrance entrance = DungeonEntrance.survey(kind,
					(x, z) -> terrain.applyAsInt(x, z) - origin,
					(x, z) -> kind == DungeonEntrance.Kind.DEEP ? 88 - origin : Integer.MIN_VALUE,
					63 - origin);
				check(helper, entrance.fits(), "Burial must still connect to a usable entrance: " + kind + "/" + variant);
				for (int z = entrance.approachStart(); z < kind.end; z++) {
					check(helper, Math.abs(entrance.floor(z) - entrance.floor(z + 1)) <= 1,
						"Buried entrance must have continuous steps: " + kind + "/" + variant + " z=" + z);
				}
			}
			// Ground everywhere at −64 leaves no room for cover, so originY must reject the site.
			int impossible = DungeonBurial.originY(kind, 76, -64, (x, z) -> -64);
			check(helper, impossible == Integer.MIN_VALUE,
				"Reject impossible burial rather than crossing bedrock or leaving an exposed roof");
		}
		helper.succeed();
	}

	static void loot(GameTestHelper helper) {
		LootParams params = new LootParams.Builder(helper.getLevel())
			.withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(helper.absolutePos(BlockPos.ZERO)))
			.create(LootContextParamSets.CHEST);
		// Iron weapons, tools and armour plus a bow and a shield count as gear. Each roll counts
		// the total gear items, and every roll must also include one of the listed supplies.
		Set<Item> armorSets = Set.of(Items.IRON_SWORD, Items.IRON_AXE, Items.IRON_PICKAXE,
			Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS,
			Items.BOW, Items.SHIELD);
		for (String table : List.of("gravebound_cache", "ruined_dunes_cache", "forsaken_deep_cache",
				"hollowback_roots", "hollowback_fungal", "hollowback_waters", "hollowback_quarry",
				"hollowback_crystal", "hollowback_hearth", "hollowback_supplies")) {
			LootTable lootTable = helper.getLevel().getServer().reloadableRegistries()
				.getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Hollowback.id("chests/" + table)));
			int withEquipment = 0;
			int enchanted = 0;
			// Seeds 1 to 128 make the rolls repeatable. A table passes with gear in at least 50
			// rolls and at least one enchanted stack overall, and Hollowback tables must stay
			// under 115.
			for (long seed = 1; seed <= 128; seed++) {
				var loot = lootTable.getRandomItems(params, seed);
				int items = 0;
				for (ItemStack stack : loot) {
					if (!armorSets.contains(stack.getItem())) continue;
					items += stack.getCount();
					check(helper, stack.getDamageValue() == 0, "Exploration equipment must be usable at full durability");
					if (stack.isEnchanted()) enchanted++;
				}
				// Tables ending in _cache must give exactly one gear item on every seed, counting
				// stack sizes.
				if (table.endsWith("_cache")) check(helper, items == 1, "Regional caches must guarantee one gear item: " + table);
				if (items > 0) withEquipment++;
				check(helper, loot.stream().anyMatch(stack -> stack.is(Items.IRON_INGOT) || stack.is(Items.BREAD)
					|| stack.is(Items.TORCH) || stack.is(Items.ARROW) || stack.is(Items.GOLDEN_APPLE)),
					"Every cache must add useful supplies");
			}
			check(helper, withEquipment >= 50 && enchanted > 0,
				"Gear and enchanted upgrades must appear in every exploration table: " + table);
			if (table.startsWith("hollowback")) {
				check(helper, withEquipment < 115, "Hollowback's many caches should retain varied gear chances");
			}
		}
		helper.succeed();
	}

	/**
	 * Samples noise-generated terrain on a separate thread and waits at most 30 seconds
	 * for it to find a covered dungeon site with a usable entrance.
	 */
	static void noise(GameTestHelper helper) {
		// Builds its own generator with a fixed plains biome and a fixed seed, so the heights do
		// not depend on the test world.
		RegistryAccess registries = helper.getLevel().registryAccess();
		var settings = registries.lookupOrThrow(Registries.NOISE_SETTINGS).getOrThrow(NoiseGeneratorSettings.OVERWORLD);
		NoiseBasedChunkGenerator generator = new NoiseBasedChunkGenerator(
			new FixedBiomeSource(registries.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS)),
			settings);
		RandomState randomState = RandomState.create(registries, NoiseGeneratorSettings.OVERWORLD, 20260914L);
		// Runs on the common pool. An AssertionError thrown inside reaches the caller as an
		// ExecutionException from get.
		CompletableFuture<Integer> result = CompletableFuture.supplyAsync(() -> {
			int viable = 0;
			int naturalCover = 0;
			DungeonTerrainSurvey.Heights cells = DungeonTerrainSurvey.survey(generator, randomState, helper.getLevel());
			IntBinaryOperator ground = cells.ground();
			for (int x : new int[] {-8, -1, 0, 3, 4, 7}) {
				for (int z : new int[] {-1, 0, 4}) {
					// Ground must equal OCEAN_FLOOR_WG at 18 points. Water is expected at the
					// WORLD_SURFACE_WG top only when that top is above the ground and holds water,
					// and is Integer.MIN_VALUE otherwise.
					int vanillaGround = generator.getFirstOccupiedHeight(x, z,
						Heightmap.Types.OCEAN_FLOOR_WG, helper.getLevel(), randomState);
					if (ground.applyAsInt(x, z) != vanillaGround) {
						throw new AssertionError("Shared noise cells must match vanilla heights: " + x + "," + z);
					}
					int vanillaTop = generator.getFirstOccupiedHeight(x, z,
						Heightmap.Types.WORLD_SURFACE_WG, helper.getLevel(), randomState);
					int expectedWater = vanillaTop > vanillaGround
						&& generator.getBaseColumn(x, z, helper.getLevel(), randomState)
							.getBlock(vanillaTop)
							.getFluidState()
							.is(FluidTags.WATER) ? vanillaTop : Integer.MIN_VALUE;
					if (cells.water().applyAsInt(x, z) != expectedWater) {
						throw new AssertionError("Shared noise cells must match vanilla water heights");
					}
				}
			}
			long surveyStarted = System.nanoTime();
			int samples = 0;
			// The samples form a 5×5 grid 640 blocks apart from −1280 to 1280; for example index 7
			// gives x = 0, z = −640. The loop stops at the first site that fits.
			for (int sampleIndex = 0; sampleIndex < 25; sampleIndex++) {
				long started = System.nanoTime();
				int x = (sampleIndex % 5 - 2) * 640;
				int z = (sampleIndex / 5 - 2) * 640;
				samples++;
				// Shifts the ground so that the candidate point becomes (0, 0), and passes the
				// ground at (0, −74) as originY's second argument.
				IntBinaryOperator sampleGround = (dx, dz) -> ground.applyAsInt(x + dx, z + dz);
				int origin = DungeonBurial.originY(DungeonEntrance.Kind.GRAVEBOUND,
					sampleGround.applyAsInt(0, -74),
					-64, sampleGround);
				System.out.println("Dungeon burial candidate x=" + x + " z=" + z
					+ " origin=" + origin + "; " + ((System.nanoTime() - started) / 1_000_000) + " ms");
				if (origin != Integer.MIN_VALUE) {
					naturalCover++;
					DungeonEntrance entrance = DungeonEntrance.forTerrain(DungeonEntrance.Kind.GRAVEBOUND,
						new BlockPos(x, origin, z), generator, randomState, helper.getLevel());
					if (entrance.fits()) {
						viable++;
						break;
					}
				}
			}
			System.out.println("Dungeon burial noise survey: " + naturalCover + " covered sites, "
				+ viable + " usable entrances; " + ((System.nanoTime() - surveyStarted) / 1_000_000) + " ms for " + samples + " candidates");
			return viable;
		});
		// Waits at most 30 seconds. A timeout, interruption or failure inside the task cancels the
		// future and is rethrown as an IllegalStateException.
		try {
			check(helper, result.get(30, TimeUnit.SECONDS) > 0,
				"The fixed terrain sample must contain a naturally covered dungeon with a usable entrance");
		} catch (Exception exception) {
			result.cancel(true);
			throw new IllegalStateException("Noise-only survey failed or attempted to wait for the server", exception);
		}
		helper.succeed();
	}

}
