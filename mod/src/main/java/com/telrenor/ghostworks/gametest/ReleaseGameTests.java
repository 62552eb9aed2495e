/*
 * Implements and registers the mod's release game tests. A static block fills TEST_FUNCTIONS with
 * one function per test name, and registerTests later binds each function key to a
 * FunctionGameTestInstance with an environment, a shared structure and a tick limit. Each verify
 * method builds its scene through GameTestHelper and drives the mod's blocks, entities, items and
 * saved data through their public methods, often calling event handlers directly with hand-built
 * events. On the first broken expectation it throws helper.assertionException with a
 * test.ghostworks key or a plain message. Tests without scheduled steps call succeed at the end;
 * the rest check later through runAfterDelay, runAtTickTime, onEachTick or succeedWhen, so their
 * tick limit must exceed the last scheduled check. Tests that force chunks record which ones they
 * forced so they can release exactly those.
 */
package com.telrenor.ghostworks.gametest;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksMobCategories;
import com.telrenor.ghostworks.block.CursedFurnaceBlock;
import com.telrenor.ghostworks.block.CursedTrapExtenderBlock;
import com.telrenor.ghostworks.block.FaeInventoryRelayBlock;
import com.telrenor.ghostworks.block.HorizontalFacingEntityBlock;
import com.telrenor.ghostworks.block.PetrifiedScarecrowBlock;
import com.telrenor.ghostworks.blockentity.CursedDiamondPressBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedFurnaceBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedPedestalBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedTrapBlockEntity;
import com.telrenor.ghostworks.blockentity.FaeCoreBlockEntity;
import com.telrenor.ghostworks.blockentity.FaeInventoryRelayBlockEntity;
import com.telrenor.ghostworks.blockentity.SoakBasinBlockEntity;
import com.telrenor.ghostworks.enchantment.GhostworksEnchantments;
import com.telrenor.ghostworks.entity.CursedCrowEntity;
import com.telrenor.ghostworks.entity.DemonSlayerBossEntity;
import com.telrenor.ghostworks.entity.EchoFawnEntity;
import com.telrenor.ghostworks.entity.FlySwarmEntity;
import com.telrenor.ghostworks.entity.GeckoEntity;
import com.telrenor.ghostworks.entity.GildedGirthlingEntity;
import com.telrenor.ghostworks.entity.GirthlingState;
import com.telrenor.ghostworks.entity.GobblingEntity;
import com.telrenor.ghostworks.entity.GuardVillagerEntity;
import com.telrenor.ghostworks.entity.MoonEaterEntity;
import com.telrenor.ghostworks.entity.NetherBrokerEntity;
import com.telrenor.ghostworks.entity.QuestWardenEntity;
import com.telrenor.ghostworks.entity.TwinWardenEntity;
import com.telrenor.ghostworks.item.BoundFaeItem;
import com.telrenor.ghostworks.item.BoundFaeKind;
import com.telrenor.ghostworks.item.CursedCrowItem;
import com.telrenor.ghostworks.item.HunterChalkItem;
import com.telrenor.ghostworks.item.ResonanceCardItem;
import com.telrenor.ghostworks.item.SoulStickItem;
import com.telrenor.ghostworks.item.SoulWandItem;
import com.telrenor.ghostworks.menu.CursedDiamondPressMenu;
import com.telrenor.ghostworks.menu.CursedProcessorMenu;
import com.telrenor.ghostworks.menu.FaeCoreMenu;
import com.telrenor.ghostworks.menu.SoakBasinMenu;
import com.telrenor.ghostworks.menu.SoulLanternMenu;
import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.ChalkSymbol;
import com.telrenor.ghostworks.waypoint.HunterWaypoint;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;
import com.telrenor.ghostworks.waypoint.SupernaturalWaypointManager;
import com.telrenor.ghostworks.world.CorgiHollowData;
import com.telrenor.ghostworks.world.FreshLandmarkPlacement;
import com.telrenor.ghostworks.world.MonsterBaitData;
import com.telrenor.ghostworks.world.MoonEaterKeepData;
import com.telrenor.ghostworks.world.RuinedCastleData;
import com.telrenor.ghostworks.world.RuinedPortalBrokerData;
import com.telrenor.ghostworks.world.SoulLanternData;
import com.telrenor.ghostworks.world.TreeLibraryData;
import com.telrenor.ghostworks.world.VillageReputation;
import com.telrenor.ghostworks.worldgen.GhostworksBiomes;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.Foods;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Server game tests for the mod's release contracts. Each check throws an assertion exception
 * whose message key names the failed contract, and a test reports success only when every check
 * before helper.succeed() has passed.
 *
 * Server-side game tests for the release build. Each check throws an assertion exception whose key
 * names the failing behaviour, so a failure report points straight at the rule that broke.
 */
public final class ReleaseGameTests {
    /**
     * Deferred register for the TEST_FUNCTION registry in the ghostworks namespace. Each entry's
     * name becomes the path of its registry id, so it must equal the name given to functionKey for
     * the matching test. Otherwise the instance built in register points at a function that was
     * never registered.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS = DeferredRegister.create(
            Registries.TEST_FUNCTION,
            "ghostworks");

    /**
     * Each key resolves to ghostworks:<name> in Registries.TEST_FUNCTION through functionKey, the
     * same id the static block registers under, and that shared id ties a scheduled test to its
     * verify method. The two divinity shield tests have no constant here; registerTests builds
     * their keys inline with the same helper.
     */
    private static final ResourceKey<Consumer<GameTestHelper>> SANDAI_PROGRESSION = functionKey("sandai_progression");
    private static final ResourceKey<Consumer<GameTestHelper>> SANDAI_DATA_LIMITS = functionKey("sandai_data_limits");
    private static final ResourceKey<Consumer<GameTestHelper>> SOUL_LANTERN_NETWORK = functionKey("soul_lantern_network");
    private static final ResourceKey<Consumer<GameTestHelper>> CASTLE_BOSS_DEFEAT = functionKey("castle_boss_defeat");
    private static final ResourceKey<Consumer<GameTestHelper>> CASTLE_ENTITY_ATTRIBUTES = functionKey("castle_entity_attributes");
    private static final ResourceKey<Consumer<GameTestHelper>> GLOAM_BUTCHER_HOUNDS = functionKey("gloam_butcher_hounds");
    private static final ResourceKey<Consumer<GameTestHelper>> GOBBLING_ITEM_CLEANUP = functionKey("gobbling_item_cleanup");
    private static final ResourceKey<Consumer<GameTestHelper>> GOBBLING_IRON_ORE = functionKey("gobbling_iron_ore");
    private static final ResourceKey<Consumer<GameTestHelper>> GOBBLING_SINGLE_ITEM_CHEW = functionKey("gobbling_single_item_chew");
    private static final ResourceKey<Consumer<GameTestHelper>> GOBBLING_SPECIAL_OUTPUTS = functionKey("gobbling_special_outputs");
    private static final ResourceKey<Consumer<GameTestHelper>> WRECKFIN_BOAT_BREAKING = functionKey("wreckfin_boat_breaking");
    private static final ResourceKey<Consumer<GameTestHelper>> ECHO_FAWN_VANISHING = functionKey("echo_fawn_vanishing");
    private static final ResourceKey<Consumer<GameTestHelper>> CUSTOM_SHIELD_BLOCKING = functionKey("custom_shield_blocking");
    private static final ResourceKey<Consumer<GameTestHelper>> MOON_EATER_ARMOR_BREAK = functionKey("moon_eater_armor_break");
    private static final ResourceKey<Consumer<GameTestHelper>> MOON_EATER_ARENA_BOUNDARY = functionKey("moon_eater_arena_boundary");
    private static final ResourceKey<Consumer<GameTestHelper>> LANDMARK_PLACEMENT_PATHS = functionKey("landmark_placement_paths");
    private static final ResourceKey<Consumer<GameTestHelper>> SWARMBLOSSOM_TRAP = functionKey("swarmblossom_trap");
    private static final ResourceKey<Consumer<GameTestHelper>> BONE_TRAPS_HAVE_NO_ITEMS = functionKey("bone_traps_have_no_items");
    private static final ResourceKey<Consumer<GameTestHelper>> SCARECROW_OUTCOME_BANDS = functionKey("scarecrow_outcome_bands");
    private static final ResourceKey<Consumer<GameTestHelper>> SCARECROW_FACING_SHAPES = functionKey("scarecrow_facing_shapes");
    private static final ResourceKey<Consumer<GameTestHelper>> CURSED_CROW_LIVES = functionKey("cursed_crow_lives");
    private static final ResourceKey<Consumer<GameTestHelper>> CURSED_CROW_GUARDIAN = functionKey("cursed_crow_guardian");
    private static final ResourceKey<Consumer<GameTestHelper>> GRAVEWATCH_EQUIPMENT = functionKey("gravewatch_equipment");
    private static final ResourceKey<Consumer<GameTestHelper>> GRAVEWATCH_FORMATION = functionKey("gravewatch_formation");
    private static final ResourceKey<Consumer<GameTestHelper>> VILLAGE_REPUTATION = functionKey("village_reputation");
    private static final ResourceKey<Consumer<GameTestHelper>> SOAK_BASIN = functionKey("soak_basin");
    private static final ResourceKey<Consumer<GameTestHelper>> CURSED_DIAMOND_PRESS = functionKey("cursed_diamond_press");
    private static final ResourceKey<Consumer<GameTestHelper>> CURSED_FURNACE = functionKey("cursed_furnace");
    private static final ResourceKey<Consumer<GameTestHelper>> CURSED_TRAP = functionKey("cursed_trap");
    private static final ResourceKey<Consumer<GameTestHelper>> MONSTER_BAIT = functionKey("monster_bait");
    private static final ResourceKey<Consumer<GameTestHelper>> HUNTERS_CHALK = functionKey("hunters_chalk");
    private static final ResourceKey<Consumer<GameTestHelper>> SUPERNATURAL_WAYPOINTS = functionKey("supernatural_waypoints");
    private static final ResourceKey<Consumer<GameTestHelper>> GIRTHLING_SHOVEL_TRAGEDY = functionKey("girthling_shovel_tragedy");
    private static final ResourceKey<Consumer<GameTestHelper>> GIRTHLING_HIDDEN_RESCUE = functionKey("girthling_hidden_rescue");
    private static final ResourceKey<Consumer<GameTestHelper>> GHOSTWORKS_MOB_POOLS = functionKey("ghostworks_mob_pools");
    private static final ResourceKey<Consumer<GameTestHelper>> QUEST_WARDEN_CONTRACT = functionKey("quest_warden_contract");
    private static final ResourceKey<Consumer<GameTestHelper>> QUEST_WARDEN_DEFENSE = functionKey("quest_warden_defense");
    private static final ResourceKey<Consumer<GameTestHelper>> NETHER_BROKER_CONTRACT = functionKey("nether_broker_contract");
    private static final ResourceKey<Consumer<GameTestHelper>> RUINED_PORTAL_BROKERS = functionKey("ruined_portal_brokers");
    private static final ResourceKey<Consumer<GameTestHelper>> FAE_STORAGE_NETWORK = functionKey("fae_storage_network");
    private static final ResourceKey<Consumer<GameTestHelper>> MACHINE_ITEM_CAPABILITIES = functionKey("machine_item_capabilities");
    private static final ResourceKey<Consumer<GameTestHelper>> TWIN_WARDENS_NONLETHAL = functionKey("twin_wardens_nonlethal");
    private static final ResourceKey<Consumer<GameTestHelper>> ATLAS_GREETING = functionKey("atlas_greeting");
    private static final ResourceKey<Consumer<GameTestHelper>> ATLAS_MEADOW_PLAY = functionKey("atlas_meadow_play");
    private static final ResourceKey<Consumer<GameTestHelper>> PALE_SPIRAL_ITEM = functionKey("pale_spiral_item");
    private static final ResourceKey<Consumer<GameTestHelper>> CHORUS_GARDEN_BIOME = functionKey("chorus_garden_biome");
    private static final ResourceKey<Consumer<GameTestHelper>> FAE_EXCHANGE_ENCHANTMENT = functionKey("fae_exchange_enchantment");
    private static final ResourceKey<Consumer<GameTestHelper>> WORLDSTITCH_ENCHANTMENT = functionKey("worldstitch_enchantment");
    private static final ResourceKey<Consumer<GameTestHelper>> EARTHSPLITTER_ENCHANTMENT = functionKey("earthsplitter_enchantment");
    private static final ResourceKey<Consumer<GameTestHelper>> CRESCENT_REND_ENCHANTMENT = functionKey("crescent_rend_enchantment");
    private static final ResourceKey<Consumer<GameTestHelper>> THORNED_CORONATION_ENCHANTMENT = functionKey("thorned_coronation_enchantment");

    static {
        // Runs once, when the class is initialised, and only queues entries. Each supplier hands
        // back a method reference, so a verify method runs only when the framework invokes the
        // registered function with a fresh GameTestHelper.
        TEST_FUNCTIONS.register("sandai_progression", () -> ReleaseGameTests::verifySandaiProgression);
        TEST_FUNCTIONS.register("sandai_data_limits", () -> ReleaseGameTests::verifySandaiDataLimits);
        TEST_FUNCTIONS.register("soul_lantern_network", () -> ReleaseGameTests::verifySoulLanternNetwork);
        TEST_FUNCTIONS.register("castle_boss_defeat", () -> ReleaseGameTests::verifyCastleBossDefeat);
        TEST_FUNCTIONS.register("castle_entity_attributes", () -> ReleaseGameTests::verifyCastleEntityAttributes);
        TEST_FUNCTIONS.register("gloam_butcher_hounds", () -> ReleaseGameTests::verifyGloamButcherHounds);
        TEST_FUNCTIONS.register("gobbling_item_cleanup", () -> ReleaseGameTests::verifyGobblingItemCleanup);
        TEST_FUNCTIONS.register("gobbling_iron_ore", () -> ReleaseGameTests::verifyGobblingIronOre);
        TEST_FUNCTIONS.register("gobbling_single_item_chew", () -> ReleaseGameTests::verifyGobblingSingleItemChew);
        TEST_FUNCTIONS.register("gobbling_special_outputs", () -> ReleaseGameTests::verifyGobblingSpecialOutputs);
        TEST_FUNCTIONS.register("wreckfin_boat_breaking", () -> ReleaseGameTests::verifyWreckfinBoatBreaking);
        TEST_FUNCTIONS.register("echo_fawn_vanishing", () -> ReleaseGameTests::verifyEchoFawnVanishing);
        TEST_FUNCTIONS.register("custom_shield_blocking", () -> ReleaseGameTests::verifyCustomShieldBlocking);
        // These two entries point at DivinityShieldChecks rather than at methods of this class.
        // They follow the same naming rule, so their ids match the keys built at registration.
        TEST_FUNCTIONS.register("divinity_shield_balance", () -> DivinityShieldChecks::balance);
        TEST_FUNCTIONS.register("divinity_shield_wake", () -> DivinityShieldChecks::wake);
        TEST_FUNCTIONS.register("moon_eater_armor_break", () -> ReleaseGameTests::verifyMoonEaterArmorBreak);
        TEST_FUNCTIONS.register("moon_eater_arena_boundary", () -> ReleaseGameTests::verifyMoonEaterArenaBoundary);
        TEST_FUNCTIONS.register("landmark_placement_paths", () -> ReleaseGameTests::verifyLandmarkPlacementPaths);
        TEST_FUNCTIONS.register("swarmblossom_trap", () -> ReleaseGameTests::verifySwarmblossomTrap);
        TEST_FUNCTIONS.register("bone_traps_have_no_items", () -> ReleaseGameTests::verifyBoneTrapsHaveNoItems);
        TEST_FUNCTIONS.register("scarecrow_outcome_bands", () -> ReleaseGameTests::verifyScarecrowOutcomeBands);
        TEST_FUNCTIONS.register("scarecrow_facing_shapes", () -> ReleaseGameTests::verifyScarecrowFacingShapes);
        TEST_FUNCTIONS.register("cursed_crow_lives", () -> ReleaseGameTests::verifyCursedCrowLives);
        TEST_FUNCTIONS.register("cursed_crow_guardian", () -> ReleaseGameTests::verifyCursedCrowGuardian);
        TEST_FUNCTIONS.register("gravewatch_equipment", () -> ReleaseGameTests::verifyGravewatchEquipment);
        TEST_FUNCTIONS.register("gravewatch_formation", () -> ReleaseGameTests::verifyGravewatchFormation);
        TEST_FUNCTIONS.register("village_reputation", () -> ReleaseGameTests::verifyVillageReputation);
        TEST_FUNCTIONS.register("soak_basin", () -> ReleaseGameTests::verifySoakBasin);
        TEST_FUNCTIONS.register("cursed_diamond_press", () -> ReleaseGameTests::verifyCursedDiamondPress);
        TEST_FUNCTIONS.register("cursed_furnace", () -> ReleaseGameTests::verifyCursedFurnace);
        TEST_FUNCTIONS.register("cursed_trap", () -> ReleaseGameTests::verifyCursedTrap);
        TEST_FUNCTIONS.register("monster_bait", () -> ReleaseGameTests::verifyMonsterBait);
        TEST_FUNCTIONS.register("hunters_chalk", () -> ReleaseGameTests::verifyHuntersChalk);
        TEST_FUNCTIONS.register("supernatural_waypoints", () -> ReleaseGameTests::verifySupernaturalWaypoints);
        TEST_FUNCTIONS.register("girthling_shovel_tragedy", () -> ReleaseGameTests::verifyGirthlingShovelTragedy);
        TEST_FUNCTIONS.register("girthling_hidden_rescue", () -> ReleaseGameTests::verifyGirthlingHiddenRescue);
        TEST_FUNCTIONS.register("ghostworks_mob_pools", () -> ReleaseGameTests::verifyGhostworksMobPools);
        TEST_FUNCTIONS.register("quest_warden_contract", () -> ReleaseGameTests::verifyQuestWardenContract);
        TEST_FUNCTIONS.register("quest_warden_defense", () -> ReleaseGameTests::verifyQuestWardenDefense);
        TEST_FUNCTIONS.register("nether_broker_contract", () -> ReleaseGameTests::verifyNetherBrokerContract);
        TEST_FUNCTIONS.register("ruined_portal_brokers", () -> ReleaseGameTests::verifyRuinedPortalBrokers);
        TEST_FUNCTIONS.register("fae_storage_network", () -> ReleaseGameTests::verifyFaeStorageNetwork);
        TEST_FUNCTIONS.register("machine_item_capabilities", () -> ReleaseGameTests::verifyMachineItemCapabilities);
        TEST_FUNCTIONS.register("twin_wardens_nonlethal", () -> ReleaseGameTests::verifyTwinWardensNonlethal);
        TEST_FUNCTIONS.register("atlas_greeting", () -> ReleaseGameTests::verifyAtlasGreeting);
        TEST_FUNCTIONS.register("atlas_meadow_play", () -> ReleaseGameTests::verifyAtlasMeadowPlay);
        TEST_FUNCTIONS.register("pale_spiral_item", () -> ReleaseGameTests::verifyPaleSpiralItem);
        TEST_FUNCTIONS.register("chorus_garden_biome", () -> ReleaseGameTests::verifyChorusGardenBiome);
        TEST_FUNCTIONS.register("fae_exchange_enchantment", () -> ReleaseGameTests::verifyFaeExchangeEnchantment);
        TEST_FUNCTIONS.register("worldstitch_enchantment", () -> ReleaseGameTests::verifyWorldstitchEnchantment);
        TEST_FUNCTIONS.register("earthsplitter_enchantment", () -> ReleaseGameTests::verifyEarthsplitterEnchantment);
        TEST_FUNCTIONS.register("crescent_rend_enchantment", () -> ReleaseGameTests::verifyCrescentRendEnchantment);
        TEST_FUNCTIONS.register("thorned_coronation_enchantment",
                () -> ReleaseGameTests::verifyThornedCoronationEnchantment);
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private ReleaseGameTests() {
    }

    /**
     * Creates the shared ghostworks:release environment as an AllOf over an empty list, which adds
     * no setup or teardown of its own, then registers every test with a tick limit. The limit is a
     * timeout and must exceed the last tick at which the test schedules a check: atlas_meadow_play
     * checks at tick 2400 and is given 2420. The extra environments registered further down use
     * the same empty definition and differ only in identifier.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "release"),
                new TestEnvironmentDefinition.AllOf(List.of()));

        register(event, environment, SANDAI_PROGRESSION, 100);
        register(event, environment, SANDAI_DATA_LIMITS, 40);
        register(event, environment, SOUL_LANTERN_NETWORK, 40);
        register(event, environment, CASTLE_BOSS_DEFEAT, 40);
        register(event, environment, CASTLE_ENTITY_ATTRIBUTES, 40);
        register(event, environment, GLOAM_BUTCHER_HOUNDS, 40);
        register(event, environment, GOBBLING_ITEM_CLEANUP, 60);
        // The iron ore check runs at 20 + meals * 22 ticks. With at most nine foods that is tick
        // 218, inside this 260-tick limit.
        register(event, environment, GOBBLING_IRON_ORE, 260);
        register(event, environment, GOBBLING_SINGLE_ITEM_CHEW, 70);
        register(event, environment, GOBBLING_SPECIAL_OUTPUTS, 40);
        register(event, environment, WRECKFIN_BOAT_BREAKING, 40);
        register(event, environment, ECHO_FAWN_VANISHING, 40);
        register(event, environment, CUSTOM_SHIELD_BLOCKING, 40);
        // The divinity shield keys are built here with functionKey instead of constants. Their
        // names must match the register calls in the static block character for character.
        register(event, environment, functionKey("divinity_shield_balance"), 100);
        register(event, environment, functionKey("divinity_shield_wake"), 240);
        register(event, environment, MOON_EATER_ARMOR_BREAK, 40);
        register(event, environment, MOON_EATER_ARENA_BOUNDARY, 40);
        register(event, environment, LANDMARK_PLACEMENT_PATHS, 100);
        register(event, environment, SWARMBLOSSOM_TRAP, 40);
        register(event, environment, BONE_TRAPS_HAVE_NO_ITEMS, 40);
        register(event, environment, SCARECROW_OUTCOME_BANDS, 40);
        register(event, environment, SCARECROW_FACING_SHAPES, 40);
        register(event, environment, CURSED_CROW_LIVES, 40);
        register(event, environment, CURSED_CROW_GUARDIAN, 240);
        register(event, environment, GRAVEWATCH_EQUIPMENT, 40);
        register(event, environment, GRAVEWATCH_FORMATION, 80);
        register(event, environment, VILLAGE_REPUTATION, 40);
        register(event, environment, SOAK_BASIN, 140);
        register(event, environment, CURSED_DIAMOND_PRESS, 100);
        register(event, environment, CURSED_FURNACE, 140);
        // The cursed trap test gets its own environment, built the same way as the release one.
        // Its final check falls on tick 200 for every quota the test accepts, below the 220-tick
        // limit.
        Holder<TestEnvironmentDefinition<?>> trapEnvironment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "trap_rewards"),
                new TestEnvironmentDefinition.AllOf(List.of()));
        register(event, trapEnvironment, CURSED_TRAP, 220);
        register(event, environment, MONSTER_BAIT, 170);
        register(event, environment, HUNTERS_CHALK, 80);
        register(event, environment, SUPERNATURAL_WAYPOINTS, 150);
        register(event, environment, GIRTHLING_SHOVEL_TRAGEDY, 280);
        register(event, environment, GIRTHLING_HIDDEN_RESCUE, 230);
        register(event, environment, GHOSTWORKS_MOB_POOLS, 40);
        register(event, environment, QUEST_WARDEN_CONTRACT, 60);
        register(event, environment, QUEST_WARDEN_DEFENSE, 90);
        register(event, environment, NETHER_BROKER_CONTRACT, 60);
        register(event, environment, RUINED_PORTAL_BROKERS, 40);
        register(event, environment, FAE_STORAGE_NETWORK, 40);
        register(event, environment, MACHINE_ITEM_CAPABILITIES, 40);
        // The twin wardens test runs in its own environment; its last check is scheduled 70 ticks
        // in, well inside the 120-tick limit.
        Holder<TestEnvironmentDefinition<?>> twinEnvironment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "twin_rewards"),
                new TestEnvironmentDefinition.AllOf(List.of()));
        register(event, twinEnvironment, TWIN_WARDENS_NONLETHAL, 120);
        register(event, environment, ATLAS_GREETING, 160);
        // The meadow test gets a separate environment and the longest limit here, because its
        // single decision is taken at tick 2400.
        Holder<TestEnvironmentDefinition<?>> meadowEnvironment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "atlas_meadow"),
                new TestEnvironmentDefinition.AllOf(List.of()));
        register(event, meadowEnvironment, ATLAS_MEADOW_PLAY, 2_420);
        register(event, environment, PALE_SPIRAL_ITEM, 40);
        register(event, environment, CHORUS_GARDEN_BIOME, 40);
        register(event, environment, FAE_EXCHANGE_ENCHANTMENT, 40);
        register(event, environment, WORLDSTITCH_ENCHANTMENT, 40);
        register(event, environment, EARTHSPLITTER_ENCHANTMENT, 40);
        register(event, environment, CRESCENT_REND_ENCHANTMENT, 90);
        register(event, environment, THORNED_CORONATION_ENCHANTMENT, 110);
    }

    private static void verifyFaeExchangeEnchantment(GameTestHelper helper) {
        BlockPos farmland = new BlockPos(2, 1, 2);
        BlockPos crop = farmland.above();
        helper.setBlock(farmland, Blocks.FARMLAND);
        helper.setBlock(crop, Blocks.WHEAT.defaultBlockState());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Survival mode is set so that health and durability costs apply. The failure message also
        // prints instabuild to show whether creative abilities were still active.
        player.setGameMode(GameType.SURVIVAL);
        BlockPos absoluteCrop = helper.absolutePos(crop);
        // Places the player one block south of the crop's centre (z + 1.5 against the centre at +
        // 0.5), with yaw and pitch 0.
        player.snapTo(absoluteCrop.getX() + 0.5D, absoluteCrop.getY(), absoluteCrop.getZ() + 1.5D, 0.0F, 0.0F);
        // Health starts at exactly 20, so the expected 19 after the cost is a fixed number; the
        // check allows a 0.01 float tolerance.
        player.setHealth(20.0F);
        ItemStack hoe = new ItemStack(Items.DIAMOND_HOE);
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        hoe.enchant(enchantments.getOrThrow(GhostworksEnchantments.FAE_EXCHANGE), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, hoe);
        // The hit result targets the crop's own position on its top face at the block centre, with
        // the inside flag false, the same shape a right-click on the crop from above produces.
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player,
                InteractionHand.MAIN_HAND, absoluteCrop, new BlockHitResult(
                        Vec3.atCenterOf(absoluteCrop), Direction.UP,
                        absoluteCrop, false));

        GhostworksEnchantments.handleFaeExchange(event);

        // Only the block type is compared, so the crop passes whatever growth stage it ends at.
        // The test requires the event cancelled, the block still wheat, health at 19 and hoe
        // damage exactly 1.
        if (!event.isCanceled()
                || !helper.getLevel().getBlockState(absoluteCrop).is(Blocks.WHEAT)
                || Math.abs(player.getHealth() - 19.0F) > 0.01F
                || hoe.getDamageValue() != 1) {
            throw helper.assertionException(
                    "test.ghostworks.fae_exchange_cost_or_growth_failed canceled=" + event.isCanceled()
                            + " block=" + String.valueOf(helper.getLevel().getBlockState(absoluteCrop))
                            + " health=" + player.getHealth() + " damage=" + hoe.getDamageValue()
                            + " instabuild=" + player.getAbilities().instabuild);
        }
        helper.succeed();
    }

    /**
     * Builds a wall of ore and breaks its first block through a hand-built BreakBlockEvent passed
     * straight to handleWorldstitch. It then checks how many ores went, the pickaxe wear, and the
     * health, food, saturation and Hunger costs charged to the player.
     */
    private static void verifyWorldstitchEnchantment(GameTestHelper helper) {
        // Lays 20 iron ore in a 5-wide, 4-tall wall in the plane z = 2: index % 5 gives x 1 to 5
        // and index / 5 gives y 2 to 5, so index 7 lands at (3, 3, 2).
        for (int index = 0; index < 20; index++) {
            helper.setBlock(new BlockPos(1 + (index % 5), 2 + (index / 5), 2),
                    Blocks.IRON_ORE);
        }
        // The event starts at the bottom-left ore of the wall, relative (1, 2, 2).
        BlockPos absoluteStart = helper.absolutePos(new BlockPos(1, 2, 2));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        // The player stands one block west of the start block, level with it and centred on its z.
        player.snapTo(absoluteStart.getX() - 1.0D, absoluteStart.getY(),
                absoluteStart.getZ() + 0.5D, 0.0F, 0.0F);
        player.setHealth(20.0F);
        // Food and saturation are both filled to 20, so the expected results of 16 food and 14
        // saturation pin the cost down exactly.
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(20.0F);
        ItemStack pickaxe = new ItemStack(Items.DIAMOND_PICKAXE);
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        pickaxe.enchant(enchantments.getOrThrow(GhostworksEnchantments.WORLDSTITCH), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
        BreakBlockEvent event = new BreakBlockEvent(helper.getLevel(), absoluteStart,
                helper.getLevel().getBlockState(absoluteStart), player);

        GhostworksEnchantments.handleWorldstitch(event);

        // Counts air among the same 20 positions the wall was built on. Any position that is not
        // air counts as an ore left standing.
        int broken = 0;
        for (int index = 0; index < 20; index++) {
            if (helper.getBlockState(new BlockPos(1 + (index % 5), 2 + (index / 5), 2))
                    .isAir()) {
                broken++;
            }
        }
        if (!event.isCanceled()
                || broken != 16
                || pickaxe.getDamageValue() != 16
                || Math.abs(player.getHealth() - 18.0F) > 0.01F
                || player.getFoodData().getFoodLevel() != 16
                || Math.abs(player.getFoodData().getSaturationLevel() - 14.0F) > 0.01F
                || !player.hasEffect(MobEffects.HUNGER)
                || GhostworksEnchantments.getWorldstitchLimit(2) != 32
                || GhostworksEnchantments.getWorldstitchLimit(3) != 64) {
            throw helper.assertionException(
                    "test.ghostworks.worldstitch_limits_cost_or_durability_failed canceled=" + event.isCanceled()
                            + " broken=" + broken + " damage=" + pickaxe.getDamageValue()
                            + " health=" + player.getHealth()
                            + " food=" + player.getFoodData().getFoodLevel()
                            + " saturation=" + player.getFoodData().getSaturationLevel()
                            + " hunger=" + player.hasEffect(MobEffects.HUNGER)
                            + " instabuild=" + player.getAbilities().instabuild);
        }
        // Clear the drops and experience left by the broken vein.
        AABB veinArea = new AABB(
                Vec3.atCenterOf(helper.absolutePos(new BlockPos(0, 1, 1))),
                Vec3.atCenterOf(helper.absolutePos(new BlockPos(7, 7, 4)))).inflate(1.0D);
        // The box spans the centres of relative (0, 1, 1) and (7, 7, 4), grown by one block on
        // every side, which covers the wall and its surroundings. Item entities and experience
        // orbs inside it are discarded before succeed; a failed assertion throws before this
        // cleanup runs.
        helper.getLevel().getEntitiesOfClass(ItemEntity.class, veinArea)
                .forEach(Entity::discard);
        helper.getLevel().getEntitiesOfClass(ExperienceOrb.class, veinArea)
                .forEach(Entity::discard);
        helper.succeed();
    }

    /**
     * Checks that a charged hit with an Earthsplitter II axe on one zombie also hurts a second
     * zombie farther along the same line. Two ticks after the hit, the second zombie must have
     * lost more than 2 health and the axe must show wear.
     */
    private static void verifyEarthsplitterEnchantment(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        BlockPos playerPos = helper.absolutePos(new BlockPos(2, 2, 2));
        player.snapTo(playerPos.getX() + 0.5D, playerPos.getY(), playerPos.getZ() + 0.5D,
                0.0F, 0.0F);
        ItemStack axe = new ItemStack(Items.DIAMOND_AXE);
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        axe.enchant(enchantments.getOrThrow(GhostworksEnchantments.EARTHSPLITTER), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, axe);
        // Both targets come from durableZombie, so they have 100 health, no AI and no gravity. The
        // snaps below override their spawn positions.
        Zombie struck = durableZombie(helper, new BlockPos(2, 2, 4));
        Zombie waveTarget = durableZombie(helper, new BlockPos(2, 2, 7));
        // The struck zombie sits 1 block and the wave target 2.5 blocks in +z from the player,
        // which is straight ahead for a yaw of 0.
        struck.snapTo(player.getX(), player.getY(), player.getZ() + 1.0D, 0.0F, 0.0F);
        waveTarget.snapTo(player.getX(), player.getY(), player.getZ() + 2.5D, 0.0F, 0.0F);
        // A one-element array lets the scheduled lambda overwrite the baseline; a captured local
        // could not be reassigned there, since it must be effectively final.
        float[] waveHealth = new float[] { waveTarget.getHealth() };

        helper.runAfterDelay(20L, () -> {
            // Record the wave target's health just before the hit.
            waveTarget.invulnerableTime = 0;
            // The baseline is taken in the same tick as the hit, after clearing the wave target's
            // invulnerability. This keeps a hurt cooldown from swallowing the wave's damage, and
            // only damage from this hit is measured.
            waveHealth[0] = waveTarget.getHealth();
            chargedAttack(player, struck);
        });
        helper.runAfterDelay(22L, () -> {
            // Health must fall by more than 2.0: from 100, a reading of 97.9 passes while 98.0
            // fails. The axe needs at least one point of damage.
            if (waveTarget.getHealth() >= waveHealth[0] - 2.0F || axe.getDamageValue() < 1) {
                throw helper.assertionException(
                        "test.ghostworks.earthsplitter_wave_failed health=" + waveTarget.getHealth()
                                + " durability=" + axe.getDamageValue());
            }
            helper.succeed();
        });
    }

    /**
     * Lands three charged sword hits on the same zombie, 18 ticks apart at ticks 20, 38 and 56. At
     * tick 68 it checks that a target 2.5 blocks straight ahead lost more than 2 health after the
     * third hit, and that the sword took wear.
     */
    private static void verifyCrescentRendEnchantment(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        BlockPos playerPos = helper.absolutePos(new BlockPos(2, 2, 2));
        player.snapTo(playerPos.getX() + 0.5D, playerPos.getY(), playerPos.getZ() + 0.5D, 0.0F,
                0.0F);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        sword.enchant(enchantments.getOrThrow(GhostworksEnchantments.CRESCENT_REND), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Zombie struck = durableZombie(helper, new BlockPos(3, 2, 3));
        Zombie waveTarget = durableZombie(helper, new BlockPos(2, 2, 8));
        // The struck zombie is offset half a block in both x and z from the player, so it does not
        // stand on the line to the wave target.
        struck.snapTo(player.getX() + 0.5D, player.getY(), player.getZ() + 0.5D, 0.0F, 0.0F);
        // Place the wave target straight ahead of the player on the horizontal plane.
        Vec3 look = player.getLookAngle()
                .multiply(1.0D, 0.0D, 1.0D).normalize();
        // With yaw 0 and pitch 0 the flattened look vector is (0, 0, 1), so the wave target lands
        // 2.5 blocks in +z. Zeroing y before normalising keeps the target level even if the
        // player's pitch were not 0.
        waveTarget.snapTo(player.getX() + look.x * 2.5D, player.getY(),
                player.getZ() + look.z * 2.5D, 0.0F, 0.0F);
        float[] waveHealth = new float[] { waveTarget.getHealth() };

        // The third charged hit in a row is expected to send out the wave.
        helper.runAfterDelay(20L, () -> chargedAttack(player, struck));
        // Invulnerability is cleared before each follow-up so the 3.0 damage inside chargedAttack
        // lands on every hit of the sequence.
        helper.runAfterDelay(38L, () -> {
            struck.invulnerableTime = 0;
            chargedAttack(player, struck);
        });
        // The wave target's baseline is taken just before the third hit, so any damage it took
        // from the first two hits does not count toward the 2-health drop.
        helper.runAfterDelay(56L, () -> {
            struck.invulnerableTime = 0;
            waveTarget.invulnerableTime = 0;
            waveHealth[0] = waveTarget.getHealth();
            chargedAttack(player, struck);
        });
        // Runs 12 ticks after the third hit and applies the same rule as the earthsplitter test:
        // more than 2 health lost and at least one point of sword damage.
        helper.runAfterDelay(68L, () -> {
            if (waveTarget.getHealth() >= waveHealth[0] - 2.0F || sword.getDamageValue() < 1) {
                throw helper.assertionException(
                        "test.ghostworks.crescent_rend_wave_failed health=" + waveTarget.getHealth()
                                + " durability=" + sword.getDamageValue());
            }
            helper.succeed();
        });
    }

    /**
     * Lands four charged hits from a Thorned Coronation II sword on one zombie, 18 ticks apart. It
     * then checks that a zombie 0.6 blocks to its side lost more than 2 health over the run, and
     * that the sword took at least 2 damage.
     */
    private static void verifyThornedCoronationEnchantment(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        BlockPos playerPos = helper.absolutePos(new BlockPos(2, 2, 2));
        player.snapTo(playerPos.getX() + 0.5D, playerPos.getY(), playerPos.getZ() + 0.5D, 0.0F,
                0.0F);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        Registry<Enchantment> enchantments = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        sword.enchant(enchantments.getOrThrow(GhostworksEnchantments.THORNED_CORONATION), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Zombie crowned = durableZombie(helper, new BlockPos(2, 2, 4));
        Zombie nearby = durableZombie(helper, new BlockPos(4, 2, 4));
        // Both zombies stand 2 blocks in +z of the player. The neighbour is shifted 0.6 in x,
        // close enough that the two bounding boxes overlap.
        crowned.snapTo(player.getX(), player.getY(), player.getZ() + 2.0D, 0.0F, 0.0F);
        nearby.snapTo(player.getX() + 0.6D, player.getY(), player.getZ() + 2.0D, 0.0F, 0.0F);
        // noPhysics is set so the two overlapping zombies are not pushed apart; the step at tick
        // 74 still snaps both back to their places before the last hit.
        crowned.noPhysics = true;
        nearby.noPhysics = true;
        // Unlike the crescent test, the baseline is taken once at setup, so damage dealt to the
        // neighbour at any point of the run counts toward the drop.
        final float initialNearbyHealth = nearby.getHealth();

        helper.runAfterDelay(20L, () -> chargedAttack(player, crowned));
        // attackAgain clears the crowned zombie's invulnerability first, so each follow-up hit
        // lands.
        helper.runAfterDelay(38L, () -> attackAgain(player, crowned));
        helper.runAfterDelay(56L, () -> attackAgain(player, crowned));
        helper.runAfterDelay(74L, () -> {
            crowned.snapTo(player.getX(), player.getY(), player.getZ() + 2.0D, 0.0F, 0.0F);
            nearby.snapTo(player.getX() + 0.6D, player.getY(), player.getZ() + 2.0D, 0.0F, 0.0F);
            // The neighbour's invulnerability is cleared only before the last hit, so a cooldown
            // left from earlier hits cannot block damage that reaches it in this one.
            nearby.invulnerableTime = 0;
            attackAgain(player, crowned);
        });
        helper.runAfterDelay(78L, () -> {
            // Checked 4 ticks after the last hit, with a float baseline from setup and a
            // durability floor of 2.
            if (nearby.getHealth() >= initialNearbyHealth - 2.0F
                    || sword.getDamageValue() < 2) {
                throw helper.assertionException(
                        "test.ghostworks.thorned_coronation_failed nearbyHealth=" + nearby.getHealth()
                                + " durability=" + sword.getDamageValue());
            }
            helper.succeed();
        });
    }

    /**
     * Spawns a zombie without AI as a fixed target. Max health and health go to 100, so repeated
     * 3.0 hits never kill it. A carved pumpkin fills the head slot so it does not burn in
     * daylight, and gravity is off so it stays at whatever height it is snapped to.
     */
    private static Zombie durableZombie(GameTestHelper helper, BlockPos position) {
        Zombie zombie = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, position);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0D);
        zombie.setHealth(100.0F);
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        zombie.setNoGravity(true);
        return zombie;
    }

    /**
     * Clears the target's hurt cooldown before a charged hit, so back-to-back hits from scheduled
     * steps are not ignored.
     */
    private static void attackAgain(ServerPlayer player, Zombie target) {
        target.invulnerableTime = 0;
        chargedAttack(player, target);
    }

    /**
     * Sets LivingEntity's private attackStrengthTicker to 100 by reflection, so the player's next
     * hit reads as fully charged. It then calls the enchantment attack handler with a fresh
     * AttackEntityEvent and deals 3.0 player-attack damage to the target. If the field cannot be
     * found or written, the test fails with an IllegalStateException.
     */
    private static void chargedAttack(ServerPlayer player, Zombie target) {
        // Fill the attack strength ticker so the hit counts as fully charged.
        try {
            Field attackTicker = LivingEntity.class.getDeclaredField(
                    "attackStrengthTicker");
            attackTicker.setAccessible(true);
            attackTicker.setInt(player, 100);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to charge the GameTest mock player's attack",
                    exception);
        }

        GhostworksEnchantments.handleAttackEntity(
                new AttackEntityEvent(player, target));
        // The handler runs first and the hurt second, so the enchantment logic sees the target
        // before this hit's own damage is applied.
        target.hurtServer(player.level(), player.damageSources().playerAttack(player), 3.0F);
    }

    /**
     * Checks that the End's biome source lists Chorus Garden among its possible biomes, and that
     * at least one sample in the outer End actually resolves to it.
     */
    private static void verifyChorusGardenBiome(GameTestHelper helper) {
        ServerLevel end = helper.getLevel().getServer().getLevel(Level.END);
        // A missing End level fails with the same key as a biome source that cannot produce the
        // biome.
        if (end == null || end.getChunkSource().getGenerator().getBiomeSource()
                .possibleBiomes().stream().noneMatch(biome -> biome.is(GhostworksBiomes.CHORUS_GARDEN))) {
            throw helper.assertionException("test.ghostworks.chorus_garden_not_in_end_source");
        }
        // Sample quart coordinates in the outer End until the biome shows up.
        boolean selectedInOuterEnd = false;
        // Quart coordinates are block coordinates divided by 4. Sampling x and z from 256 to 2048
        // in steps of 128 therefore covers blocks 1024 to 8192 on a 15-by-15 grid of 225 points,
        // at quart y 16 (block y 64). The outer condition and the inner break end the search at
        // the first hit.
        for (int quartX = 256; quartX <= 2048 && !selectedInOuterEnd; quartX += 128) {
            for (int quartZ = 256; quartZ <= 2048; quartZ += 128) {
                if (end.getUncachedNoiseBiome(quartX, 16, quartZ).is(GhostworksBiomes.CHORUS_GARDEN)) {
                    selectedInOuterEnd = true;
                    break;
                }
            }
        }
        if (!selectedInOuterEnd) {
            throw helper.assertionException("test.ghostworks.chorus_garden_never_selected");
        }
        helper.succeed();
    }

    /**
     * Checks the registered Pale Spiral item. It must be a block item for the Pale Spiral block,
     * make a non-empty stack and be registered as ghostworks:pale_spiral.
     */
    private static void verifyPaleSpiralItem(GameTestHelper helper) {
        BlockItem item = Ghostworks.PALE_SPIRAL_ITEM.get();
        ItemStack stack = new ItemStack(item);
        Identifier id = BuiltInRegistries.ITEM.getKey(item);

        // The variable is already typed BlockItem, so the instanceof test fails only if the
        // registry object is null.
        if (!(item instanceof BlockItem blockItem)
                || blockItem.getBlock() != Ghostworks.PALE_SPIRAL.get()
                || stack.isEmpty()
                || !Identifier.fromNamespaceAndPath("ghostworks", "pale_spiral").equals(id)) {
            throw helper.assertionException("test.ghostworks.pale_spiral_item_missing");
        }
        helper.succeed();
    }

    /**
     * Lets Atlas roam a large, empty grass field for 2400 ticks with a fixed random seed. The test
     * passes only if, at some tick, Atlas ran zoomies, rolled, and moved more than 2 blocks during
     * zoomies.
     */
    private static void verifyAtlasMeadowPlay(GameTestHelper helper) {
        // Home is 32 blocks into the test area on x and z, the centre of the 61-by-61 field built
        // below.
        BlockPos home = helper.absolutePos(new BlockPos(32, 2, 32));
        List<ChunkPos> forcedChunks = new ArrayList<>();
        // Forces and loads the 5-by-5 chunks around the home chunk. Only chunks for which
        // setChunkForced reports true are recorded, so the release at the end touches exactly
        // those.
        for (int x = (home.getX() >> 4) - 2; x <= (home.getX() >> 4) + 2; x++) {
            for (int z = (home.getZ() >> 4) - 2; z <= (home.getZ() >> 4) + 2; z++) {
                if (helper.getLevel().setChunkForced(x, z, true)) {
                    forcedChunks.add(new ChunkPos(x, z));
                }
                helper.getLevel().getChunk(x, z);
            }
        }
        // Lay an open grass field around the home position.
        for (int x = -30; x <= 30; x++) {
            for (int z = -30; z <= 30; z++) {
                // Puts grass one block below home and air in the four layers from home upward,
                // across x and z from -30 to 30. Flag 3 sends the block update and the change to
                // clients.
                helper.getLevel().setBlock(home.offset(x, -1, z),
                        Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                for (int y = 0; y <= 3; y++) {
                    helper.getLevel().setBlock(home.offset(x, y, z),
                            Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        TwinWardenEntity atlas = helper.spawn(Ghostworks.ATLAS.get(), new BlockPos(32, 2, 32));
        atlas.configure(0, home.getX(), home.getY(), home.getZ(), true);
        // Seeding the entity's random with 17 makes its draws repeat from run to run.
        atlas.getRandom().setSeed(17L);

        // observed: [0] zoomies seen (action 5), [1] roll seen (action 12), [2] moved during zoomies.
        boolean[] observed = new boolean[3];
        // The zoomies start position is recorded once, at the first tick in action 5, and never
        // reset, so later zoomies measure their travel from that same point.
        Vec3[] zoomStart = new Vec3[1];
        helper.onEachTick(() -> {
            if (atlas.getAction() == 5) {
                observed[0] = true;
                if (zoomStart[0] == null) {
                    zoomStart[0] = atlas.position();
                }
                // A squared distance above 4.0 means more than 2 blocks from the recorded start.
                if (atlas.position().distanceToSqr(zoomStart[0]) > 4.0D) {
                    observed[2] = true;
                }
            }
            if (atlas.getAction() == 12) {
                observed[1] = true;
            }
        });
        // Chunks are released before the assertion, so a failure does not leave them forced.
        helper.runAtTickTime(2400L, () -> {
            forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
            if (!observed[0] || !observed[1] || !observed[2]) {
                throw helper.assertionException(
                        "Atlas should naturally run zoomies and roll on grass: zoom=" + observed[0]
                                + ", roll=" + observed[1] + ", moved=" + observed[2]);
            }
            helper.succeed();
        });
    }

    /**
     * Spawns Atlas and Rio on a grass plot with a shared home, puts a mock player 4 blocks from
     * Atlas and watches every tick. Atlas must enter the greeting action (11) and hop above home
     * while in it, and Rio must never enter it. By tick 140 the greeting must be over without
     * Atlas awakening.
     */
    private static void verifyAtlasGreeting(GameTestHelper helper) {
        BlockPos testCenter = helper.absolutePos(new BlockPos(4, 2, 4));
        ChunkPos centerChunk = new ChunkPos(testCenter.getX() >> 4, testCenter.getZ() >> 4);
        List<ChunkPos> forcedChunks = new ArrayList<>();
        // Forces the 3-by-3 chunks around the test centre and records only those for which
        // setChunkForced reports true, for release later.
        for (int x = centerChunk.x() - 1; x <= centerChunk.x() + 1; x++) {
            for (int z = centerChunk.z() - 1; z <= centerChunk.z() + 1; z++) {
                if (helper.getLevel().setChunkForced(x, z, true)) {
                    forcedChunks.add(new ChunkPos(x, z));
                }
                helper.getLevel().getChunk(x, z);
            }
        }
        // A 13-by-13 grass floor at y 1 under both wardens.
        for (int x = 0; x <= 12; x++) {
            for (int z = 0; z <= 12; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.GRASS_BLOCK);
            }
        }

        TwinWardenEntity atlas = helper.spawn(Ghostworks.ATLAS.get(), new BlockPos(4, 2, 4));
        TwinWardenEntity rio = helper.spawn(Ghostworks.RIO.get(), new BlockPos(8, 2, 4));
        // Both twins are configured with Atlas's block position as home; Rio takes index 1.
        BlockPos home = atlas.blockPosition();
        atlas.configure(0, home.getX(), home.getY(), home.getZ(), true);
        rio.configure(1, home.getX(), home.getY(), home.getZ(), true);
        // The mock player is the visitor that Atlas should greet.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The visitor stands 4 blocks in +z from Atlas.
        player.snapTo(atlas.getX(), atlas.getY(), atlas.getZ() + 4.0D, 0.0F, 0.0F);

        // observed: [0] greeting seen (action 11), [1] Atlas hopped above home during the greeting.
        boolean[] observed = new boolean[2];
        // Throwing from this per-tick callback fails the test at once, which is how the Rio check
        // ends the run early after releasing the chunks.
        helper.onEachTick(() -> {
            if (atlas.getAction() == 11) {
                observed[0] = true;
                // A Y more than 0.15 above home while greeting counts as the hop.
                if (atlas.getY() > home.getY() + 0.15D) {
                    observed[1] = true;
                }
            }
            if (rio.getAction() == 11) {
                forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
                throw helper.assertionException("Rio should keep his own personality");
            }
        });

        // The player is discarded first, then the chunks are released. Finally the recorded flags
        // and Atlas's end state are checked: not greeting, not awakened, and alive.
        helper.runAtTickTime(140L, () -> {
            player.discard();
            forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
            if (!observed[0] || !observed[1]) {
                throw helper.assertionException("Atlas should greet and hop for an arriving visitor");
            }
            if (atlas.getAction() == 11 || atlas.isAwakened() || !atlas.isAlive()) {
                throw helper.assertionException("Greeting should finish peacefully without repeating");
            }
            helper.succeed();
        });
    }

	/**
	 * Mob damage neither hurts nor awakens Atlas and Rio. A player hit awakens both;
	 * heavy damage leaves each tired instead of dead, and after the player leaves
	 * both recover to full health without dropping items or experience.
	 */
	private static void verifyTwinWardensNonlethal(GameTestHelper helper) {
		// Lays a 13-by-9 grass floor, shifted 24 blocks into the test area, under the wardens'
		// spawn points.
		for (int x = 0; x <= 12; x++) {
			for (int z = 0; z <= 8; z++) {
				helper.setBlock(new BlockPos(x + 24, 1, z + 24), Blocks.GRASS_BLOCK);
			}
		}
		// Rio spawns 3 blocks east of Atlas. Both take Atlas's block position as home, and the
		// last configure flag is false here.
		TwinWardenEntity atlas = helper.spawn(Ghostworks.ATLAS.get(), new BlockPos(28, 2, 28));
		TwinWardenEntity rio = helper.spawn(Ghostworks.RIO.get(), new BlockPos(31, 2, 28));
		BlockPos home = atlas.blockPosition();
		atlas.configure(0, home.getX(), home.getY(), home.getZ(), false);
		rio.configure(1, home.getX(), home.getY(), home.getZ(), false);
		// A zombie with AI serves only as the source for the mob-attack check and is discarded
		// afterwards.
		Zombie attacker = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(26, 2, 28));

		// Damage from a mob must neither hurt nor awaken the wardens.
		float before = atlas.getHealth();
		// hurtServer returns whether damage was applied. It must be false, health must be
		// unchanged, and neither twin may be awakened.
		boolean mobDamage = atlas.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(attacker), 8.0F);
		if (mobDamage || atlas.getHealth() != before || atlas.isAwakened() || rio.isAwakened()) {
			throw helper.assertionException("test.ghostworks.twins.player_starts_fight");
		}

		// One player hit awakens both paired wardens; a second attack leaves Atlas
		// tired rather than dead.
		attacker.discard();
		// The mock player stands 3 blocks in -z from Atlas.
		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		player.snapTo(atlas.getX(), atlas.getY(), atlas.getZ() - 3.0D, 0.0F, 0.0F);
		atlas.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0F);
		if (!atlas.isAwakened() || !rio.isAwakened()) {
			throw helper.assertionException("test.ghostworks.twins.shared_awaken");
		}
		// 10000 damage far exceeds any health. Atlas must survive, tired, with at least 1 health.
		// Rio, not yet hurt, must not be tired, so the tired state is tracked per twin.
		atlas.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 10000.0F);
		if (!atlas.isAlive() || !atlas.isTired() || atlas.getHealth() < 1.0F || rio.isTired()) {
			throw helper.assertionException("test.ghostworks.twins.first_tired_not_dead");
		}
		rio.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 10000.0F);
		if (!rio.isAlive() || !rio.isTired() || rio.getHealth() < 1.0F) {
			throw helper.assertionException("test.ghostworks.twins.second_tired_not_dead");
		}
		// Moves the player 40 blocks away and waits 70 ticks. Both twins must then be alive, have
		// completed the encounter, no longer be tired and be at exact full health.
		player.snapTo(atlas.getX() + 40.0D, atlas.getY(), atlas.getZ(), 0.0F, 0.0F);
		helper.runAfterDelay(70L, () -> {
			// Drops are searched for within 14 blocks of Atlas's block. The item failure message
			// lists each stray stack and its position.
			AABB area = new AABB(atlas.blockPosition()).inflate(14.0D);
			if (!atlas.isAlive() || !rio.isAlive()) {
				throw helper.assertionException("test.ghostworks.twins.alive_after_defeat");
			}
			if (!atlas.isEncounterComplete() || !rio.isEncounterComplete()) {
				throw helper.assertionException("test.ghostworks.twins.completion_after_defeat");
			}
			if (atlas.isTired() || rio.isTired()) {
				throw helper.assertionException("test.ghostworks.twins.recover_after_defeat");
			}
			if (atlas.getHealth() != atlas.getMaxHealth() || rio.getHealth() != rio.getMaxHealth()) {
				throw helper.assertionException("test.ghostworks.twins.health_after_defeat");
			}
			if (!helper.getLevel().getEntitiesOfClass(ItemEntity.class, area).isEmpty()) {
				throw helper.assertionException("test.ghostworks.twins.no_item_drops: "
						+ helper.getLevel().getEntitiesOfClass(ItemEntity.class, area).stream()
								.map(item -> item.getItem() + " at " + item.blockPosition())
								.toList());
			}
			if (!helper.getLevel().getEntitiesOfClass(ExperienceOrb.class, area).isEmpty()) {
				throw helper.assertionException("test.ghostworks.twins.no_experience_drops");
			}
			helper.succeed();
		});
	}

	/**
	 * Relays show connections to neighbouring inventories, bind to a core in range
	 * and expose their chests through the core menu, whose search, scrolling and
	 * clicks must follow the live storage and stop once the storage detaches.
	 */
	private static void verifyFaeStorageNetwork(GameTestHelper helper) {
		// Layout: the core at (2, 2, 2), one relay 3 blocks east, one 3 blocks south and a distant
		// one 7 blocks east.
		BlockPos corePos = new BlockPos(2, 2, 2);
		BlockPos relayPos = new BlockPos(5, 2, 2);
		BlockPos secondRelayPos = new BlockPos(2, 2, 5);
		BlockPos distantRelayPos = new BlockPos(9, 2, 2);
		helper.setBlock(corePos, Ghostworks.FAE_CORE.get());
		helper.setBlock(relayPos, Ghostworks.FAE_INVENTORY_RELAY.get());
		helper.setBlock(secondRelayPos, Ghostworks.FAE_INVENTORY_RELAY.get());
		helper.setBlock(distantRelayPos, Ghostworks.FAE_INVENTORY_RELAY.get());
		// The relay must not occlude, so canOcclude on its state is false.
		if (helper.getBlockState(relayPos).canOcclude()) {
			throw helper.assertionException("test.ghostworks.fae_storage.relay_occlusion");
		}
		// Two chests facing north, at x 7 (RIGHT) and x 6 (LEFT), form one 54-slot double chest
		// east of the first relay, with a hopper south of that relay. The second relay gets a
		// chest to its east and a hopper to its south.
		helper.setBlock(new BlockPos(7, 2, 2), Blocks.CHEST.defaultBlockState()
				.setValue(ChestBlock.FACING, Direction.NORTH).setValue(ChestBlock.TYPE, ChestType.RIGHT));
		helper.setBlock(new BlockPos(6, 2, 2), Blocks.CHEST.defaultBlockState()
				.setValue(ChestBlock.FACING, Direction.NORTH).setValue(ChestBlock.TYPE, ChestType.LEFT));
		helper.setBlock(new BlockPos(5, 2, 3), Blocks.HOPPER);
		helper.setBlock(new BlockPos(3, 2, 5), Blocks.CHEST);
		helper.setBlock(new BlockPos(2, 2, 6), Blocks.HOPPER);

		BlockState relayVisualState = helper.getBlockState(relayPos);
		// From the first relay at (5, 2, 2), east holds the double chest and south the hopper,
		// while north, west, up and down are empty. Exactly EAST and SOUTH must be set.
		if (!relayVisualState.getValue(FaeInventoryRelayBlock.EAST)
				|| !relayVisualState.getValue(FaeInventoryRelayBlock.SOUTH)
				|| relayVisualState.getValue(FaeInventoryRelayBlock.NORTH)
				|| relayVisualState.getValue(FaeInventoryRelayBlock.WEST)
				|| relayVisualState.getValue(FaeInventoryRelayBlock.UP)
				|| relayVisualState.getValue(FaeInventoryRelayBlock.DOWN)) {
			throw helper.assertionException("test.ghostworks.fae_storage.relay_visual_connections");
		}
		// Placing and removing a chest beside the distant relay must toggle its south connection.
		BlockPos temporaryStoragePos = new BlockPos(9, 2, 3);
		// A chest at (9, 2, 3) sits south of the distant relay. Placing it and then replacing it
		// with air must switch that relay's SOUTH flag on and then off.
		helper.setBlock(temporaryStoragePos, Blocks.CHEST);
		if (!helper.getBlockState(distantRelayPos).getValue(FaeInventoryRelayBlock.SOUTH)) {
			throw helper.assertionException("test.ghostworks.fae_storage.relay_visual_attach");
		}
		helper.setBlock(temporaryStoragePos, Blocks.AIR);
		if (helper.getBlockState(distantRelayPos).getValue(FaeInventoryRelayBlock.SOUTH)) {
			throw helper.assertionException("test.ghostworks.fae_storage.relay_visual_detach");
		}

		FaeCoreBlockEntity core = helper.getBlockEntity(corePos, FaeCoreBlockEntity.class);
		FaeInventoryRelayBlockEntity relay = helper.getBlockEntity(relayPos, FaeInventoryRelayBlockEntity.class);
		FaeInventoryRelayBlockEntity secondRelay = helper.getBlockEntity(secondRelayPos,
				FaeInventoryRelayBlockEntity.class);
		FaeInventoryRelayBlockEntity distant = helper.getBlockEntity(distantRelayPos, FaeInventoryRelayBlockEntity.class);
		ServerPlayer player = helper.makeMockServerPlayerInLevel();
		player.getAbilities().instabuild = true;

		// A named fae installs into the core; a Resonance Card imprinted from that core
		// carries a bound model flag, which clearing the card removes.
		ItemStack mossbun = BoundFaeItem.create(BoundFaeKind.MOSSBUN, "Briar");
		// The checks short-circuit, so installFae is called only when the created item carries the
		// kind, the name Briar and the string mossbun at index 0 of its custom model data.
		if (BoundFaeItem.getKind(mossbun) != BoundFaeKind.MOSSBUN
				|| !"Briar".equals(BoundFaeItem.getFaeName(mossbun))
				|| mossbun.get(DataComponents.CUSTOM_MODEL_DATA) == null
				|| !"mossbun".equals(mossbun.get(DataComponents.CUSTOM_MODEL_DATA).getString(0))
				|| !core.installFae(mossbun, player)) {
			throw helper.assertionException("test.ghostworks.fae_storage.install");
		}
		ItemStack resonanceCard = new ItemStack(Ghostworks.RESONANCE_CARD.get());
		// Imprinting from the core must bind the card and put true at boolean index 0 of its
		// custom model data. Clearing must unbind it and remove the component entirely.
		ResonanceCardItem.imprint(resonanceCard, core, helper.getLevel(), player);
		if (!ResonanceCardItem.isBound(resonanceCard)
				|| resonanceCard.get(DataComponents.CUSTOM_MODEL_DATA) == null
				|| resonanceCard.get(DataComponents.CUSTOM_MODEL_DATA).getBoolean(0) != Boolean.TRUE) {
			throw helper.assertionException("test.ghostworks.fae_storage.card_attuned_model");
		}
		ResonanceCardItem.clear(resonanceCard, player);
		if (ResonanceCardItem.isBound(resonanceCard)
				|| resonanceCard.has(DataComponents.CUSTOM_MODEL_DATA)) {
			throw helper.assertionException("test.ghostworks.fae_storage.card_blank_model");
		}
		// Relays 3 blocks from the core must bind, while the one 7 blocks away must not.
		if (!relay.bind(core.getBlockPos(), core.getNetworkId())
				|| !secondRelay.bind(core.getBlockPos(), core.getNetworkId())) {
			throw helper.assertionException("test.ghostworks.fae_storage.range");
		}
		// The distant relay lies outside the core's range and must not bind.
		if (distant.bind(core.getBlockPos(), core.getNetworkId())) {
			throw helper.assertionException("test.ghostworks.fae_storage.range");
		}
		// After binding, both relays draw core power and hold no fae of their own, and the core
		// counts 2 active relays. It also lists 4 inventories: the double chest and hopper from
		// the first relay, and the chest and hopper from the second.
		if (!relay.hasCorePower() || !secondRelay.hasCorePower()
				|| relay.hasBoundFae() || secondRelay.hasBoundFae()
				|| !core.getBlockPos().equals(relay.getCorePos())
				|| core.getActiveRelayCount() != 2
				|| core.getConnectedInventories().size() != 4) {
			throw helper.assertionException("test.ghostworks.fae_storage.capacity");
		}

		// The chest at x 6 is the half next to the relay and the one at x 7 the far half; each
		// gets a marker ingot in slot 0.
		ChestBlockEntity nearChest = helper.getBlockEntity(new BlockPos(6, 2, 2), ChestBlockEntity.class);
		ChestBlockEntity farChest = helper.getBlockEntity(new BlockPos(7, 2, 2), ChestBlockEntity.class);
		nearChest.setItem(0, new ItemStack(Items.IRON_INGOT));
		farChest.setItem(0, new ItemStack(Items.GOLD_INGOT));
		// The double chest must list its near half first.
		Container orderedDoubleChest = core.getConnectedInventories().stream()
				.map(FaeInventoryRelayBlockEntity.InventoryTarget::container)
				.filter(container -> container.getContainerSize() == 54)
				.findFirst()
				.orElseThrow(() -> helper.assertionException("test.ghostworks.fae_storage.double_chest_missing"));
		// The double chest is picked out by its 54 slots. The near half's iron must appear at slot
		// 0 and the far half's gold at slot 27, the first slot after a 27-slot half.
		if (!orderedDoubleChest.getItem(0).is(Items.IRON_INGOT)
				|| !orderedDoubleChest.getItem(27).is(Items.GOLD_INGOT)) {
			throw helper.assertionException("test.ghostworks.fae_storage.double_chest_near_first");
		}

		FaeCoreMenu menu = new FaeCoreMenu(0, player.getInventory(), core);
		// 127 matches the 91 storage slots (54 + 27 + 5 + 5) plus the player's 36 main inventory
		// slots, and 91 slots in rows of 9 need 11 rows.
		if (menu.getCraftingInputSlots().size() != 9
				|| menu.getRecipeTransferSourceSlots().size() != 127
				|| menu.getTotalRows() != 11 || menu.getMaxScrollRow() != 5) {
			throw helper.assertionException("test.ghostworks.fae_storage.recipe_transfer");
		}
		// A scroll row far past the end is clamped to the maximum, 5.
		menu.setClientScrollRow(999);
		if (menu.getScrollRow() != 5) {
			throw helper.assertionException("test.ghostworks.fae_storage.scroll_clamp");
		}
		// A plain name search leaves a single row holding the one iron ingot.
		menu.setSearchQuery("iron");
		if (menu.getTotalRows() != 1 || menu.getMaxScrollRow() != 0
				|| !menu.getSlot(0).getItem().is(Items.IRON_INGOT)) {
			throw helper.assertionException("test.ghostworks.fae_storage.search_name");
		}
		// A full item id must also match.
		menu.setSearchQuery("minecraft:gold_ingot");
		if (!menu.getSlot(0).getItem().is(Items.GOLD_INGOT)) {
			throw helper.assertionException("test.ghostworks.fae_storage.search_identifier");
		}
		// With no match the menu still reports one row, but slot 0 must be empty and inactive.
		menu.setSearchQuery("missing_item");
		if (menu.getTotalRows() != 1 || menu.getSlot(0).hasItem() || menu.getSlot(0).isActive()) {
			throw helper.assertionException("test.ghostworks.fae_storage.search_empty");
		}

		menu.setCarried(new ItemStack(Items.DIAMOND, 3));
		// Clicking the inactive slot must leave the carried three diamonds untouched.
		menu.clicked(0, 0, ContainerInput.PICKUP, player);
		if (!menu.getCarried().is(Items.DIAMOND) || menu.getCarried().getCount() != 3) {
			throw helper.assertionException("test.ghostworks.fae_storage.phantom_slot_carried_item");
		}
		menu.setCarried(ItemStack.EMPTY);
		// Swapping with an empty, inactive storage slot must leave the hotbar item in place.
		player.getInventory().setItem(0, new ItemStack(Items.EMERALD));
		// Swap with button 0 targets hotbar slot 0. Against an empty, inactive slot the emerald
		// must stay where it is.
		menu.clicked(0, 0, ContainerInput.SWAP, player);
		if (!player.getInventory().getItem(0).is(Items.EMERALD)) {
			throw helper.assertionException("test.ghostworks.fae_storage.phantom_slot_hotbar_item");
		}
		// Clearing the query restores the full 11 rows and the maximum scroll of 5.
		menu.setSearchQuery("");
		if (menu.getTotalRows() != 11 || menu.getMaxScrollRow() != 5) {
			throw helper.assertionException("test.ghostworks.fae_storage.search_clear_order");
		}
		menu.setSearchQuery("minecraft:iron_ingot");
		// With the iron search active, the near chest changes behind the menu: slot 0 becomes dirt
		// and the iron moves to slot 1 as a stack of 7.
		nearChest.setItem(0, new ItemStack(Items.DIRT));
		nearChest.setItem(1, new ItemStack(Items.IRON_INGOT, 7));
		// The chest changed under the current search, so a click on the old mapping
		// must leave both the carried stack and the chest untouched.
		menu.setCarried(new ItemStack(Items.DIAMOND, 3));
		// After the click, the carried stack must still hold 3 diamonds and the chest slot 7 iron.
		menu.clicked(0, 0, ContainerInput.PICKUP, player);
		if (menu.getCarried().getCount() != 3 || nearChest.getItem(1).getCount() != 7) {
			throw helper.assertionException("A click on an outdated search mapping must be rejected");
		}
		menu.setCarried(ItemStack.EMPTY);
		// broadcastChanges refreshes the search, after which slot 0 must show the 7 iron from its
		// new place.
		menu.broadcastChanges();
		if (!menu.getSlot(0).getItem().is(Items.IRON_INGOT)
				|| menu.getSlot(0).getItem().getCount() != 7) {
			throw helper.assertionException("Storage search must refresh after hopper/player changes");
		}

		// Replacing half of the double chest detaches the storage behind the open menu.
		List<Slot> sourcesBefore = menu.getRecipeTransferSourceSlots();
		// Removing and replacing the far half leaves two single chests, so the 54-slot container
		// the menu was built on no longer exists.
		helper.setBlock(new BlockPos(7, 2, 2), Blocks.AIR);
		helper.setBlock(new BlockPos(7, 2, 2), Blocks.CHEST);
		ItemStack held = new ItemStack(Items.DIAMOND, 3);
		menu.setCarried(held);
		menu.clicked(0, 0, ContainerInput.PICKUP, player);
		// The menu must report invalid and keep the carried diamonds. The slot list taken before
		// the change must show empty, and shift-click on slot 0 must return an empty stack.
		if (menu.stillValid(player)
				|| menu.getCarried().getCount() != 3
				|| !sourcesBefore.getFirst().getItem().isEmpty()
				|| !menu.quickMoveStack(player, 0).isEmpty()) {
			throw helper.assertionException("Detached storage must reject click, shift-click and JEI access");
		}
		menu.setCarried(ItemStack.EMPTY);
		menu.removed(player);

		FaeCoreMenu relayMenu = new FaeCoreMenu(0, player.getInventory(), core);
		List<Slot> relaySources = relayMenu.getRecipeTransferSourceSlots();
		// A fresh menu opened on the core must lose validity, and its listed sources must show
		// empty, once the first relay is broken.
		helper.setBlock(relayPos, Blocks.AIR);
		if (relayMenu.stillValid(player) || !relaySources.getFirst().getItem().isEmpty()) {
			throw helper.assertionException("Breaking a relay must invalidate its open storage menu");
		}
		relayMenu.removed(player);
		helper.succeed();
	}

    /**
     * Checks the cursed furnace's item capability from both faces inside transactions, then checks
     * that vanilla hoppers above and below move items in and out.
     */
    private static void verifyMachineItemCapabilities(final GameTestHelper helper) {
        final BlockPos localPos = new BlockPos(2, 2, 2);
        helper.setBlock(localPos, Ghostworks.CURSED_FURNACE.get());
        final BlockPos worldPos = helper.absolutePos(localPos);
        final CursedFurnaceBlockEntity furnace = helper.getBlockEntity(localPos, CursedFurnaceBlockEntity.class);
        // Queries the top face; a missing capability fails at once.
        final ResourceHandler<ItemResource> top = helper.getLevel().getCapability(Capabilities.Item.BLOCK, worldPos, Direction.UP);
        if (top == null) throw helper.assertionException("test.ghostworks.machine_items.missing_capability");

        // Inside one root transaction, 3 carbon must go into slot 0 and 1 iron ore into slot 1,
        // while a diamond offered to output slot 2 must be refused. Commit makes the inserts
        // stick; closing the block without committing would roll them back.
        try (Transaction transaction = Transaction.openRoot()) {
            final int carbon = top.insert(0, ItemResource.of(Ghostworks.CURSED_CARBON.get()), 3, transaction);
            final int ore = top.insert(1, ItemResource.of(Items.IRON_ORE), 1, transaction);
            final int rejectedOutput = top.insert(2, ItemResource.of(Items.DIAMOND), 1, transaction);
            if (carbon != 3 || ore != 1 || rejectedOutput != 0) {
                throw helper.assertionException("test.ghostworks.machine_items.input_rules");
            }
            transaction.commit();
        }
        if (furnace.getItems().getStackInSlot(0).getCount() != 3
                || !furnace.getItems().getStackInSlot(1).is(Items.IRON_ORE)) {
            throw helper.assertionException("test.ghostworks.machine_items.insert_commit");
        }

        furnace.getItems().setStackInSlot(2, new ItemStack(Items.IRON_INGOT));
        // From below, extracting from input slot 1 must return 0, and extracting the ingot from
        // output slot 2 must return 1 and leave the output empty after commit.
        final ResourceHandler<ItemResource> bottom = helper.getLevel().getCapability(Capabilities.Item.BLOCK, worldPos, Direction.DOWN);
        if (bottom == null) throw helper.assertionException("test.ghostworks.machine_items.missing_bottom_capability");
        try (Transaction transaction = Transaction.openRoot()) {
            final int rejectedInput = bottom.extract(1, ItemResource.of(Items.IRON_ORE), 1, transaction);
            final int extractedOutput = bottom.extract(2, ItemResource.of(Items.IRON_INGOT), 1, transaction);
            if (rejectedInput != 0 || extractedOutput != 1) {
                throw helper.assertionException("test.ghostworks.machine_items.output_rules");
            }
            transaction.commit();
        }
        if (!furnace.getItems().getStackInSlot(2).isEmpty()) {
            throw helper.assertionException("test.ghostworks.machine_items.extract_commit");
        }

        final BlockPos topHopperPos = localPos.above();
        final BlockPos bottomHopperPos = localPos.below();
        // Both hoppers face down: the top one sits above the furnace and the bottom one under it.
        helper.setBlock(topHopperPos, Blocks.HOPPER.defaultBlockState()
                .setValue(HopperBlock.FACING, Direction.DOWN));
        helper.setBlock(bottomHopperPos, Blocks.HOPPER.defaultBlockState()
                .setValue(HopperBlock.FACING, Direction.DOWN));
        final HopperBlockEntity topHopper = helper.getBlockEntity(topHopperPos, HopperBlockEntity.class);
        final HopperBlockEntity bottomHopper = helper.getBlockEntity(
                bottomHopperPos, HopperBlockEntity.class);
        // One more carbon goes in the top hopper and a gold ingot in the output. After 20 ticks
        // carbon must read 4 (3 + 1) with the hopper empty, and the gold must have moved to the
        // bottom hopper.
        topHopper.setItem(0, new ItemStack(Ghostworks.CURSED_CARBON.get()));
        furnace.getItems().setStackInSlot(2, new ItemStack(Items.GOLD_INGOT));
        helper.runAfterDelay(20L, () -> {
            if (!topHopper.getItem(0).isEmpty()
                    || furnace.getItems().getStackInSlot(0).getCount() != 4) {
                throw helper.assertionException("test.ghostworks.machine_items.vanilla_hopper_insert");
            }
            if (!bottomHopper.getItem(0).is(Items.GOLD_INGOT)
                    || !furnace.getItems().getStackInSlot(2).isEmpty()) {
                throw helper.assertionException("test.ghostworks.machine_items.vanilla_hopper_extract");
            }
            helper.succeed();
        });
    }

    /**
     * Checks that the mod's monster and creature categories are distinct objects from the built-in
     * ones, with per-chunk caps of 40 and 35. The listed entity types must use them, and the
     * built-in caps must still be 70 and 10.
     */
    private static void verifyGhostworksMobPools(final GameTestHelper helper) {
        if (GhostworksMobCategories.MONSTER == MobCategory.MONSTER
                || GhostworksMobCategories.CREATURE == MobCategory.CREATURE
                || GhostworksMobCategories.MONSTER.getMaxInstancesPerChunk() != 40
                || GhostworksMobCategories.CREATURE.getMaxInstancesPerChunk() != 35) {
            throw helper.assertionException("test.ghostworks.mob_pool.categories");
        }
        if (Ghostworks.CURSED_CHICKEN.get().getCategory() != GhostworksMobCategories.MONSTER
                || Ghostworks.MOSSROT_SKELETON.get().getCategory() != GhostworksMobCategories.MONSTER
                || Ghostworks.DEMON_SLAYER_BOSS.get().getCategory() != GhostworksMobCategories.MONSTER
                || Ghostworks.GOBBLING.get().getCategory() != GhostworksMobCategories.CREATURE
                || Ghostworks.GILDED_GIRTHLING.get().getCategory() != GhostworksMobCategories.CREATURE
                || Ghostworks.VILLAGE_GUARD.get().getCategory() != GhostworksMobCategories.CREATURE
                || Ghostworks.QUEST_WARDEN.get().getCategory() != GhostworksMobCategories.CREATURE
                || Ghostworks.NETHER_BROKER.get().getCategory() != GhostworksMobCategories.CREATURE) {
            throw helper.assertionException("test.ghostworks.mob_pool.assignments");
        }
        if (MobCategory.MONSTER.getMaxInstancesPerChunk() != 70
                || MobCategory.CREATURE.getMaxInstancesPerChunk() != 10) {
            throw helper.assertionException("test.ghostworks.mob_pool.vanilla_unchanged");
        }
        helper.succeed();
    }

    private static void verifyNetherBrokerContract(final GameTestHelper helper) {
        // Spawns the broker with AI and sets its portal home to its own spawn block.
        final NetherBrokerEntity broker = helper.spawn(Ghostworks.NETHER_BROKER.get(), new BlockPos(5, 2, 5));
        broker.setPortalHome(helper.absolutePos(new BlockPos(5, 2, 5)));
        // Looks the type up by its registry id and compares it with the registered type, the spawn
        // egg's type and the spawned entity's type.
        final var commandType = BuiltInRegistries.ENTITY_TYPE.getValue(
                Identifier.fromNamespaceAndPath("ghostworks", "nether_broker"));
        final ItemStack spawnEgg = new ItemStack(Ghostworks.NETHER_BROKER_SPAWN_EGG.get());
        // Expected stats, compared exactly: appearance variant 3, 80 health, 20 armour, 8
        // toughness and 7 attack damage.
        if (commandType != Ghostworks.NETHER_BROKER.get()
                || !SpawnEggItem.spawnsEntity(spawnEgg, Ghostworks.NETHER_BROKER.get())
                || broker.getType() != commandType
                || broker.getAppearanceVariant() != 3
                || broker.getAttributeValue(Attributes.MAX_HEALTH) != 80.0
                || broker.getAttributeValue(Attributes.ARMOR) != 20.0
                || broker.getAttributeValue(Attributes.ARMOR_TOUGHNESS) != 8.0
                || broker.getAttributeValue(Attributes.ATTACK_DAMAGE) != 7.0) {
            throw helper.assertionException("test.ghostworks.nether_broker.spawn_identity"
                    + " command=" + commandType
                    + " entity=" + broker.getType()
                    + " egg=" + SpawnEggItem.getType(spawnEgg)
                    + " appearance=" + broker.getAppearanceVariant());
        }

        final ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        // A random UUID keeps this player's per-player quest data apart from any other mock
        // player's.
        player.setUUID(UUID.randomUUID());
        final BlockPos playerPos = helper.absolutePos(new BlockPos(7, 2, 5));
        player.snapTo(playerPos.getX() + 0.5, playerPos.getY(), playerPos.getZ() + 0.5, 0.0F, 0.0F);

        // The first interaction assigns a quest. Its item must not be air, its count must lie from
        // 1 to 64, and a difficulty must be set.
        broker.interact(player, InteractionHand.MAIN_HAND, broker.position());
        final int required = broker.getQuestCount(player.getUUID());
        final Item requested = broker.getQuestItem(player.getUUID());
        if (!broker.hasQuest(player.getUUID())
                || requested == Items.AIR
                || required <= 0
                || required > 64
                || broker.getQuestDifficulty(player.getUUID()) == null) {
            throw helper.assertionException("test.ghostworks.nether_broker.assignment");
        }
        // Exactly the requested items are added before the second interaction turns the quest in.
        // The reward check then scans every slot for any non-empty stack.
        player.getInventory().add(new ItemStack(requested, required));
        broker.interact(player, InteractionHand.MAIN_HAND, broker.position());
        boolean hasReward = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (!player.getInventory().getItem(slot).isEmpty()) {
                hasReward = true;
                break;
            }
        }
        // The cooldown must end after the current game time and no more than 12 minutes, 14,400
        // ticks, later.
        final long cooldown = broker.getQuestCooldownUntil(player.getUUID());
        if (broker.hasQuest(player.getUUID()) || !hasReward
                || cooldown <= helper.getLevel().getGameTime()
                || cooldown > helper.getLevel().getGameTime() + 12L * 60L * 20L) {
            throw helper.assertionException("test.ghostworks.nether_broker.completion");
        }

        final UUID returningPlayer = UUID.randomUUID();
        final UUID newPlayer = UUID.randomUUID();
        // An unknown player is ready at time 0. After a greeting recorded at 0, the same player is
        // not ready at 11,999 but is ready at 12,000, while another player is unaffected.
        if (!broker.isGreetingReady(returningPlayer, 0L)) {
            throw helper.assertionException("test.ghostworks.nether_broker.initial_greeting");
        }
        broker.recordGreeting(returningPlayer, 0L);
        if (broker.isGreetingReady(returningPlayer, 11_999L)
                || !broker.isGreetingReady(returningPlayer, 12_000L)
                || !broker.isGreetingReady(newPlayer, 1L)) {
            throw helper.assertionException("test.ghostworks.nether_broker.reusable_greeting");
        }

        // The start time is read in the same tick as both hits, so the anger end time can be
        // compared exactly against angerStart + 18,000 ticks (15 minutes).
        final long angerStart = helper.getLevel().getGameTime();
        broker.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 2.0F);
        // One hit only warns: the broker must not be angry yet.
        if (broker.isAngry()) throw helper.assertionException("test.ghostworks.nether_broker.first_hit_warning");
        broker.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 2.0F);
        final ServerPlayer lockedPlayer = helper.makeMockServerPlayerInLevel();
        lockedPlayer.setGameMode(GameType.SURVIVAL);
        lockedPlayer.setUUID(UUID.randomUUID());
        // A second, different player is then refused a quest, which shows that anger locks quests
        // for everyone, not only the attacker.
        broker.interact(lockedPlayer, InteractionHand.MAIN_HAND, broker.position());
        if (!broker.isAngry() || !broker.isQuestLocked()
                || broker.getAngryUntil() != angerStart + 15L * 60L * 20L
                || broker.hasQuest(lockedPlayer.getUUID())) {
            throw helper.assertionException("test.ghostworks.nether_broker.shared_anger_lockout"
                    + " angry=" + broker.isAngry()
                    + " locked=" + broker.isQuestLocked()
                    + " angryUntil=" + broker.getAngryUntil()
                    + " expected=" + (angerStart + 15L * 60L * 20L)
                    + " quest=" + broker.hasQuest(lockedPlayer.getUUID()));
        }

        final Zombie zombie = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(6, 2, 5));
        final float health = broker.getHealth();
        // A zombie must not be able to attack the broker, its hit must be rejected, and health
        // must stay exactly the same.
        if (zombie.canAttack(broker)
                || broker.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(zombie), 5.0F)
                || broker.getHealth() != health) {
            throw helper.assertionException("test.ghostworks.nether_broker.mob_safety");
        }
        helper.succeed();
    }

    private static void verifyRuinedPortalBrokers(final GameTestHelper helper) {
        // A fixed seed makes the eligibility draws repeatable between runs.
        final long seed = 0x5EED_BEEFL;
        int eligible = 0;
        // Samples 1,000 positions, stepping x by 31 and z by -17. Each key is checked twice, and
        // both answers must match.
        for (int index = 0; index < 1_000; index++) {
            final long key = RuinedPortalBrokerData.portalKey(new BlockPos(index * 31, 64, index * -17));
            final boolean first = RuinedPortalBrokerData.isEligible(seed, key);
            if (first != RuinedPortalBrokerData.isEligible(seed, key)) {
                throw helper.assertionException("test.ghostworks.ruined_portal.determinism");
            }
            if (first) eligible++;
        }
        // The eligible share must land between 24% and 36% of the samples.
        if (eligible < 240 || eligible > 360) {
            throw helper.assertionException("test.ghostworks.ruined_portal.distribution eligible=" + eligible);
        }

        // A claimed portal key must survive an encode and a parse through the codec in JSON form.
        final RuinedPortalBrokerData data = new RuinedPortalBrokerData();
        final long claimed = RuinedPortalBrokerData.portalKey(new BlockPos(120, 70, -340));
        data.claim(claimed);
        final JsonObject saved = RuinedPortalBrokerData.CODEC.encodeStart(
                JsonOps.INSTANCE, data).getOrThrow().getAsJsonObject();
        final RuinedPortalBrokerData loaded = RuinedPortalBrokerData.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow();
        if (!loaded.isClaimed(claimed)) throw helper.assertionException("test.ghostworks.ruined_portal.persistence");
        helper.succeed();
    }

    /**
     * Runs the quest cycle with one player: assignment, then a turn-in with reward and cooldown,
     * then a third interaction that must not hand out a new quest while the cooldown runs.
     */
    private static void verifyQuestWardenContract(final GameTestHelper helper) {
        final QuestWardenEntity warden = helper.spawn(Ghostworks.QUEST_WARDEN.get(), new BlockPos(5, 2, 5));
        warden.setQuestHome(helper.absolutePos(new BlockPos(5, 2, 5)));
        final ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setUUID(UUID.randomUUID());
        final BlockPos playerPos = helper.absolutePos(new BlockPos(7, 2, 5));
        player.snapTo(playerPos.getX() + 0.5, playerPos.getY(), playerPos.getZ() + 0.5, 0.0F, 0.0F);

        final InteractionResult assigned = warden.interact(
                player, InteractionHand.MAIN_HAND, warden.position());
        final int required = warden.getQuestCount(player.getUUID());
        final Item requested = warden.getQuestItem(player.getUUID());
        // Both interactions must return a result that consumes the action.
        if (!assigned.consumesAction()
                || !warden.hasQuest(player.getUUID())
                || requested == Items.AIR
                || required <= 0
                || required > 64
                || warden.getQuestDifficulty(player.getUUID()) == null) {
            throw helper.assertionException("test.ghostworks.quest_warden.assignment");
        }

        player.getInventory().add(new ItemStack(requested, required));
        final InteractionResult completed = warden.interact(
                player, InteractionHand.MAIN_HAND, warden.position());
        final long cooldownUntil = warden.getQuestCooldownUntil(player.getUUID());
        boolean hasReward = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (!player.getInventory().getItem(slot).isEmpty()) {
                hasReward = true;
                break;
            }
        }
        // The cooldown ceiling here is 10 minutes, 12,000 ticks, against 12 minutes for the
        // broker.
        if (!completed.consumesAction()
                || warden.hasQuest(player.getUUID())
                || !hasReward
                || cooldownUntil <= helper.getLevel().getGameTime()
                || cooldownUntil > helper.getLevel().getGameTime() + 10L * 60L * 20L) {
            throw helper.assertionException("test.ghostworks.quest_warden.completion_and_cooldown");
        }

        warden.interact(player, InteractionHand.MAIN_HAND, warden.position());
        if (warden.hasQuest(player.getUUID())) {
            throw helper.assertionException("test.ghostworks.quest_warden.cooldown_or_spacing");
        }
        helper.succeed();
    }

    private static void verifyQuestWardenDefense(final GameTestHelper helper) {
        // Lays a 43-by-11 stone floor reaching from the warden's home past the x 40 position used
        // in the boundary step.
        for (int x = 0; x <= 42; x++) {
            for (int z = 0; z <= 10; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
            }
        }
        final BlockPos home = helper.absolutePos(new BlockPos(5, 2, 5));
        final QuestWardenEntity warden = helper.spawn(Ghostworks.QUEST_WARDEN.get(), new BlockPos(5, 2, 5));
        warden.setQuestHome(home);
        final Zombie zombie = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(6, 2, 5));
        final float health = warden.getHealth();
        final boolean mobDamage = warden.hurtServer(
                helper.getLevel(), helper.getLevel().damageSources().mobAttack(zombie), 5.0F);
        // A zombie's hit must be rejected, leave health unchanged and set no target. The zombie
        // must not be able to attack the warden, and the warden's armour must be at least 15.
        if (mobDamage || zombie.canAttack(warden) || warden.getHealth() != health
                || warden.getTarget() != null || warden.getAttributeValue(Attributes.ARMOR) < 15.0) {
            throw helper.assertionException("test.ghostworks.quest_warden.neutral_and_armored");
        }
        zombie.discard();
        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setUUID(UUID.randomUUID());
        // The player stands 9 blocks east of home when hitting, and the hit must lock quests for
        // that player.
        final BlockPos far = helper.absolutePos(new BlockPos(14, 2, 5));
        player.snapTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5, 0.0F, 0.0F);
        warden.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0F);
        if (!warden.isQuestLocked(player.getUUID())) {
            throw helper.assertionException("test.ghostworks.quest_warden.player_lock locked="
                    + warden.isQuestLocked(player.getUUID()));
        }
        // The warden is ticked by hand 12 times. At 9 blocks it must target the player in ranged
        // mode with a crossbow.
        for (int tick = 0; tick < 12; tick++) warden.tick();
        if (warden.getTarget() != player
                || !warden.isRanged()
                || !warden.getMainHandItem().is(Items.CROSSBOW)) {
            throw helper.assertionException("test.ghostworks.quest_warden.ranged_switch"
                    + " target=" + (warden.getTarget() == player)
                    + " ranged=" + warden.isRanged()
                    + " hand=" + warden.getMainHandItem());
        }
        final BlockPos close = helper.absolutePos(new BlockPos(7, 2, 5));
        // At 2 blocks, 16 more ticks must switch it to melee with an iron sword.
        player.snapTo(close.getX() + 0.5, close.getY(), close.getZ() + 0.5, 0.0F, 0.0F);
        for (int tick = 0; tick < 16; tick++) warden.tick();
        if (warden.isRanged() || !warden.getMainHandItem().is(Items.IRON_SWORD)) {
            throw helper.assertionException("test.ghostworks.quest_warden.melee_switch");
        }
        final BlockPos outsideHome = helper.absolutePos(new BlockPos(40, 2, 5));
        // At relative x 40, 35 blocks from home, a single tick must drop the target.
        player.snapTo(outsideHome.getX() + 0.5, outsideHome.getY(), outsideHome.getZ() + 0.5, 0.0F, 0.0F);
        warden.tick();
        if (warden.getTarget() != null) {
            throw helper.assertionException("test.ghostworks.quest_warden.home_boundary");
        }
        helper.succeed();
    }

    /**
     * Drives a holy sword on the cursed pedestal across two kill thresholds, one credited kill at
     * a time.
     */
    private static void verifySandaiProgression(GameTestHelper helper) {
        BlockPos pedestalPos = new BlockPos(0, 2, 0);
        helper.setBlock(pedestalPos, Ghostworks.CURSED_PEDESTAL.get());
        CursedPedestalBlockEntity pedestal = helper.getBlockEntity(pedestalPos, CursedPedestalBlockEntity.class);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        ItemStack holySword = Ghostworks.HOLY_SWORD.get().getDefaultInstance();
        Ghostworks.setHolySwordKills(holySword, 999);
        pedestal.getItems().setStackInSlot(0, holySword);
        // From 999, one credited kill must reach 1,000 and mark the sword as awakened.
        pedestal.creditMobKill(player);
        ItemStack awakened = pedestal.getItems().getStackInSlot(0);
        if (!Ghostworks.isPedestalAwakenedSandai(awakened)
                || Ghostworks.getHolySwordKills(awakened) != 1000) {
            throw helper.assertionException("test.ghostworks.sandai.awakening");
        }

        // From 1,499, one more kill must consume the sword and leave exactly one live boss within
        // 8 blocks of the pedestal.
        Ghostworks.setHolySwordKills(awakened, 1499);
        pedestal.creditMobKill(player);
        if (!pedestal.getItems().getStackInSlot(0).isEmpty()) {
            throw helper.assertionException("test.ghostworks.sandai.consumed");
        }
        List<DemonSlayerBossEntity> bosses = helper.getLevel().getEntitiesOfClass(
                DemonSlayerBossEntity.class, new AABB(pedestal.getBlockPos()).inflate(8),
                LivingEntity::isAlive);
        if (bosses.size() != 1 || !bosses.getFirst().isAlive()) {
            throw helper.assertionException("test.ghostworks.sandai.boss_spawn");
        }
        // A direct spawn request while that boss lives must return false.
        if (Ghostworks.spawnDemonSlayerBoss(helper.getLevel(), pedestal.getBlockPos())) {
            throw helper.assertionException("test.ghostworks.sandai.duplicate_boss");
        }
        helper.succeed();
    }

    private static void verifySandaiDataLimits(GameTestHelper helper) {
        ItemStack holySword = Ghostworks.HOLY_SWORD.get().getDefaultInstance();
        // Kill counts are clamped on write: -50 reads back as 0, and 2,000 reads back as 1,500.
        Ghostworks.setHolySwordKills(holySword, -50);
        if (Ghostworks.getHolySwordKills(holySword) != 0) {
            throw helper.assertionException("test.ghostworks.sandai.minimum");
        }
        Ghostworks.setHolySwordKills(holySword, 2_000);
        if (Ghostworks.getHolySwordKills(holySword) != 1_500) {
            throw helper.assertionException("test.ghostworks.sandai.maximum");
        }

        // A fresh Sandai Kitetsu is unmarked. Marking it must make it both awakened and accepted
        // as a pedestal sword.
        ItemStack sandai = Ghostworks.SANDAI_KITETSU.get().getDefaultInstance();
        if (Ghostworks.isPedestalAwakenedSandai(sandai)) {
            throw helper.assertionException("test.ghostworks.sandai.unmarked");
        }
        Ghostworks.markPedestalAwakenedSandai(sandai);
        if (!Ghostworks.isPedestalAwakenedSandai(sandai)
                || !CursedPedestalBlockEntity.isPedestalSword(sandai)) {
            throw helper.assertionException("test.ghostworks.sandai.marked");
        }
        helper.succeed();
    }

    /**
     * Covers the soul lantern features in one run: stick attunement on the pedestal, the distance
     * tables for hunger, delay, strain and fuel, wand fuel storage, private and public lanterns,
     * and a timed teleport whose cost is charged only on arrival.
     */
    private static void verifySoulLanternNetwork(GameTestHelper helper) {
        BlockPos pedestalPos = new BlockPos(0, 2, 0);
        helper.setBlock(pedestalPos, Ghostworks.CURSED_PEDESTAL.get());
        CursedPedestalBlockEntity pedestal = helper.getBlockEntity(pedestalPos, CursedPedestalBlockEntity.class);
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        owner.setGameMode(GameType.SURVIVAL);
        ItemStack stick = Ghostworks.HOLLOW_CHORUS_STICK.get().getDefaultInstance();
        // 199 souls plus one credited kill must turn the stick into the soul attuned stick.
        SoulStickItem.setSouls(stick, 199);
        pedestal.getItems().setStackInSlot(0, stick);
        pedestal.creditMobKill(owner);
        if (!pedestal.getItems().getStackInSlot(0).is(Ghostworks.SOUL_ATTUNED_STICK.get())) {
            throw helper.assertionException("test.ghostworks.soul_lantern.stick_attunement");
        }
        pedestal.getItems().setStackInSlot(0, ItemStack.EMPTY);

        // Each table is sampled at 99, 5,050 and 10,000 blocks along x and for a jump to the End.
        // Hunger stays at 10 in every case.
        if (SoulLanternData.hungerCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(99, 0, 0)) != 10
                || SoulLanternData.hungerCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(5_050, 0, 0)) != 10
                || SoulLanternData.hungerCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(10_000, 0, 0)) != 10
                || SoulLanternData.hungerCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.END.identifier(), BlockPos.ZERO) != 10) {
            throw helper.assertionException("test.ghostworks.soul_lantern.hunger_scale");
        }
        // Delay reads 20, 60 and 100 ticks for the three distances, and a cross-dimension jump
        // costs the same as the 10,000-block sample.
        if (SoulLanternData.travelDelayTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(99, 0, 0)) != 20
                || SoulLanternData.travelDelayTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(5_050, 0, 0)) != 60
                || SoulLanternData.travelDelayTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(10_000, 0, 0)) != 100
                || SoulLanternData.travelDelayTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.END.identifier(), BlockPos.ZERO) != 100) {
            throw helper.assertionException("test.ghostworks.soul_lantern.travel_delay");
        }
        // Strain is 0 at 99 blocks, 1,800 ticks at 5,050, and 3,600 at 10,000 or across
        // dimensions.
        if (SoulLanternData.soulStrainTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(99, 0, 0)) != 0
                || SoulLanternData.soulStrainTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(5_050, 0, 0)) != 1_800
                || SoulLanternData.soulStrainTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(10_000, 0, 0)) != 3_600
                || SoulLanternData.soulStrainTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.END.identifier(), BlockPos.ZERO) != 3_600) {
            throw helper.assertionException("test.ghostworks.soul_lantern.strain_scale");
        }
        // Fuel cost is 1, 5 and 8 items for the same samples, and 8 across dimensions.
        if (SoulLanternData.bypassFuelCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(99, 0, 0)) != 1
                || SoulLanternData.bypassFuelCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(5_050, 0, 0)) != 5
                || SoulLanternData.bypassFuelCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(10_000, 0, 0)) != 8
                || SoulLanternData.bypassFuelCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.END.identifier(), BlockPos.ZERO) != 8) {
            throw helper.assertionException("test.ghostworks.soul_lantern.fuel_scale");
        }
        ItemStack fuelWand = Ghostworks.SOUL_WAND.get().getDefaultInstance();
        SoulWandItem.setFuel(fuelWand, new ItemStack(Ghostworks.CURSED_CARBON.get(), 8));
        // Consuming 3 from 8 stored carbon must leave 5 of the same item.
        if (!SoulWandItem.consumeFuel(fuelWand, false, 3)
                || !SoulWandItem.getFuel(fuelWand).is(Ghostworks.CURSED_CARBON.get())
                || SoulWandItem.getFuel(fuelWand).getCount() != 5) {
            throw helper.assertionException("test.ghostworks.soul_lantern.wand_fuel_storage");
        }

        BlockPos firstRelative = new BlockPos(2, 2, 2);
        BlockPos secondRelative = new BlockPos(6, 2, 2);
        helper.setBlock(firstRelative, Ghostworks.FAE_LANTERN.get());
        helper.setBlock(secondRelative, Ghostworks.FAE_LANTERN.get());
        BlockPos first = helper.absolutePos(firstRelative);
        BlockPos second = helper.absolutePos(secondRelative);
        // The owner holds a wand, wears the full starlight pixie set and carries Travel Curse for
        // 80 ticks; the arrival check requires the curse to still be present.
        owner.setItemInHand(InteractionHand.MAIN_HAND,
                Ghostworks.SOUL_WAND.get().getDefaultInstance());
        owner.setItemSlot(EquipmentSlot.HEAD,
                Ghostworks.STARLIGHT_PIXIE_HELMET.get().getDefaultInstance());
        owner.setItemSlot(EquipmentSlot.CHEST,
                Ghostworks.STARLIGHT_PIXIE_CHESTPLATE.get().getDefaultInstance());
        owner.setItemSlot(EquipmentSlot.LEGS,
                Ghostworks.STARLIGHT_PIXIE_LEGGINGS.get().getDefaultInstance());
        owner.setItemSlot(EquipmentSlot.FEET,
                Ghostworks.STARLIGHT_PIXIE_BOOTS.get().getDefaultInstance());
        owner.addEffect(new MobEffectInstance(Ghostworks.TRAVEL_CURSE, 80, 0, false, true, true));
        owner.snapTo(first.getX() + 0.5, first.getY() + 1, first.getZ() + 0.5, 0, 0);
        SoulLanternData data = SoulLanternData.get(helper.getLevel());
        // The first lantern is configured as private and the second as public. The public one must
        // appear among the destinations opened at the first.
        if (!data.configure(owner, first, "Private Hearth", false).successful()) {
            throw helper.assertionException("test.ghostworks.soul_lantern.private_activation");
        }

        owner.snapTo(second.getX() + 0.5, second.getY() + 1, second.getZ() + 0.5, 0, 0);
        if (!data.configure(owner, second, "Public Crossing", true).successful()
                || data.createOpenData(owner, first).destinations().stream()
                .noneMatch(destination -> destination.name().equals("Public Crossing"))) {
            throw helper.assertionException("test.ghostworks.soul_lantern.public_listing");
        }

        SoulLanternMenu.Destination publicDestination = data.createOpenData(owner, first)
                .destinations().stream()
                .filter(destination -> destination.name().equals("Public Crossing"))
                .findFirst()
                .orElseThrow();
        // Food starts at 20, so the arrival check can expect exactly 10 after the 10-point hunger
        // cost.
        owner.getFoodData().setFoodLevel(20);
        owner.getFoodData().setSaturation(5);
        owner.snapTo(first.getX() + 0.5, first.getY() + 1, first.getZ() + 0.5, 0, 0);
        // The delay for this 4-block hop is read from the same table, and the arrival check is
        // scheduled 2 ticks after it.
        int travelDelay = SoulLanternData.travelDelayTicks(Level.OVERWORLD.identifier(), first,
                Level.OVERWORLD.identifier(), second);
        // Channeling must not charge hunger or move the player before the delay ends
        if (data.beginTeleport(owner, InteractionHand.MAIN_HAND, first,
                publicDestination.id()) != SoulLanternData.TeleportResult.CHANNELING
                || owner.getFoodData().getFoodLevel() != 20
                || !owner.blockPosition().equals(first.above())) {
            throw helper.assertionException("test.ghostworks.soul_lantern.channel_start");
        }

        // The privacy check needs two mock players with different UUIDs. The visitor may not use
        // the private source, nor see it among the destinations at the public lantern.
        ServerPlayer visitor = helper.makeMockServerPlayerInLevel();
        if (visitor.getUUID().equals(owner.getUUID())) {
            throw helper.assertionException("test.ghostworks.soul_lantern.distinct_players");
        }
        if (data.canUseSource(visitor, first)
                || data.createOpenData(visitor, second).destinations().stream()
                .anyMatch(destination -> destination.name().equals("Private Hearth"))) {
            throw helper.assertionException("test.ghostworks.soul_lantern.private_visibility");
        }

        helper.runAfterDelay(travelDelay + 2L, () -> {
            // On arrival, food must be 10 and the player's block directly above the second
            // lantern.
            if (owner.getFoodData().getFoodLevel() != 10
                    || !owner.blockPosition().equals(second.above())) {
                throw helper.assertionException("test.ghostworks.soul_lantern.teleport_or_cost food="
                        + owner.getFoodData().getFoodLevel() + " position=" + owner.blockPosition());
            }
            if (!owner.hasEffect(Ghostworks.TRAVEL_CURSE)) {
                throw helper.assertionException("test.ghostworks.soul_lantern.travel_curse_bypasses_starlight");
            }
            helper.succeed();
        });
    }

    private static void verifyCastleBossDefeat(GameTestHelper helper) {
        int baseY = 80;
        // Builds a saved castle record by hand and parses it through the codec, the same decode
        // path stored data takes, with the boss placed but not defeated.
        JsonObject saved = new JsonObject();
        saved.addProperty("stage", 7);
        saved.addProperty("base_y", baseY);
        saved.addProperty("decorated", true);
        saved.addProperty("masonry_version", 1);
        saved.addProperty("exterior_version", 18);
        saved.addProperty("boss_placed", true);
        saved.addProperty("boss_defeated", false);
        saved.addProperty("dungeon_version", 2);
        saved.addProperty("landscape_version", 1);
        saved.addProperty("sentinel_population_version", 1);
        RuinedCastleData castle = RuinedCastleData.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow();

        BlockPos center = new BlockPos(2_000, baseY, 2_000);
        // Fog-clear bounds around a centre at y 80: 64 blocks out at 56 above is inside, 65 blocks
        // out at the same height is outside, and 33 below is outside.
        if (!RuinedCastleData.isWithinFogClearBounds(center, center.getX() + 64.0,
                center.getY() + 56.0, center.getZ())
                || RuinedCastleData.isWithinFogClearBounds(center, center.getX() + 65.0,
                center.getY(), center.getZ())
                || RuinedCastleData.isWithinFogClearBounds(center, center.getX(),
                center.getY() - 33.0, center.getZ())) {
            throw helper.assertionException("test.ghostworks.castle.fog_bounds");
        }

        // Marking the sentinel defeated must show up in the encoded record, while boss_placed
        // stays true.
        castle.markSentinelDefeated(helper.getLevel(), center);
        JsonObject persisted = RuinedCastleData.CODEC.encodeStart(JsonOps.INSTANCE, castle)
                .getOrThrow().getAsJsonObject();
        if (!persisted.get("boss_defeated").getAsBoolean()
                || !persisted.get("boss_placed").getAsBoolean()) {
            throw helper.assertionException("test.ghostworks.castle.defeat_persisted");
        }
        helper.succeed();
    }

    private static void verifyLandmarkPlacementPaths(GameTestHelper helper) {
        // Step 0 returns the start with y 0, and each step moves 512 blocks outward on both axes
        // in the direction of each coordinate's sign: (2000, -2000) at step 3 goes to (3536,
        // -3536).
        if (!FreshLandmarkPlacement.candidate(2_000, 2_000, 0).equals(new BlockPos(2_000, 0, 2_000))
                || !FreshLandmarkPlacement.candidate(2_000, 2_000, 1).equals(new BlockPos(2_512, 0, 2_512))
                || !FreshLandmarkPlacement.candidate(-2_000, -2_000, 2).equals(new BlockPos(-3_024, 0, -3_024))
                || !FreshLandmarkPlacement.candidate(2_000, -2_000, 3).equals(new BlockPos(3_536, 0, -3_536))
                || !FreshLandmarkPlacement.candidate(-2_000, 2_000, 1).equals(new BlockPos(-2_512, 0, 2_512))) {
            throw helper.assertionException("test.ghostworks.landmark.outward_path");
        }

        // Each landmark record is parsed from JSON with an explicit centre, one per quadrant, and
        // must report that centre back.
        JsonObject castleSaved = new JsonObject();
        castleSaved.addProperty("stage", 7);
        castleSaved.addProperty("base_y", 80);
        castleSaved.addProperty("center_x", 3_024);
        castleSaved.addProperty("center_z", 3_024);
        RuinedCastleData castle = RuinedCastleData.CODEC.parse(JsonOps.INSTANCE, castleSaved)
                .getOrThrow();
        JsonObject librarySaved = new JsonObject();
        librarySaved.addProperty("stage", 7);
        librarySaved.addProperty("base_y", 75);
        librarySaved.addProperty("center_x", -3_024);
        librarySaved.addProperty("center_z", -3_024);
        TreeLibraryData library = TreeLibraryData.CODEC.parse(JsonOps.INSTANCE, librarySaved)
                .getOrThrow();
        JsonObject moonSaved = new JsonObject();
        moonSaved.addProperty("stage", 10);
        moonSaved.addProperty("base_y", 70);
        moonSaved.addProperty("center_x", 3_024);
        moonSaved.addProperty("center_z", -3_024);
        MoonEaterKeepData moon = MoonEaterKeepData.CODEC.parse(JsonOps.INSTANCE, moonSaved)
                .getOrThrow();
        JsonObject hollowSaved = new JsonObject();
        hollowSaved.addProperty("stage", 5);
        hollowSaved.addProperty("base_y", 72);
        hollowSaved.addProperty("center_x", -3_024);
        hollowSaved.addProperty("center_z", 3_024);
        CorgiHollowData hollow = CorgiHollowData.CODEC.parse(JsonOps.INSTANCE, hollowSaved)
                .getOrThrow();

        if (castle.getCenterX() != 3_024 || castle.getCenterZ() != 3_024
                || library.getCenterX() != -3_024 || library.getCenterZ() != -3_024
                || moon.getCenterX() != 3_024 || moon.getCenterZ() != -3_024
                || hollow.getCenterX() != -3_024 || hollow.getCenterZ() != 3_024) {
            throw helper.assertionException("test.ghostworks.landmark.center_persistence");
        }

        // The search starts at the test origin with y 0. After 30 ticks the future must be done
        // and not completed exceptionally.
        BlockPos loadedCenter = helper.absolutePos(BlockPos.ZERO).atY(0);
        CompletableFuture<BlockPos> search = FreshLandmarkPlacement.findFreshCenter(helper.getLevel(),
                loadedCenter.getX(), loadedCenter.getZ(), 0);
        helper.runAfterDelay(30L, () -> {
            if (!search.isDone() || search.isCompletedExceptionally()) {
                throw helper.assertionException("test.ghostworks.landmark.disk_search");
            }
            BlockPos selected = search.join();
            int deltaX = selected.getX() - loadedCenter.getX();
            int deltaZ = selected.getZ() - loadedCenter.getZ();
            // The chosen centre must lie on the outward diagonal: equal, non-zero x and z offsets
            // that are multiples of 512, each with the same sign as the origin's coordinate on
            // that axis. From (100, 0, 200), an answer of (612, 0, 712) passes.
            if (deltaX == 0 || Math.abs(deltaX) != Math.abs(deltaZ)
                    || Math.abs(deltaX) % 512 != 0
                    || Integer.signum(deltaX) != Integer.signum(loadedCenter.getX())
                    || Integer.signum(deltaZ) != Integer.signum(loadedCenter.getZ())) {
                throw helper.assertionException("test.ghostworks.landmark.loaded_chunk_skip");
            }
            helper.succeed();
        });
    }

    /** Verify tuned attributes and client presentation defaults. */
    private static void verifyCastleEntityAttributes(GameTestHelper helper) {
        // The pouncer must render at 0.56 width scale and 0.53 height scale, with no spawn drop
        // animation and no cursed head. Its knockback must be at least 1.39 and its speed at most
        // 0.32. The sentinel must move at 0.30 and have at least 260 health.
        var pouncer = helper.spawnWithNoFreeWill(Ghostworks.LEAFBOUND_POUNCER.get(), new BlockPos(0, 2, 0));
        var sentinel = helper.spawnWithNoFreeWill(Ghostworks.SENTINEL_OVERLORD.get(), new BlockPos(2, 2, 0));
        if (!Mth.equal(pouncer.getVisualScale(), 0.56F)
                || !Mth.equal(pouncer.getVisualHeightScale(), 0.53F)
                || pouncer.hasSpawnDropAnimation() || pouncer.shouldShowCursedHead()) {
            throw helper.assertionException("test.ghostworks.pouncer.presentation");
        }
        if (pouncer.getAttributeValue(Attributes.ATTACK_KNOCKBACK) < 1.39
                || pouncer.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.32) {
            throw helper.assertionException("test.ghostworks.pouncer.attributes");
        }
        if (Math.abs(sentinel.getAttributeValue(Attributes.MOVEMENT_SPEED) - 0.30) > 0.0001
                || sentinel.getAttributeValue(Attributes.MAX_HEALTH) < 260.0) {
            throw helper.assertionException("test.ghostworks.sentinel.attributes");
        }
        helper.succeed();
    }

    private static void verifyGloamButcherHounds(GameTestHelper helper) {
        // Clears a 13-by-13 column of air from y 3 to 24 around the butcher's spawn before any
        // hounds are spawned.
        for (int x = 2; x <= 14; x++) for (int z = 2; z <= 14; z++)
            for (int y = 3; y <= 24; y++) helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
        var butcher = helper.spawnWithNoFreeWill(Ghostworks.GLOAM_BUTCHER.get(), new BlockPos(8, 2, 8));
        int spawned = Ghostworks.spawnGloamHounds(helper.getLevel(), butcher, helper.getLevel().getRandom());
        // Hounds are found by the entity tag that carries the butcher's UUID, within 8 blocks
        // sideways and 4 vertically.
        var tag = "ghostworks:gloam_hound:" + butcher.getUUID();
        var hounds = helper.getLevel().getEntitiesOfClass(Wolf.class, butcher.getBoundingBox().inflate(8.0, 4.0, 8.0),
                hound -> hound.entityTags().contains(tag));
        // The spawn call and the tag search must both count exactly two, and each hound must be
        // leashed to the butcher.
        if (spawned != 2 || hounds.size() != 2) throw helper.assertionException("test.ghostworks.butcher.hound_count");
        if (hounds.stream().anyMatch(hound -> !hound.isLeashed() || hound.getLeashHolder() != butcher))
            throw helper.assertionException("test.ghostworks.butcher.hound_leashes");
        helper.succeed();
    }

    private static void verifyGobblingItemCleanup(GameTestHelper helper) {
        // The gobbling has AI, so it must find and eat the loose cobblestone by itself. The sheep
        // has no AI and serves only as an attack target.
        var gobbling = helper.spawn(Ghostworks.GOBBLING.get(), new BlockPos(0, 2, 0));
        var target = helper.spawnWithNoFreeWill(EntityTypes.SHEEP, new BlockPos(3, 2, 0));
        var edible = helper.spawnItem(Items.COBBLESTONE, new BlockPos(0, 2, 1));
        var protectedItem = helper.spawnItem(Items.DIAMOND, new BlockPos(1, 2, 1));
        // This tag marks a dropped item that must not be eaten, so the diamond is not edible while
        // the cobblestone is.
        protectedItem.addTag("ghostworks:gobbling_protected");
        // Max health must be 10, and doHurtTarget on the sheep must return false.
        if (Math.abs(gobbling.getAttributeValue(Attributes.MAX_HEALTH) - 10.0) > 0.0001
                || gobbling.doHurtTarget(helper.getLevel(), target)
                || !GobblingEntity.isEdibleDrop(edible) || GobblingEntity.isEdibleDrop(protectedItem))
            throw helper.assertionException("test.ghostworks.gobbling.contract");
        helper.runAfterDelay(35L, () -> {
            // Thirty-five ticks later the cobblestone must be gone, the diamond still there and
            // eating finished.
            if (edible.isAlive() || !protectedItem.isAlive() || gobbling.isEating())
                throw helper.assertionException("test.ghostworks.gobbling.cleanup");
            helper.succeed();
        });
    }

    /** After enough meals the gobbling drops one iron ore that has a pickup delay and is not edible. */
    private static void verifyGobblingIronOre(GameTestHelper helper) {
        var gobbling = helper.spawnWithNoFreeWill(Ghostworks.GOBBLING.get(), new BlockPos(0, 2, 0));
        // The meal count before iron must lie from 4 up to the nine foods below, so each meal gets
        // a different food.
        int meals = gobbling.getMealsUntilIron();
        Item[] foods = new Item[] {
                Items.COBBLESTONE, Items.DIRT, Items.STICK, Items.STRING, Items.BONE,
                Items.ROTTEN_FLESH, Items.WHEAT_SEEDS, Items.LEATHER, Items.FEATHER
        };
        if (meals < 4 || meals > foods.length) throw helper.assertionException("test.ghostworks.gobbling.iron_threshold");
        for (int i = 0; i < meals; i++) {
            final int index = i;
            // Each meal starts 22 ticks after the last, at ticks 1, 23, 45 and so on, by spawning
            // a fresh item beside the gobbling and starting to eat it. The copy of i is needed
            // because the lambda can capture only effectively final values.
            helper.runAtTickTime(1L + i * 22L, () -> {
                var food = helper.spawnItem(foods[index], new BlockPos(0, 2, 1));
                gobbling.startEating(food);
            });
        }
        // Checked at 20 + meals * 22. For 4 meals, the last one starts at tick 67 and the check
        // runs at 108.
        helper.runAtTickTime(20L + meals * 22L, () -> {
            var searchBox = gobbling.getBoundingBox().inflate(3.0);
            var ores = helper.getLevel().getEntitiesOfClass(ItemEntity.class, searchBox,
                    item -> item.isAlive() && item.getItem().is(Items.IRON_ORE));
            // There must be exactly one live iron ore within 3 blocks, with a pickup delay, and it
            // must not count as edible.
            if (ores.size() != 1 || !ores.getFirst().hasPickUpDelay() || GobblingEntity.isEdibleDrop(ores.getFirst())) {
                throw helper.assertionException("test.ghostworks.gobbling.iron_ore");
            }
            helper.succeed();
        });
    }

    /** Unlucky plain foods produce no item; lucky plain foods and weapons follow their special rewards. */
    private static void verifyGobblingSpecialOutputs(GameTestHelper helper) {
        // A cursed sword with bonus 4 and 17 damage; the output must keep the damage value of 17.
        var baseSword = new ItemStack(Ghostworks.CURSED_SWORD.get());
        Ghostworks.setCursedSwordBonus(baseSword, 4);
        baseSword.setDamageValue(17);
        // The second argument is the roll: 1.0 for the sword and the bread, and 0.049 and 0.05 for
        // the carrot, which must give a golden carrot and nothing respectively.
        var dungbane = GobblingEntity.specialOutputFor(baseSword, 1.0F);
        var dungBread = GobblingEntity.specialOutputFor(new ItemStack(Items.BREAD), 1.0F);
        var goldenCarrot = GobblingEntity.specialOutputFor(new ItemStack(Items.CARROT), 0.049F);
        var emptyDrop = GobblingEntity.specialOutputFor(new ItemStack(Items.CARROT), 0.05F);
        // Dung bread must beat plain bread on both nutrition and saturation, and dungbane must
        // also carry the enchantable component.
        if (!dungbane.is(Ghostworks.DUNGBANE.get()) || dungbane.getDamageValue() != 17
                || !dungbane.has(DataComponents.ENCHANTABLE)
                || !dungBread.is(Ghostworks.DUNG_BREAD.get())
                || dungBread.get(DataComponents.FOOD) == null
                || dungBread.get(DataComponents.FOOD).nutrition() <= Foods.BREAD.nutrition()
                || dungBread.get(DataComponents.FOOD).saturation() <= Foods.BREAD.saturation()
                || !goldenCarrot.is(Items.GOLDEN_CARROT) || !emptyDrop.isEmpty()) {
            throw helper.assertionException("test.ghostworks.gobbling.special_outputs");
        }
        var gobbling = helper.spawnWithNoFreeWill(Ghostworks.GOBBLING.get(), new BlockPos(0, 2, 0));
        var cursedItem = helper.spawnItem(Ghostworks.CURSED_SWORD.get(), new BlockPos(0, 2, 1));
        // The spawned item's stack is replaced with the prepared sword, so its damage and bonus
        // reach the gobbling.
        cursedItem.setItem(baseSword);
        gobbling.startEating(cursedItem);
        // After 22 ticks the sword item must be gone and exactly one dungbane with damage 17 must
        // be nearby, not edible.
        helper.runAfterDelay(22L, () -> {
            var outputs = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                    gobbling.getBoundingBox().inflate(3.0),
                    item -> item.isAlive() && item.getItem().is(Ghostworks.DUNGBANE.get()));
            if (cursedItem.isAlive() || outputs.size() != 1
                    || outputs.getFirst().getItem().getDamageValue() != 17
                    || GobblingEntity.isEdibleDrop(outputs.getFirst())) {
                throw helper.assertionException("test.ghostworks.gobbling.dungbane_digestion");
            }
            helper.succeed();
        });
    }

    /** Wreckfin wrecks only boats that carry a passenger. */
    private static void verifyWreckfinBoatBreaking(GameTestHelper helper) {
        var wreckfin = helper.spawnWithNoFreeWill(
                Ghostworks.WRECKFIN_SQUID.get(), new BlockPos(2, 2, 2));
        // create can return null. Both boats are then placed half a block either side of the squid
        // and added to the level.
        var occupiedBoat = EntityTypes.OAK_BOAT.create(helper.getLevel(), EntitySpawnReason.TRIGGERED);
        var emptyBoat = EntityTypes.OAK_BOAT.create(helper.getLevel(), EntitySpawnReason.TRIGGERED);
        if (occupiedBoat == null || emptyBoat == null) throw helper.assertionException("test.ghostworks.wreckfin.boat_creation");
        occupiedBoat.snapTo(wreckfin.getX() + 0.5, wreckfin.getY(), wreckfin.getZ(), 0.0F, 0.0F);
        emptyBoat.snapTo(wreckfin.getX() - 0.5, wreckfin.getY(), wreckfin.getZ(), 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(occupiedBoat);
        helper.getLevel().addFreshEntity(emptyBoat);
        var player = helper.makeMockServerPlayerInLevel();
        player.snapTo(occupiedBoat.getX(), occupiedBoat.getY(), occupiedBoat.getZ(), 0.0F, 0.0F);
        float originalPlayerHealth = player.getHealth();
        // startRiding returns false when the player fails to mount, which fails the test.
        if (!player.startRiding(occupiedBoat)) throw helper.assertionException("test.ghostworks.wreckfin.player_mount");

        // An empty boat is left alone.
        if (wreckfin.tryWreckBoat(helper.getLevel(), emptyBoat) || !emptyBoat.isAlive()) {
            throw helper.assertionException("test.ghostworks.wreckfin.empty_boat_ignored");
        }
        // The occupied boat is wrecked, its rider dismounted and left unharmed.
        if (!wreckfin.tryWreckBoat(helper.getLevel(), occupiedBoat) || occupiedBoat.isAlive()
                || player.isPassenger() || player.getHealth() != originalPlayerHealth) {
            throw helper.assertionException("test.ghostworks.wreckfin.occupied_boat_only");
        }
        helper.succeed();
    }

    /** Feeding only ever consumes one item, even when the thrown stack contains several. */
    private static void verifyGobblingSingleItemChew(GameTestHelper helper) {
        var gobbling = helper.spawnWithNoFreeWill(Ghostworks.GOBBLING.get(), new BlockPos(0, 2, 0));
        var food = helper.spawnItem(Items.COBBLESTONE, new BlockPos(0, 2, 1));
        // The item entity's stack is raised to three cobblestone before eating starts.
        food.setItem(new ItemStack(Items.COBBLESTONE, 3));
        gobbling.startEating(food);

        helper.runAtTickTime(10L, () -> {
            // At tick 10 eating is still in progress and none of the three items is gone.
            if (!gobbling.isEating() || !food.isAlive() || food.getItem().getCount() != 3) {
                throw helper.assertionException("test.ghostworks.gobbling.no_early_bite");
            }
        });
        helper.runAtTickTime(22L, () -> {
            // By tick 22 eating has ended and only one of the three is gone. Eating is then
            // restarted on the same entity, and by tick 44 one more must be gone.
            if (gobbling.isEating() || !food.isAlive() || food.getItem().getCount() != 2) {
                throw helper.assertionException("test.ghostworks.gobbling.single_item");
            }
            gobbling.startEating(food);
        });
        helper.runAtTickTime(44L, () -> {
            if (gobbling.isEating() || !food.isAlive() || food.getItem().getCount() != 1) {
                throw helper.assertionException("test.ghostworks.gobbling.second_single_item");
            }
            helper.succeed();
        });
    }

    /** Echo Fawns vanish when they come within the castle arrival range or are hurt. */
    private static void verifyEchoFawnVanishing(GameTestHelper helper) {
        // The arrival range includes 2048.0 and excludes 2049.0, with 2000.0 as the other
        // argument.
        if (!EchoFawnEntity.isWithinCastleArrivalRange(2048.0, 2000.0)
                || EchoFawnEntity.isWithinCastleArrivalRange(2049.0, 2000.0)) {
            throw helper.assertionException("test.ghostworks.echo_fawn.arrival_boundary");
        }

        var nearCastle = helper.spawnWithNoFreeWill(
                Ghostworks.ECHO_FAWN.get(), new BlockPos(0, 2, 0));
        // A fawn placed at x 2047, z 2000, inside that boundary, must be removed by the arrival
        // check.
        nearCastle.snapTo(2047.0, nearCastle.getY(), 2000.0, 0.0F, 0.0F);
        nearCastle.checkCastleArrival(helper.getLevel());
        if (!nearCastle.isRemoved()) {
            throw helper.assertionException("test.ghostworks.echo_fawn.castle_vanish");
        }

        var harmedFawn = helper.spawnWithNoFreeWill(
                Ghostworks.ECHO_FAWN.get(), new BlockPos(2, 2, 0));
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A 1.0 player hit must remove a second fawn.
        harmedFawn.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(player), 1.0F);
        if (!harmedFawn.isRemoved()) {
            throw helper.assertionException("test.ghostworks.echo_fawn.harm_vanish");
        }
        helper.succeed();
    }

    /** Custom shields carry a blocking component and block correctly in either hand. */
    private static void verifyCustomShieldBlocking(GameTestHelper helper) {
        // Three shield prototypes. Each must carry the blocking component and the block use
        // animation, and must block at least 9.99 of 10 generic damage with 0.0 as the angle
        // argument.
        List<ItemStack> prototypes = List.of(
                Ghostworks.CURSED_SHIELD.get().getDefaultInstance(),
                Ghostworks.SHIELD_OF_DIVINITY.get().getDefaultInstance(),
                Ghostworks.STILLVEIL_AEGIS.get().getDefaultInstance());
        for (ItemStack prototype : prototypes) {
            var blocksAttacks = prototype.get(DataComponents.BLOCKS_ATTACKS);
            if (blocksAttacks == null || prototype.getUseAnimation() != ItemUseAnimation.BLOCK
                    || blocksAttacks.resolveBlockedDamage(
                        helper.getLevel().damageSources().generic(), 10.0F, 0.0) < 9.99F) {
                throw helper.assertionException("test.ghostworks.shield.component");
            }
        }

        // After 6 ticks each shield is tried in each hand from a fresh copy, and the divinity
        // shield is also tried asleep: 3 × 2 + 2 = 8 runs.
        helper.runAfterDelay(6L, () -> {
            for (ItemStack prototype : prototypes) {
                for (InteractionHand hand : InteractionHand.values()) {
                    verifyShieldInHand(helper, prototype.copy(), hand, false);
                    if (prototype.is(Ghostworks.SHIELD_OF_DIVINITY.get())) {
                        // The divinity shield must also block while asleep and exhausted.
                        verifyShieldInHand(helper, prototype.copy(), hand, true);
                    }
                }
            }
            helper.succeed();
        });
    }

    /**
     * Runs one shield, on a new mock player, through raise, front melee, front arrow, rear hit,
     * release and disable.
     */
    private static void verifyShieldInHand(GameTestHelper helper, ItemStack shield,
                                           InteractionHand hand, boolean sleeping) {
        var level = helper.getLevel();
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Yaw 0 faces +z, so an attacker at z + 2 is in front of the player and one at z - 2 is
        // behind.
        player.setYRot(0.0F);
        player.setYHeadRot(0.0F);
        // The asleep case sets a flag in the shield's custom data and an exhausted flag in the
        // player's persistent data; the shield must still raise and block.
        if (sleeping) {
            CustomData.update(DataComponents.CUSTOM_DATA, shield,
                    tag -> tag.putBoolean("GhostworksDivinityShieldAsleep", true));
            player.getPersistentData().putBoolean("GhostworksDivinityShieldExhausted", true);
        }
        player.setItemInHand(hand, shield);

        // use must consume the action, start blocking, and make this very stack instance the use
        // item.
        var held = shield.getItem().use(level, player, hand);
        String context = shield.getItem() + " " + hand + " asleep=" + sleeping;
        if (!held.consumesAction() || !player.isBlocking() || player.getUseItem() != shield) {
            throw helper.assertionException("Shield must raise without fuel: " + context);
        }
        var attacker = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, new BlockPos(0, 2, 2));
        attacker.setPos(player.getX(), player.getY(), player.getZ() + 2.0);
        float oldHealth = player.getHealth();
        // A 6.0 front melee hit must leave health unchanged and add wear.
        player.hurtServer(level,
                level.damageSources().mobAttack(attacker), 6.0F);
        if (player.getHealth() != oldHealth || shield.getDamageValue() <= 0) {
            throw helper.assertionException("Front melee must block and wear the shield: " + context);
        }

        var arrow = helper.spawn(EntityTypes.ARROW, new BlockPos(0, 2, 2));
        arrow.setPos(player.getX(), player.getY(), player.getZ() + 2.0);
        // Clearing the hurt cooldown lets the arrow's hit be processed. It too must leave health
        // unchanged and add more wear.
        player.invulnerableTime = 0;
        int damageBeforeArrow = shield.getDamageValue();
        player.hurtServer(level, level.damageSources().arrow(arrow, attacker), 6.0F);
        if (player.getHealth() != oldHealth || shield.getDamageValue() <= damageBeforeArrow) {
            throw helper.assertionException("Front arrows must block and wear the shield: " + context);
        }

        player.invulnerableTime = 0;
        // From behind, 4.0 damage must get through, and health must drop below the value recorded
        // before the front hits.
        attacker.setPos(player.getX(), player.getY(), player.getZ() - 2.0);
        player.hurtServer(level, level.damageSources().mobAttack(attacker), 4.0F);
        if (player.getHealth() >= oldHealth) {
            throw helper.assertionException("An unpowered shield must not block rear attacks: " + context);
        }

        player.stopUsingItem();
        player.invulnerableTime = 0;
        // After release the baseline is refreshed. A front hit must now hurt, and the player must
        // no longer be blocking.
        oldHealth = player.getHealth();
        attacker.setPos(player.getX(), player.getY(), player.getZ() + 2.0);
        player.hurtServer(level, level.damageSources().mobAttack(attacker), 4.0F);
        if (player.isBlocking() || player.getHealth() >= oldHealth) {
            throw helper.assertionException("Releasing use must stop blocking: " + context);
        }

        shield.getItem().use(level, player, hand);
        var blocksAttacks = shield.get(DataComponents.BLOCKS_ATTACKS);
        // Disabling the shield must end its use and put it on cooldown.
        blocksAttacks.disable(level, player, 5.0F, shield);
        if (player.isUsingItem() || !player.getCooldowns().isOnCooldown(shield)) {
            throw helper.assertionException("Shield disabling must stop use and apply a cooldown: "
                    + context);
        }
        // The zombie and the arrow are discarded because this method runs eight times at the same
        // positions.
        attacker.discard();
        arrow.discard();
    }

    /** Armor absorbs hits until it breaks; only then does the Moon Eater lose health. */
    private static void verifyMoonEaterArmorBreak(GameTestHelper helper) {
        var moonEater = helper.spawnWithNoFreeWill(
                Ghostworks.MOON_EATER.get(), new BlockPos(0, 2, 0));
        var attacker = helper.makeMockPlayer(GameType.SURVIVAL);
        float originalHealth = moonEater.getHealth();
        // Chip damage is a quarter of the maximum armour integrity, so four strikes use it up
        // exactly.
        float chipDamage = MoonEaterEntity.getMaxArmorIntegrity() / 4.0F;

        // Each strike removes a quarter of the armor, so the fourth one breaks it.
        for (int hit = 0; hit < 3; hit++) {
            // Armour hits must still be reported as applied, even though health stays at its
            // starting value.
            if (!moonEater.hurtServer(helper.getLevel(),
                    helper.getLevel().damageSources().playerAttack(attacker), chipDamage)) {
                throw helper.assertionException("test.ghostworks.moon_eater.scale_hit_rejected");
            }
        }
        // After three strikes: not vulnerable, health unchanged, and integrity still above 0.
        if (moonEater.isVulnerablePhase() || moonEater.getHealth() != originalHealth
                || moonEater.getArmorIntegrity() <= 0.0F) {
            throw helper.assertionException("test.ghostworks.moon_eater.armor_broke_early");
        }

        moonEater.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(attacker), chipDamage);
        // The fourth strike must leave integrity at exactly 0, turn the vulnerable phase on and
        // leave health untouched.
        if (!moonEater.isVulnerablePhase()
                || moonEater.getArmorIntegrity() != 0.0F
                || moonEater.getHealth() != originalHealth) {
            throw helper.assertionException("test.ghostworks.moon_eater.armor_not_broken");
        }

        // Once vulnerable, an ordinary hit reduces health.
        moonEater.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(attacker), 5.0F);
        // A 5.0 hit during the vulnerable phase must bring health below the starting value.
        if (moonEater.getHealth() >= originalHealth) {
            throw helper.assertionException("test.ghostworks.moon_eater.vulnerable_damage");
        }
        helper.succeed();
    }

    private static void verifyMoonEaterArenaBoundary(GameTestHelper helper) {
        // The Moon Eater has AI and starts about 40 blocks east of a home set with radius 34.
        // Within 3 ticks it must be no more than 29.05 blocks, measured horizontally, from the
        // home block's centre.
        MoonEaterEntity moonEater = helper.spawn(Ghostworks.MOON_EATER.get(), new BlockPos(0, 2, 0));
        BlockPos home = moonEater.blockPosition().offset(-40, 0, 0);
        moonEater.setHomeTo(home, 34);
        helper.runAfterDelay(3L, () -> {
            double distance = Math.hypot(moonEater.getX() - (home.getX() + 0.5D), moonEater.getZ() - (home.getZ() + 0.5D));
            if (distance > 29.05D) {
                throw helper.assertionException("test.ghostworks.moon_eater.arena_boundary distance=" + distance);
            }
            helper.succeed();
        });
    }

    private static void verifySwarmblossomTrap(GameTestHelper helper) {
        BlockPos relativeFlowerPos = new BlockPos(0, 2, 0);
        BlockPos flowerPos = helper.absolutePos(relativeFlowerPos);
        helper.setBlock(relativeFlowerPos, Ghostworks.SWARMBLOSSOM.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.snapTo(flowerPos.getX() + 0.5D, flowerPos.getY(), flowerPos.getZ() + 0.5D, 0.0F, 0.0F);
        BlockState state = helper.getLevel().getBlockState(flowerPos);
        // Calls playerWillDestroy directly instead of breaking the block. Exactly one live swarm
        // must appear within 4 blocks, targeting the player, and scaring swarms around the player
        // must set it escaping.
        state.getBlock().playerWillDestroy(helper.getLevel(), flowerPos, state, player);
        List<FlySwarmEntity> swarms = helper.getLevel().getEntitiesOfClass(
                FlySwarmEntity.class,
                new AABB(flowerPos).inflate(4.0D),
                LivingEntity::isAlive
        );
        if (swarms.size() != 1 || swarms.getFirst().getTarget() != player) {
            throw helper.assertionException("test.ghostworks.swarmblossom.release");
        }
        FlySwarmEntity.scareSwarmsAround(helper.getLevel(), player);
        if (!swarms.getFirst().isEscaping()) {
            throw helper.assertionException("test.ghostworks.swarmblossom.scare");
        }
        helper.succeed();
    }

    private static void verifyBoneTrapsHaveNoItems(GameTestHelper helper) {
        // asItem returns air for a block that has no item form, which both bone traps must have.
        if (Ghostworks.BONE_GARDEN.get().asItem() != Items.AIR || Ghostworks.BONE_JAIL.get().asItem() != Items.AIR) {
            throw helper.assertionException("test.ghostworks.bone_traps.item_form");
        }
        helper.succeed();
    }

    private static void verifyScarecrowOutcomeBands(GameTestHelper helper) {
        int[] counts = new int[PetrifiedScarecrowBlock.ScarecrowOutcome.values().length];
        // Each roll from 0 to 99 is mapped once, so the counts read as percentages: 60 crow, 30
        // salvage, 5 enchanted iron armour, 3 diamond sword and 2 crow feathers, summing to 100.
        for (int roll = 0; roll < 100; roll++) {
            counts[PetrifiedScarecrowBlock.selectOutcome(roll).ordinal()]++;
        }
        if (counts[PetrifiedScarecrowBlock.ScarecrowOutcome.CROW.ordinal()] != 60
                || counts[PetrifiedScarecrowBlock.ScarecrowOutcome.SALVAGE.ordinal()] != 30
                || counts[PetrifiedScarecrowBlock.ScarecrowOutcome.ENCHANTED_IRON_ARMOR.ordinal()] != 5
                || counts[PetrifiedScarecrowBlock.ScarecrowOutcome.DIAMOND_SWORD.ordinal()] != 3
                || counts[PetrifiedScarecrowBlock.ScarecrowOutcome.CROW_FEATHERS.ordinal()] != 2) {
            throw helper.assertionException("test.ghostworks.scarecrow.outcome_bands");
        }
        helper.succeed();
    }

    private static void verifyScarecrowFacingShapes(GameTestHelper helper) {
        BlockPos pos = helper.absolutePos(new BlockPos(0, 2, 0));
        BlockState north = Ghostworks.PETRIFIED_SCARECROW.get().defaultBlockState()
                .setValue(PetrifiedScarecrowBlock.FACING, Direction.NORTH);
        BlockState east = north.setValue(PetrifiedScarecrowBlock.FACING, Direction.EAST);
        BlockState south = north.setValue(PetrifiedScarecrowBlock.FACING, Direction.SOUTH);
        BlockState west = north.setValue(PetrifiedScarecrowBlock.FACING, Direction.WEST);
        // Outline and collision shapes are read for north and east at the same position.
        VoxelShape northOutline = north.getShape(helper.getLevel(), pos);
        VoxelShape eastOutline = east.getShape(helper.getLevel(), pos);
        VoxelShape northCollision = north.getCollisionShape(helper.getLevel(), pos);
        VoxelShape eastCollision = east.getCollisionShape(helper.getLevel(), pos);
        // Facing north, the shape must be wider in x than in z; facing east, wider in z than in x.
        // This holds for both outline and collision.
        if (northOutline.bounds().getXsize() <= northOutline.bounds().getZsize()
                || eastOutline.bounds().getZsize() <= eastOutline.bounds().getXsize()
                || northCollision.bounds().getXsize() <= northCollision.bounds().getZsize()
                || eastCollision.bounds().getZsize() <= eastCollision.bounds().getXsize()) {
            throw helper.assertionException("test.ghostworks.scarecrow.shape_rotation");
        }
        // The north outline must start at y 0 and reach at least 1.9374. The north and south
        // shapes must differ, as must east and west, so the shape is not the same front to back.
        if (Math.abs(northOutline.bounds().minY) > 0.0001 || northOutline.bounds().maxY < 1.9374
                || Shapes.equal(northOutline, south.getShape(helper.getLevel(), pos))
                || Shapes.equal(eastOutline, west.getShape(helper.getLevel(), pos))) {
            throw helper.assertionException("test.ghostworks.scarecrow.shape_facing_detail");
        }
        helper.succeed();
    }

    private static void verifyCursedCrowLives(GameTestHelper helper) {
        var crow = Ghostworks.CURSED_CROW_ITEM.get().getDefaultInstance();
        // A new crow has 10 lives and is accepted on the pedestal.
        if (CursedCrowItem.getLives(crow) != 10
                || !CursedPedestalBlockEntity.isPedestalSword(crow)) {
            throw helper.assertionException("test.ghostworks.cursed_crow.default_lives");
        }

        // With 8 lives and 9 offering kills, one credited kill must restore a life (to 9) and
        // reset the offering count, so every tenth kill restores one life.
        CursedCrowItem.setLives(crow, 8);
        CursedCrowItem.setOfferingKills(crow, 9);
        if (!CursedCrowItem.creditPedestalKill(crow)
                || CursedCrowItem.getLives(crow) != 9
                || CursedCrowItem.getOfferingKills(crow) != 0) {
            throw helper.assertionException("test.ghostworks.cursed_crow.life_restored");
        }

        // Ten more kills bring lives to the maximum of 10 with the count back at 0, after which a
        // further credit must return false.
        for (int kill = 0; kill < 10; kill++) {
            CursedCrowItem.creditPedestalKill(crow);
        }
        if (CursedCrowItem.getLives(crow) != 10
                || CursedCrowItem.getOfferingKills(crow) != 0
                || CursedCrowItem.creditPedestalKill(crow)) {
            throw helper.assertionException("test.ghostworks.cursed_crow.maximum_lives");
        }

        helper.succeed();
    }

    private static void verifyCursedCrowGuardian(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos playerPos = helper.absolutePos(new BlockPos(0, 2, 2));
        player.snapTo(playerPos.getX() + 0.5D, playerPos.getY(), playerPos.getZ() + 0.5D, 0.0F, 0.0F);

        // The crow has AI and starts 3 blocks above the player. guardPlayer is called with 200,
        // and the zombie, without AI, sits 3 blocks east of the player.
        CursedCrowEntity crow = helper.spawn(Ghostworks.CURSED_CROW.get(), new BlockPos(0, 5, 2));
        var zombie = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, new BlockPos(3, 2, 2));
        float startingHealth = zombie.getHealth();
        crow.guardPlayer(player, 200);

        helper.runAfterDelay(215L, () -> {
            // At 215 ticks the zombie must be dead or below its starting health.
            if (zombie.isAlive() && zombie.getHealth() >= startingHealth) {
                throw helper.assertionException("test.ghostworks.cursed_crow.guardian_attack");
            }
            helper.succeed();
        });
    }

    private static void verifyGravewatchEquipment(GameTestHelper helper) {
        GuardVillagerEntity guard = helper.spawnWithNoFreeWill(Ghostworks.VILLAGE_GUARD.get(), new BlockPos(0, 2, 0));
        // Switching modes changes gear: melee holds an iron axe and a soul lantern, and ranged
        // holds a crossbow with an empty off hand and exactly 15 armour.
        guard.setRanged(false);
        if (!guard.getMainHandItem().is(Items.IRON_AXE) || !guard.getOffhandItem().is(Items.SOUL_LANTERN)) {
            throw helper.assertionException("test.ghostworks.gravewatch.melee_equipment");
        }

        guard.setRanged(true);
        if (!guard.getMainHandItem().is(Items.CROSSBOW)
                || !guard.getOffhandItem().isEmpty()
                || Math.abs(guard.getAttributeValue(Attributes.ARMOR) - 15.0D) > 0.0001D) {
            throw helper.assertionException("test.ghostworks.gravewatch.ranged_equipment");
        }

        GuardVillagerEntity ally = helper.spawnWithNoFreeWill(Ghostworks.VILLAGE_GUARD.get(), new BlockPos(2, 2, 0));
        var target = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, new BlockPos(4, 2, 0));
        // With the ally at x 2, in line between the guard at x 0 and the zombie at x 4, the shot
        // must not be clear.
        if (guard.hasClearRangedShot(target)) {
            throw helper.assertionException("test.ghostworks.gravewatch.blocked_shot");
        }

        float allyHealth = ally.getHealth();
        // A hit from a fellow guard must be rejected, with health unchanged.
        if (ally.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(guard), 6.0F)
                || ally.getHealth() != allyHealth) {
            throw helper.assertionException("test.ghostworks.gravewatch.friendly_damage");
        }

        // Moving the ally 3 blocks in z must clear the line of fire.
        ally.snapTo(ally.getX(), ally.getY(), ally.getZ() + 3.0D, ally.getYRot(), ally.getXRot());
        if (!guard.hasClearRangedShot(target)) {
            throw helper.assertionException("test.ghostworks.gravewatch.clear_shot");
        }
        helper.succeed();
    }

    private static void verifyGravewatchFormation(GameTestHelper helper) {
        for (int x = -1; x <= 7; x++) {
            for (int z = -2; z <= 6; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
            }
        }

        // The ranger has AI and a target straight down the x axis, with a blocker in the line at x
        // 2. After 60 ticks it must have stepped at least 0.4 blocks sideways in z, and the
        // blocker must be unharmed and not targeted.
        GuardVillagerEntity ranger = helper.spawn(Ghostworks.VILLAGE_GUARD.get(), new BlockPos(0, 2, 2));
        GuardVillagerEntity blocker = helper.spawnWithNoFreeWill(Ghostworks.VILLAGE_GUARD.get(), new BlockPos(2, 2, 2));
        var target = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, new BlockPos(5, 2, 2));
        ranger.setRanged(true);
        blocker.setRanged(false);
        ranger.setTarget(target);

        double startingZ = ranger.getZ();
        float blockerHealth = blocker.getHealth();
        helper.runAfterDelay(60L, () -> {
            if (Math.abs(ranger.getZ() - startingZ) < 0.4D) {
                throw helper.assertionException("test.ghostworks.gravewatch.sidestep");
            }
            if (blocker.getHealth() != blockerHealth || ranger.getTarget() == blocker) {
                throw helper.assertionException("test.ghostworks.gravewatch.formation_safety");
            }
            helper.succeed();
        });
    }

    private static void verifyVillageReputation(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos bell = helper.absolutePos(new BlockPos(2, 2, 2));
        // No heart may be awarded before residency.
        if (VillageReputation.awardHeartAfterRaid(player)) {
            throw helper.assertionException("test.ghostworks.village_reputation.early_reward");
        }

        // Sleep is credited once per day: day 10 gives 1, a second sleep on day 10 still gives 1,
        // and days 11 and 12 give 2 and 3. Three sleeps make the player a resident.
        if (VillageReputation.creditVillageSleep(player, bell, 10L) != 1
                || VillageReputation.creditVillageSleep(player, bell, 10L) != 1
                || VillageReputation.creditVillageSleep(player, bell, 11L) != 2
                || VillageReputation.creditVillageSleep(player, bell, 12L) != 3
                || !VillageReputation.isResident(player)) {
            throw helper.assertionException("test.ghostworks.village_reputation.residency");
        }

        // Days 13 to 19 raise the count to day - 9, that is 4 to 10.
        for (long day = 13L; day <= 19L; day++) {
            int expected = (int) day - 9;
            if (VillageReputation.creditVillageSleep(player, bell, day) != expected) {
                throw helper.assertionException("test.ghostworks.village_reputation.growth");
            }
        }
        // The count caps at 10, so day 20 still returns 10.
        if (VillageReputation.getSleepCount(player) != 10
                || VillageReputation.creditVillageSleep(player, bell, 20L) != 10) {
            throw helper.assertionException("test.ghostworks.village_reputation.cap");
        }

        if (!VillageReputation.awardHeartAfterRaid(player)
                || !player.getInventory().contains(Ghostworks.HEART_OF_THE_CITY.get().getDefaultInstance())) {
            throw helper.assertionException("test.ghostworks.village_reputation.raid_reward");
        }
        // tickCount is set to 20 before the discount tick. The result must be Hero of the Village
        // with amplifier 4, which is level V.
        player.tickCount = 20;
        VillageReputation.tickHeartDiscount(player);
        MobEffectInstance discount = player.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
        if (discount == null || discount.getAmplifier() != 4) {
            throw helper.assertionException("test.ghostworks.village_reputation.discount");
        }
        helper.succeed();
    }

    private static void verifySoakBasin(GameTestHelper helper) {
        BlockPos basinPos = new BlockPos(2, 2, 2);
        helper.setBlock(basinPos, Ghostworks.SOAK_BASIN.get());
        SoakBasinBlockEntity basin = helper.getBlockEntity(basinPos, SoakBasinBlockEntity.class);
        ItemStack damagedBoots = new ItemStack(Items.LEATHER_BOOTS);
        // Boots with one durability point left yield 1, while an undamaged chestplate yields 8.
        // One bucket gives 8 water units.
        damagedBoots.setDamageValue(damagedBoots.getMaxDamage() - 1);
        if (SoakBasinBlockEntity.recoveryYield(new ItemStack(Items.LEATHER_CHESTPLATE)) != 8
                || SoakBasinBlockEntity.recoveryYield(damagedBoots) != 1
                || !basin.addBucket() || basin.getWaterUnits() != 8) {
            throw helper.assertionException("test.ghostworks.soak_basin.setup");
        }
        basin.setItem(0, new ItemStack(Items.LEATHER_CHESTPLATE));

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        SoakBasinMenu menu = new SoakBasinMenu(0, player.getInventory(), basin);
        // The menu must expose a 100-tick cycle and the 8 water units.
        if (menu.getMaxProgressTicks() != 100 || menu.getWaterUnits() != 8) {
            throw helper.assertionException("test.ghostworks.soak_basin.menu_data");
        }
        helper.runAfterDelay(10L, () -> {
            // At 10 ticks, progress must already be under way.
            if (menu.getProgressTicks() <= 0 || menu.getProgressPercent() <= 0) {
                throw helper.assertionException("test.ghostworks.soak_basin.progress");
            }
        });
        helper.runAfterDelay(105L, () -> {
            ItemStack result = basin.getItem(0);
            // At 105 ticks the chestplate must have become 8 soggy leather, with all 8 water units
            // used.
            if (!result.is(Ghostworks.SOGGY_LEATHER.get()) || result.getCount() != 8
                    || basin.getWaterUnits() != 0) {
                throw helper.assertionException("test.ghostworks.soak_basin.conversion");
            }
            menu.removed(player);
            helper.succeed();
        });
    }

    private static void verifyCursedDiamondPress(GameTestHelper helper) {
        BlockPos pressPos = new BlockPos(2, 2, 2);
        helper.setBlock(pressPos, Ghostworks.CURSED_DIAMOND_PRESS.get());
        CursedDiamondPressBlockEntity press = helper.getBlockEntity(pressPos, CursedDiamondPressBlockEntity.class);
        // Loads 16 carbon, one TNT and one flint. A press must be possible, and menu button 0 must
        // start a cycle.
        press.getItems().setStackInSlot(0, new ItemStack(Ghostworks.CURSED_CARBON.get(), 16));
        press.getItems().setStackInSlot(1, Items.TNT.getDefaultInstance());
        press.getItems().setStackInSlot(2, Items.FLINT.getDefaultInstance());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        CursedDiamondPressMenu menu = new CursedDiamondPressMenu(0, player.getInventory(), press);
        if (!press.canPressDiamond() || !menu.clickMenuButton(player, 0)
                || !press.isPressCycleActive()) {
            throw helper.assertionException("test.ghostworks.cursed_diamond_press.manual_start");
        }
        helper.runAfterDelay(10L, () -> {
            // At 10 ticks, progress must lie strictly between 0 and 80.
            if (press.getPressCycleProgress() <= 0
                    || press.getPressCycleProgress() >= 80) {
                throw helper.assertionException("test.ghostworks.cursed_diamond_press.progress");
            }
        });
        helper.runAfterDelay(85L, () -> {
            // At 85 ticks the cycle must be over, the three inputs empty and slot 3 holding a
            // cursed diamond.
            if (press.isPressCycleActive()
                    || !press.getItems().getStackInSlot(0).isEmpty()
                    || !press.getItems().getStackInSlot(1).isEmpty()
                    || !press.getItems().getStackInSlot(2).isEmpty()
                    || !press.getItems().getStackInSlot(3)
                    .is(Ghostworks.CURSED_DIAMOND.get())) {
                throw helper.assertionException("test.ghostworks.cursed_diamond_press.output");
            }
            helper.succeed();
        });
    }

    private static void verifyCursedFurnace(GameTestHelper helper) {
        // Each listed machine must have the horizontal FACING property, and four clockwise quarter
        // turns from north must return it to north.
        for (Block machine : List.of(
                Ghostworks.CURSED_SAWMILL.get(), Ghostworks.CURSED_GRINDER.get(),
                Ghostworks.CURSED_FURNACE.get(), Ghostworks.CURSED_DIAMOND_PRESS.get(),
                Ghostworks.CURSED_FORGE.get(), Ghostworks.CURSED_EVAPORATOR.get(),
                Ghostworks.BOTTLER_FACTORY.get(), Ghostworks.DROP_COLLECTOR.get(),
                Ghostworks.CURSED_QUARRY.get(), Ghostworks.ELEMENT_EXTRACTOR.get(),
                Ghostworks.MOB_KILLING_MACHINE.get())) {
            BlockState blockState = machine.defaultBlockState();
            if (!blockState.hasProperty(HorizontalFacingEntityBlock.FACING)) {
                throw helper.assertionException("test.ghostworks.machine_rotation.missing_facing");
            }

            blockState = blockState.setValue(HorizontalFacingEntityBlock.FACING, Direction.NORTH);
            for (int turn = 0; turn < 4; turn++) blockState = blockState.rotate(Rotation.CLOCKWISE_90);
            if (blockState.getValue(HorizontalFacingEntityBlock.FACING) != Direction.NORTH) {
                throw helper.assertionException("test.ghostworks.machine_rotation.quarter_turns");
            }
        }

        BlockPos furnacePos = new BlockPos(2, 2, 2);
        BlockState furnaceState = Ghostworks.CURSED_FURNACE.get().defaultBlockState()
                .setValue(CursedFurnaceBlock.FACING, Direction.EAST);
        // Placed facing east, the furnace must keep east.
        helper.setBlock(furnacePos, furnaceState);
        if (helper.getBlockState(furnacePos).getValue(CursedFurnaceBlock.FACING) != Direction.EAST) {
            throw helper.assertionException("test.ghostworks.cursed_furnace.facing");
        }

        CursedFurnaceBlockEntity furnace = helper.getBlockEntity(furnacePos, CursedFurnaceBlockEntity.class);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        CursedProcessorMenu menu = new CursedProcessorMenu(0, player.getInventory(), furnace);
        // Menu slot positions in pixels: carbon slot 0 at (80, 59), input slot 1 at (80, 29) and
        // output slot 2 at (126, 39).
        if (menu.getSlot(0).x != 80 || menu.getSlot(0).y != 59
                || menu.getSlot(1).x != 80 || menu.getSlot(1).y != 29
                || menu.getSlot(2).x != 126 || menu.getSlot(2).y != 39) {
            throw helper.assertionException("test.ghostworks.cursed_furnace.slot_layout");
        }
        // The input slot must accept sand, which has a vanilla smelting recipe, and reject dirt,
        // which has none.
        if (!furnace.getItems().isItemValid(1, Items.SAND.getDefaultInstance())
                || furnace.getItems().isItemValid(1, Items.DIRT.getDefaultInstance())) {
            throw helper.assertionException("test.ghostworks.cursed_furnace.vanilla_recipe_filter");
        }

        furnace.getItems().setStackInSlot(0, Ghostworks.CURSED_CARBON.get().getDefaultInstance());
        furnace.getItems().setStackInSlot(1, Items.SAND.getDefaultInstance());
        helper.runAfterDelay(105L, () -> {
            // After 105 ticks, one carbon and one sand must have become glass in the output.
            if (!furnace.getItems().getStackInSlot(2).is(Items.GLASS)
                    || !furnace.getItems().getStackInSlot(1).isEmpty()
                    || !furnace.getItems().getStackInSlot(0).isEmpty()) {
                throw helper.assertionException("test.ghostworks.cursed_furnace.vanilla_smelting");
            }
            menu.removed(player);
            helper.succeed();
        });
    }

    private static void verifyCursedTrap(GameTestHelper helper) {
        // Three controllers at x 2, 6 and 10, the middle one ringed by eight extenders, plus a
        // loose extender at x 13.
        BlockPos controllerPos = new BlockPos(2, 2, 2);
        BlockPos extenderControllerPos = new BlockPos(6, 2, 2);
        BlockPos zombieControllerPos = new BlockPos(10, 2, 2);
        BlockPos looseExtenderPos = new BlockPos(13, 2, 2);
        helper.setBlock(controllerPos, Ghostworks.CURSED_TRAP.get());
        helper.setBlock(extenderControllerPos, Ghostworks.CURSED_TRAP.get());
        helper.setBlock(zombieControllerPos, Ghostworks.CURSED_TRAP.get());
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) continue;
                helper.setBlock(extenderControllerPos.offset(x, 0, z), Ghostworks.CURSED_TRAP_EXTENDER.get());
            }
        }
        helper.setBlock(looseExtenderPos, Ghostworks.CURSED_TRAP_EXTENDER.get());
        // The extender at corner (7, 2, 3) must resolve to the middle controller's absolute
        // position, and the loose one to null.
        if (!helper.absolutePos(extenderControllerPos).equals(
                CursedTrapExtenderBlock.findController(helper.getLevel(), helper.absolutePos(
                        extenderControllerPos.offset(1, 0, 1))))
                || CursedTrapExtenderBlock.findController(helper.getLevel(), helper.absolutePos(looseExtenderPos))
                != null) {
            throw helper.assertionException("test.ghostworks.cursed_trap.extender_connection");
        }

        CursedTrapBlockEntity trap = helper.getBlockEntity(controllerPos, CursedTrapBlockEntity.class);
        CursedTrapBlockEntity extenderTrap = helper.getBlockEntity(extenderControllerPos, CursedTrapBlockEntity.class);
        CursedTrapBlockEntity zombieTrap = helper.getBlockEntity(zombieControllerPos, CursedTrapBlockEntity.class);
        int expected = trap.getTargetMobs();
        // The quota must lie from 4 to 8. The main trap gets exactly that much bait, and the other
        // two traps one bait each.
        if (expected < 4 || expected > 8) throw helper.assertionException("test.ghostworks.cursed_trap.quota");
        trap.getItems().setStackInSlot(0, new ItemStack(Ghostworks.MONSTER_BAIT.get(), expected));
        extenderTrap.getItems().setStackInSlot(0, Ghostworks.MONSTER_BAIT.get().getDefaultInstance());
        zombieTrap.getItems().setStackInSlot(0, Ghostworks.MONSTER_BAIT.get().getDefaultInstance());

        // A mob with no AI stands on the corner extender, with a guaranteed diamond drop and a
        // recent player hit, so an ordinary death would count as a player kill with loot. The trap
        // kill must leave no items or experience.
        net.minecraft.world.entity.Mob extenderVictim = helper.spawn(Ghostworks.CINDERFANG_SKITTER.get(),
                extenderControllerPos.offset(1, 0, 1).above());
        extenderVictim.setNoAi(true);
        net.minecraft.server.level.ServerPlayer loot = helper.makeMockServerPlayerInLevel();
        extenderVictim.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                new ItemStack(Items.DIAMOND));
        extenderVictim.setGuaranteedDrop(net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        extenderVictim.setLastHurtByPlayer(loot, 400);

        net.minecraft.world.entity.monster.zombie.Zombie zombieVictim =
                helper.spawn(net.minecraft.world.entity.EntityTypes.ZOMBIE, zombieControllerPos.above());
        zombieVictim.setNoAi(true);
        // This zombie carries the cursed-zombie flag and a guaranteed rotten flesh drop, and is
        // also marked as hit by the player.
        zombieVictim.getPersistentData().putBoolean("GhostworksCursedZombie", true);
        zombieVictim.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                new ItemStack(Items.ROTTEN_FLESH));
        zombieVictim.setGuaranteedDrop(net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        zombieVictim.setLastHurtByPlayer(loot, 400);

        // activeBatch holds the chickens currently on the main trap so the next batch can discard
        // them. spawnBatch spawns the given number of cursed chickens, without AI, above the
        // controller.
        java.util.ArrayList<net.minecraft.world.entity.Mob> activeBatch = new java.util.ArrayList<>();
        java.util.function.IntConsumer spawnBatch = count -> {
            for (int index = 0; index < count; index++) {
                net.minecraft.world.entity.Mob spawned = helper.spawn(Ghostworks.CURSED_CHICKEN.get(), controllerPos.above());
                spawned.setNoAi(true);
                activeBatch.add(spawned);
            }
        };
        // The first batch holds 3 mobs, because the quota was checked to be at least 4.
        spawnBatch.accept(Math.min(3, expected));

        helper.runAfterDelay(15L, () -> {
            int firstBatch = Math.min(3, expected);
            // At 15 ticks: 3 processed and active, progress above 0, and one bait used per mob.
            // The first chicken must be burning, alive and hurt.
            if (trap.getProcessedMobs() != firstBatch || trap.getActiveMobs() != firstBatch
                    || trap.getProgressPercent() <= 0
                    || trap.getItems().getStackInSlot(0).getCount() != expected - firstBatch) {
                throw helper.assertionException("test.ghostworks.cursed_trap.first_batch");
            }
            net.minecraft.world.entity.Mob burning = activeBatch.getFirst();
            if (!burning.isAlive() || !burning.isOnFire() || burning.getHealth() >= burning.getMaxHealth()) {
                throw helper.assertionException("test.ghostworks.cursed_trap.first_batch");
            }
            // The middle trap must credit its one victim through the extender, use up its bait and
            // hurt the victim.
            if (extenderTrap.getProcessedMobs() != 1 || extenderTrap.getActiveMobs() != 1
                    || extenderTrap.hasBait() || extenderVictim.getHealth() >= extenderVictim.getMaxHealth()) {
                throw helper.assertionException("test.ghostworks.cursed_trap.fire_immune_spider");
            }
            // The zombie must be burning and flagged as being seared by the trap.
            if (!zombieVictim.isOnFire()
                    || !CursedTrapBlockEntity.isBeingSearedByTrap(zombieVictim)) {
                throw helper.assertionException("test.ghostworks.cursed_trap.zombie_searing");
            }

            // The zombie is set to 1 health and burned for 2, so it dies of fire. It must later
            // count as a trap kill without rotten flesh or experience.
            zombieVictim.setHealth(1.0F);
            zombieVictim.invulnerableTime = 0;
            zombieVictim.hurtServer(helper.getLevel(), zombieVictim.damageSources().onFire(), 2.0F);
            // The extender victim is healed, its GhostworksCursedTrapUntil value is cleared and
            // its trap is restocked. The final check expects 1 processed and 1 bait left, so the
            // same mob must not be credited twice.
            extenderVictim.setHealth(extenderVictim.getMaxHealth());
            extenderVictim.getPersistentData().putLong("GhostworksCursedTrapUntil", 0L);
            extenderTrap.getItems().setStackInSlot(0, Ghostworks.MONSTER_BAIT.get().getDefaultInstance());
        });

        // batchCount is the quota divided by 3, rounded up: 4 gives 2 and 8 gives 3.
        int batchCount = (expected + 2) / 3;
        for (int batch = 1; batch < batchCount; batch++) {
            int firstMob = batch * 3;
            int count = Math.min(3, expected - firstMob);
            // Batch b runs at b * 25 ticks, discards the previous mobs and spawns the next min(3,
            // quota - 3b). For a quota of 8, batch 1 spawns 3 at tick 25 and batch 2 spawns 2 at
            // tick 50.
            helper.runAfterDelay(batch * 25, () -> {
                activeBatch.forEach(mob -> mob.discard());
                activeBatch.clear();
                spawnBatch.accept(count);
            });
        }
        // The final check runs at the larger of batchCount * 25 + 30 and 200. The first term is at
        // most 105, so every accepted quota lands on tick 200.
        helper.runAfterDelay(Math.max(batchCount * 25 + 30, 200), () -> {
            int bait = 0;
            // Slots 0 to 8 may hold only bait and slots 9 to 17 only carbon. A full quota must
            // have used all bait, made exactly one carbon and reset progress to 0.
            for (int slot = 0; slot < 9; slot++) {
                ItemStack stack = trap.getItems().getStackInSlot(slot);
                if (stack.is(Ghostworks.MONSTER_BAIT.get())) bait += stack.getCount();
                else if (!stack.isEmpty()) {
                    throw helper.assertionException("test.ghostworks.cursed_trap.bait_slots");
                }
            }
            int carbon = 0;
            for (int slot = 9; slot < 18; slot++) {
                ItemStack stack = trap.getItems().getStackInSlot(slot);
                if (stack.is(Ghostworks.CURSED_CARBON.get())) carbon += stack.getCount();
                else if (!stack.isEmpty()) {
                    throw helper.assertionException("test.ghostworks.cursed_trap.output_slots");
                }
            }
            if (carbon != 1 || bait != 0 || trap.getProcessedMobs() != 0) {
                throw helper.assertionException("test.ghostworks.cursed_trap.carbon_output carbon="
                        + carbon + " bait=" + bait + " progress=" + trap.getProcessedMobs());
            }

            if (extenderVictim.isAlive()) {
                throw helper.assertionException("test.ghostworks.cursed_trap.extender_kill health="
                        + extenderVictim.getHealth() + "/" + extenderVictim.getMaxHealth());
            }
            if (!CursedTrapBlockEntity.wasKilledByTrap(extenderVictim)) {
                throw helper.assertionException("test.ghostworks.cursed_trap.kill_marker");
            }
            // Mobs killed by the trap must leave neither item nor experience drops.
            net.minecraft.world.phys.AABB killArea = new net.minecraft.world.phys.AABB(
                    helper.absolutePos(extenderControllerPos)).inflate(3.0D);
            // Looks within 3 blocks of the middle controller for live item stacks and experience
            // orbs.
            boolean spawnedLoot = !helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                    killArea, entry -> entry.isAlive() && !entry.getItem().isEmpty()).isEmpty();
            boolean spawnedXp = !helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.ExperienceOrb.class,
                    killArea, net.minecraft.world.entity.Entity::isAlive).isEmpty();
            if (spawnedLoot || spawnedXp) {
                throw helper.assertionException("test.ghostworks.cursed_trap.rewards items="
                        + spawnedLoot + " xp=" + spawnedXp);
            }

            if (zombieVictim.isAlive() || !CursedTrapBlockEntity.wasKilledByTrap(zombieVictim)) {
                throw helper.assertionException("test.ghostworks.cursed_trap.fire_kill alive="
                        + zombieVictim.isAlive() + " marked="
                        + CursedTrapBlockEntity.wasKilledByTrap(zombieVictim));
            }
            // Around the zombie controller, rotten flesh and orbs are looked for within 2 blocks.
            net.minecraft.world.phys.AABB zombieArea = new net.minecraft.world.phys.AABB(
                    helper.absolutePos(zombieControllerPos)).inflate(2.0D);
            boolean firePortion = !helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                    zombieArea, entry -> entry.isAlive() && entry.getItem().is(Items.ROTTEN_FLESH)).isEmpty();
            boolean fireExperience = !helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.ExperienceOrb.class,
                    zombieArea, net.minecraft.world.entity.Entity::isAlive).isEmpty();
            if (firePortion || fireExperience) {
                throw helper.assertionException("test.ghostworks.cursed_trap.fire_rewards rotten_flesh="
                        + firePortion + " xp=" + fireExperience);
            }

            if (extenderTrap.getProcessedMobs() != 1 || extenderTrap.getItems().getStackInSlot(0).getCount() != 1) {
                throw helper.assertionException("test.ghostworks.cursed_trap.repeat_credit progress="
                        + extenderTrap.getProcessedMobs() + " bait="
                        + extenderTrap.getItems().getStackInSlot(0).getCount());
            }
            // Output slot 9 must refuse bait.
            if (trap.getItems().isItemValid(9, Ghostworks.MONSTER_BAIT.get().getDefaultInstance())) {
                throw helper.assertionException("test.ghostworks.cursed_trap.output_accepts_bait");
            }
            helper.succeed();
        });
    }

    private static void verifyMonsterBait(GameTestHelper helper) {
        // Lays a 13-by-5 stone floor; the bait position is stone and the scent point is one block
        // east of it.
        for (int x = 0; x <= 12; x++) {
            for (int z = 0; z <= 4; z++) helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        }
        BlockPos baitPos = new BlockPos(1, 2, 2);
        BlockPos scentPos = baitPos.east();
        helper.setBlock(baitPos, Blocks.STONE);

        // The zombie starts 9 blocks east of the bait and wears a leather helmet against daylight.
        net.minecraft.world.entity.monster.zombie.Zombie zombie =
                helper.spawn(net.minecraft.world.entity.EntityTypes.ZOMBIE, new BlockPos(10, 2, 2));
        zombie.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                new ItemStack(Items.LEATHER_HELMET));
        BlockPos scent = helper.absolutePos(scentPos);
        MonsterBaitData data = MonsterBaitData.get(helper.getLevel());
        // After the bait is placed, the zombie has 120 ticks to be marked as attracted.
        data.place(helper.getLevel(), helper.absolutePos(baitPos), scent);
        helper.runAfterDelay(120L, () -> {
            if (!MonsterBaitData.isAttracted(zombie)) {
                throw helper.assertionException("test.ghostworks.monster_bait.attraction");
            }
            helper.succeed();
        });
    }

    private static void verifyHuntersChalk(GameTestHelper helper) {
        HunterChalkItem[] items = new HunterChalkItem[] {
                Ghostworks.PASTEL_RED_CHALK.get(), Ghostworks.PASTEL_BLUE_CHALK.get(),
                Ghostworks.PASTEL_GREEN_CHALK.get(), Ghostworks.PASTEL_PURPLE_CHALK.get(),
                Ghostworks.PASTEL_PINK_CHALK.get(), Ghostworks.PASTEL_YELLOW_CHALK.get()
        };
        for (int index = 0; index < items.length; index++) {
            // The items must follow ChalkColor's declaration order, so this pairing breaks if
            // either list is reordered. Each chalk must stack to 16.
            if (items[index].color() != ChalkColor.values()[index]
                    || items[index].getDefaultMaxStackSize() != 16) {
                throw helper.assertionException("test.ghostworks.hunters_chalk.registration");
            }
        }

        ItemStack stack = new ItemStack(Ghostworks.PASTEL_RED_CHALK.get(), 2);
        // From a stack of 2, 31 uses keep 2 pieces with 31 uses recorded. The 32nd use consumes
        // one piece and resets the use count to 0.
        for (int step = 0; step < 31; step++) HunterChalkItem.damageOneUse(stack);
        if (stack.getCount() != 2 || HunterChalkItem.uses(stack) != 31) {
            throw helper.assertionException("test.ghostworks.hunters_chalk.durability_progress");
        }
        HunterChalkItem.damageOneUse(stack);
        if (stack.getCount() != 1 || HunterChalkItem.uses(stack) != 0) {
            throw helper.assertionException("test.ghostworks.hunters_chalk.durability_stack");
        }

        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setUUID(UUID.randomUUID());
        // instabuild is turned off so that chalk uses are charged.
        player.getAbilities().instabuild = false;
        BlockPos supportPos = new BlockPos(2, 2, 2);
        helper.setBlock(supportPos, Blocks.STONE);
        BlockPos support = helper.absolutePos(supportPos);
        // The player stands 1.5 blocks east of the stone's centre.
        player.snapTo(support.getX() + 2.0D, support.getY(), support.getZ() + 0.5D, 0.0F, 0.0F);

        ItemStack chalk = new ItemStack(Ghostworks.PASTEL_BLUE_CHALK.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, chalk);
        HunterWaypointSavedData data = HunterWaypointSavedData.get(helper.getLevel());
        // The player's own waypoints in this dimension are cleared first, and the count is read
        // afterwards rather than assumed to be zero.
        data.removeAllOwnedInCurrentDimension(player);
        int beforeCount = data.ownedBy(player.getUUID()).size();
        HunterWaypointSavedData.CreationResult privateResult = data.create(player,
                InteractionHand.MAIN_HAND, support, Direction.UP, ChalkColor.BLUE,
                ChalkSymbol.EYE, "Ancient Mine");
        // Creating on the stone's top face must return CREATED, add one waypoint and use the chalk
        // once, while an unknown owner must still own nothing.
        if (privateResult != HunterWaypointSavedData.CreationResult.CREATED
                || data.ownedBy(player.getUUID()).size() != beforeCount + 1
                || HunterChalkItem.uses(chalk) != 1 || !data.ownedBy(UUID.randomUUID()).isEmpty()) {
            throw helper.assertionException("test.ghostworks.hunters_chalk.create_private result="
                    + privateResult + " before=" + beforeCount + " after="
                    + data.ownedBy(player.getUUID()).size() + " uses=" + HunterChalkItem.uses(chalk));
        }
        int beforeDamage = HunterChalkItem.uses(chalk);
        // Three blocks up there is no stone, so creation must be INVALID and must not charge a
        // use.
        if (data.create(player, InteractionHand.MAIN_HAND, support.above(3), Direction.UP,
                ChalkColor.BLUE, ChalkSymbol.STAR, "Spoofed")
                != HunterWaypointSavedData.CreationResult.INVALID
                || HunterChalkItem.uses(chalk) != beforeDamage) {
            throw helper.assertionException("test.ghostworks.hunters_chalk.invalid_no_damage");
        }

        HunterWaypoint waypoint = data.ownedBy(player.getUUID()).stream()
                .filter(candidate -> candidate.name().equals("Ancient Mine"))
                .findFirst()
                .orElseThrow();
        // The waypoint must have a visibility radius of 500. Renaming it and erasing it at the
        // stone face must both succeed without wearing the chalk.
        if (waypoint.visibilityRadius() != 500
                || !data.renameOwned(player, waypoint.id(), "Renamed Mine")
                || !data.erasePhysical(player, support, Direction.UP)
                || HunterChalkItem.uses(chalk) != beforeDamage) {
            throw helper.assertionException("test.ghostworks.hunters_chalk.manage_erase");
        }
        helper.succeed();
    }

    private static void verifySupernaturalWaypoints(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setUUID(UUID.randomUUID());
        // The encounter is 100 blocks east of the player.
        BlockPos encounter = player.blockPosition().offset(100, 0, 0);
        UUID encounterId = UUID.randomUUID();
        UUID replacementId = UUID.randomUUID();
        UUID sourceId = UUID.randomUUID();
        SupernaturalWaypointManager manager =
                SupernaturalWaypointManager.get(helper.getLevel());

        manager.registerEncounter(
                helper.getLevel(), encounterId, sourceId, encounter, "Unnatural Presence", 0L);

        helper.runAfterDelay(25L, () -> {
            // At 25 ticks the encounter must be revealed but not completed, and hiding it must
            // succeed.
            if (!manager.isRevealed(player, encounterId)
                    || SupernaturalWaypointManager.isCompleted(player, encounterId)) {
                throw helper.assertionException("test.ghostworks.supernatural.reveal");
            }
            if (!manager.hide(player, encounterId) || manager.isRevealed(player, encounterId)) {
                throw helper.assertionException("test.ghostworks.supernatural.hide");
            }
            // Moves the player 260 blocks past the encounter; at tick 50 it goes back to 100
            // blocks on the other side.
            player.snapTo(encounter.getX() + 260.0d, encounter.getY(), encounter.getZ(), 0.0f, 0.0f);
        });
        helper.runAfterDelay(50L, () ->
                player.snapTo(encounter.getX() - 100.0d, encounter.getY(), encounter.getZ(), 0.0f, 0.0f));
        helper.runAfterDelay(75L, () -> {
            // At 75 ticks the encounter must be revealed again, and abandoning it must mark it
            // completed. A second encounter is then registered at the same position under a new
            // id.
            if (!manager.isRevealed(player, encounterId)
                    || !manager.abandon(player, encounterId)
                    || !SupernaturalWaypointManager.isCompleted(player, encounterId)) {
                throw helper.assertionException("test.ghostworks.supernatural.abandon");
            }
            manager.registerEncounter(
                    helper.getLevel(), replacementId, UUID.randomUUID(), encounter,
                    "Ominous Disturbance", 0L);
        });

        helper.runAfterDelay(105L, () -> {
            // The new id must not inherit the first one's completion and must be revealed. The
            // player then moves to within 10 blocks of it.
            if (SupernaturalWaypointManager.isCompleted(player, replacementId)
                    || !manager.isRevealed(player, replacementId)) {
                throw helper.assertionException("test.ghostworks.supernatural.uuid_identity");
            }
            player.snapTo(encounter.getX() + 10.0d, encounter.getY(), encounter.getZ(), 0.0f, 0.0f);
        });

        helper.runAfterDelay(135L, () -> {
            // Completing the second encounter must mark it completed and hide it. Deactivating the
            // first must return true and leave it inactive, after which the second is deactivated
            // too.
            manager.tryComplete(player, replacementId);
            boolean completed = SupernaturalWaypointManager.isCompleted(player, replacementId);
            boolean revealed = manager.isRevealed(player, replacementId);
            boolean deactivated = manager.deactivate(helper.getLevel(), encounterId);
            boolean active = manager.isActive(encounterId);
            if (completed && !revealed && deactivated && !active) {
                manager.deactivate(helper.getLevel(), replacementId);
                helper.succeed();
                return;
            }
            throw helper.assertionException(
                    "test.ghostworks.supernatural.complete_and_deactivate completed=" + completed
                            + " revealed=" + revealed + " deactivated=" + deactivated
                            + " active=" + active + " distance="
                            + player.distanceToSqr(Vec3.atCenterOf(encounter)));
        });
    }

    private static void verifyGirthlingShovelTragedy(GameTestHelper helper) {
        // The cast to Object lets two entity types with different generic parameters be compared
        // by identity. Only diamond and netherite shovels may count as diamond tier.
        if ((Object) Ghostworks.GILDED_GIRTHLING.get() == Ghostworks.GECKO.get()
                || !(Ghostworks.GECKO.get().create(helper.getLevel(), EntitySpawnReason.TRIGGERED)
                instanceof GeckoEntity)
                || GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.WOODEN_SHOVEL))
                || GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.STONE_SHOVEL))
                || GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.GOLDEN_SHOVEL))
                || GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.IRON_SHOVEL))
                || !GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.DIAMOND_SHOVEL))
                || !GildedGirthlingEntity.isDiamondTierOrBetter(new ItemStack(Items.NETHERITE_SHOVEL))) {
            throw helper.assertionException("test.ghostworks.girthling.registration_and_tiers");
        }

        BlockPos center = helper.absolutePos(new BlockPos(8, 2, 4));
        ChunkPos centerChunk = new ChunkPos(center.getX() >> 4, center.getZ() >> 4);
        List<ChunkPos> forcedChunks = new ArrayList<>();
        // Forces the 3-by-3 chunks around the scene and records those newly forced; each failure
        // path below releases them before throwing.
        for (int x = centerChunk.x() - 1; x <= centerChunk.x() + 1; x++)
            for (int z = centerChunk.z() - 1; z <= centerChunk.z() + 1; z++) {
                if (helper.getLevel().setChunkForced(x, z, true)) {
                    forcedChunks.add(new ChunkPos(x, z));
                }
                helper.getLevel().getChunk(x, z);
            }
        // A 26-by-9 stone floor under the scene.
        for (int x = 0; x <= 25; x++)
            for (int z = 0; z <= 8; z++)
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.getAbilities().instabuild = false;
        BlockPos playerPos = helper.absolutePos(new BlockPos(4, 2, 2));
        player.snapTo(playerPos.getX() + 0.5d, playerPos.getY(), playerPos.getZ() + 0.5d, 0.0f, 0.0f);

        Item[] weakShovels = {
                Items.WOODEN_SHOVEL, Items.STONE_SHOVEL, Items.GOLDEN_SHOVEL, Items.IRON_SHOVEL
        };
        // Each weaker shovel gets a fresh girthling at x 7 in its own z row. The shovel must be
        // used up while the girthling stays overturned and alive, with the player recorded; the
        // girthling is then discarded.
        for (int index = 0; index < weakShovels.length; index++) {
            GildedGirthlingEntity weakStrandee = helper.spawn(
                    Ghostworks.GILDED_GIRTHLING.get(), new BlockPos(7, 2, index + 1));
            ItemStack weakShovel = new ItemStack(weakShovels[index]);
            player.setItemInHand(InteractionHand.MAIN_HAND, weakShovel);
            weakStrandee.interact(player, InteractionHand.MAIN_HAND, weakStrandee.position());
            if (!weakShovel.isEmpty() || !weakStrandee.getState().isOverturned()
                    || !weakStrandee.isAlive() || !player.getUUID().equals(weakStrandee.getPrimaryPlayerId())) {
                forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
                throw helper.assertionException("test.ghostworks.girthling.weak_shovel_" + index);
            }
            weakStrandee.discard();
        }

        GildedGirthlingEntity angryStrandee = helper.spawn(Ghostworks.GILDED_GIRTHLING.get(), new BlockPos(8, 2, 6));
        ItemStack netherite = new ItemStack(Items.NETHERITE_SHOVEL);
        player.setItemInHand(InteractionHand.MAIN_HAND, netherite);
        // A netherite shovel must flip the girthling to FLIPPED_ANGRY and start the shovel
        // outcome.
        angryStrandee.interact(player, InteractionHand.MAIN_HAND, angryStrandee.position());
        if (angryStrandee.getState() != GirthlingState.FLIPPED_ANGRY
                || !angryStrandee.hasShovelOutcomeBegun()) {
            forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
            throw helper.assertionException("test.ghostworks.girthling.netherite_flip");
        }
        angryStrandee.discard();

        GildedGirthlingEntity violent = helper.spawn(Ghostworks.GILDED_GIRTHLING.get(), new BlockPos(3, 2, 6));
        // A single 1.0 player hit must kill at once.
        violent.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0f);
        if (violent.isAlive()) {
            forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
            throw helper.assertionException("test.ghostworks.girthling.player_attack_instant_death");
        }

        GildedGirthlingEntity strandee = helper.spawn(Ghostworks.GILDED_GIRTHLING.get(), new BlockPos(8, 2, 2));
        Vec3 startingPosition = strandee.position();
        ItemStack shovel = new ItemStack(Items.DIAMOND_SHOVEL);
        player.setItemInHand(InteractionHand.MAIN_HAND, shovel);
        // A diamond shovel must flip it angry and take exactly 64 damage, with no reward granted.
        strandee.interact(player, InteractionHand.MAIN_HAND, strandee.position());
        if (strandee.getState() != GirthlingState.FLIPPED_ANGRY
                || shovel.getDamageValue() != 64
                || strandee.hasGrantedReward()) {
            forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
            throw helper.assertionException("test.ghostworks.girthling.diamond_flip");
        }

        // Polled until the time limit: the flipped entity must die with no reward after travelling
        // at least 3 blocks horizontally. Height is ignored so a fall alone does not count. Forced
        // chunks are released when the check passes.
        helper.succeedWhen(() -> {
            // Travel is measured on x and z only, with both points projected to y 0.
            double horizontalTravel = new Vec3(strandee.getX(), 0.0d, strandee.getZ()).distanceTo(
                    new Vec3(startingPosition.x, 0.0d, startingPosition.z));
            if (strandee.isAlive() || strandee.getState() != GirthlingState.DEAD
                    || strandee.hasGrantedReward() || horizontalTravel < 3.0d) {
                throw helper.assertionException(
                        "test.ghostworks.girthling.scripted_tragedy travel=" + horizontalTravel
                                + " state=" + strandee.getState() + " alive=" + strandee.isAlive());
            }
            forcedChunks.forEach(chunk -> helper.getLevel().setChunkForced(chunk.x(), chunk.z(), false));
        });
    }

    private static void verifyGirthlingHiddenRescue(GameTestHelper helper) {
        for (int x = 0; x <= 10; x++)
            for (int z = 0; z <= 6; z++)
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.getAbilities().instabuild = false;
        BlockPos playerPos = helper.absolutePos(new BlockPos(3, 2, 2));
        player.snapTo(playerPos.getX() + 0.5d, playerPos.getY(), playerPos.getZ() + 0.5d, 0.0f, 0.0f);

        GildedGirthlingEntity strandee = helper.spawn(Ghostworks.GILDED_GIRTHLING.get(), new BlockPos(5, 2, 2));
        // Both requirements must lie from 10 to 25, the girthling must start overturned, and it
        // must not be leashable.
        int requiredCarrots = strandee.getRequiredGoldenCarrots();
        int requiredApples = strandee.getRequiredGoldenApples();
        if (strandee.getState() != GirthlingState.OVERTURNED
                || requiredCarrots < 10 || requiredCarrots > 25
                || requiredApples < 10 || requiredApples > 25
                || strandee.canBeLeashed()) {
            throw helper.assertionException("test.ghostworks.girthling.initial_state");
        }
        // Feeds 30% of the carrot requirement rounded up, at least 1, one per interaction: 10
        // gives 3, 13 gives 4 and 25 gives 8.
        int visualCarrots = Math.max(1, (int) Math.ceil(requiredCarrots * 0.3));
        ItemStack carrots = new ItemStack(Items.GOLDEN_CARROT, visualCarrots);
        player.setItemInHand(InteractionHand.MAIN_HAND, carrots);
        for (int index = 0; index < visualCarrots; index++) {
            strandee.interact(player, InteractionHand.MAIN_HAND, strandee.position());
        }
        // A stack of two golden apples is held, and one interaction must use exactly one.
        ItemStack oneApple = new ItemStack(Items.GOLDEN_APPLE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, oneApple);
        strandee.interact(player, InteractionHand.MAIN_HAND, strandee.position());
        if (strandee.getGoldenCarrotsFed() != visualCarrots
                || strandee.getGoldenApplesFed() != 1
                || oneApple.getCount() != 1
                || strandee.getWeightStage() < 1
                || !strandee.isEncounterStarted()
                || !player.getUUID().equals(strandee.getPrimaryPlayerId())) {
            throw helper.assertionException("test.ghostworks.girthling.feeding_progress");
        }

        // Saves the girthling with registry context, discards it, loads the data into a new entity
        // and adds that entity. The fed counts, the requirements and the recorded player must all
        // survive the round trip.
        TagValueOutput output = TagValueOutput.createWithContext(
                ProblemReporter.DISCARDING, helper.getLevel().registryAccess());
        strandee.saveWithoutId(output);
        strandee.discard();
        GildedGirthlingEntity reloaded = Ghostworks.GILDED_GIRTHLING.get().create(
                helper.getLevel(), EntitySpawnReason.TRIGGERED);
        if (reloaded == null) {
            throw helper.assertionException("test.ghostworks.girthling.reload_create");
        }
        reloaded.load(TagValueInput.create(ProblemReporter.DISCARDING,
                helper.getLevel().registryAccess(), output.buildResult()));
        helper.getLevel().addFreshEntity(reloaded);
        if (reloaded.getGoldenCarrotsFed() != visualCarrots
                || reloaded.getGoldenApplesFed() != 1
                || reloaded.getRequiredGoldenCarrots() != requiredCarrots
                || reloaded.getRequiredGoldenApples() != requiredApples
                || !player.getUUID().equals(reloaded.getPrimaryPlayerId())) {
            throw helper.assertionException("test.ghostworks.girthling.persistence");
        }

        Player otherPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        otherPlayer.setUUID(UUID.randomUUID());
        ItemStack rejectedCarrot = new ItemStack(Items.GOLDEN_CARROT);
        otherPlayer.setItemInHand(InteractionHand.MAIN_HAND, rejectedCarrot);
        // A different player's carrot must be refused without being used.
        reloaded.interact(otherPlayer, InteractionHand.MAIN_HAND, reloaded.position());
        if (rejectedCarrot.getCount() != 1
                || reloaded.getGoldenCarrotsFed() != visualCarrots) {
            throw helper.assertionException("test.ghostworks.girthling.owner_lock");
        }

        // Only the remaining carrots are fed, and apples stay at one against their requirement.
        // Completing the carrots must still start LOSING_WEIGHT and use up the whole stack.
        int finalCarrots = requiredCarrots - visualCarrots;
        ItemStack finalCarrotStack = new ItemStack(Items.GOLDEN_CARROT, finalCarrots);
        player.setItemInHand(InteractionHand.MAIN_HAND, finalCarrotStack);
        for (int index = 0; index < finalCarrots; index++) {
            reloaded.interact(player, InteractionHand.MAIN_HAND, reloaded.position());
        }
        if (reloaded.getState() != GirthlingState.LOSING_WEIGHT
                || !finalCarrotStack.isEmpty()) {
            throw helper.assertionException("test.ghostworks.girthling.rescue_trigger");
        }
        // Reward pieces are counted before the wait, so the later checks compare increments.
        int before = countGirthlingRewards(player);
        helper.runAfterDelay(130L, () -> {
            int current = countGirthlingRewards(player);
            boolean reward = player.getInventory().getNonEquipmentItems().stream()
                    .anyMatch(ReleaseGameTests::isEnchantedCursedArmor);
            // At 130 ticks there must be exactly one new enchanted cursed armour piece, the reward
            // flagged as granted and the state SAVED. At 205 ticks the girthling must be removed
            // and the count must not have grown again.
            if (!reloaded.hasGrantedReward() || current != before + 1
                    || !reward || reloaded.getState() != GirthlingState.SAVED) {
                throw helper.assertionException("test.ghostworks.girthling.reward rewards=" + current
                        + " granted=" + reloaded.hasGrantedReward() + " state=" + reloaded.getState());
            }
        });
        helper.runAfterDelay(205L, () -> {
            if (!reloaded.isRemoved() || countGirthlingRewards(player) != before + 1) {
                throw helper.assertionException("test.ghostworks.girthling.vanish_once");
            }
            helper.succeed();
        });
    }

    /**
     * Counts only non-equipment stacks, so worn armour is ignored.
     */
    private static int countGirthlingRewards(Player player) {
        return (int) player.getInventory().getNonEquipmentItems().stream()
                .filter(ReleaseGameTests::isEnchantedCursedArmor)
                .count();
    }

    /**
     * True for an enchanted cursed helmet, chestplate, leggings or boots.
     */
    private static boolean isEnchantedCursedArmor(ItemStack stack) {
        return stack.isEnchanted() && (stack.is(Ghostworks.CURSED_HELMET.get())
                || stack.is(Ghostworks.CURSED_CHESTPLATE.get())
                || stack.is(Ghostworks.CURSED_LEGGINGS.get())
                || stack.is(Ghostworks.CURSED_BOOTS.get()));
    }

    private static void register(RegisterGameTestsEvent event,
                                 Holder<TestEnvironmentDefinition<?>> environment,
                                 ResourceKey<Consumer<GameTestHelper>> functionKey,
                                 int maxTicks) {
        // Every test uses the ghostworks:release_empty structure, 0 setup ticks, the required flag
        // and no rotation; only the environment and the tick limit vary.
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment, Identifier.fromNamespaceAndPath("ghostworks", "release_empty"),
                maxTicks, 0, true, Rotation.NONE);
        // The test id equals the function key's id.
        event.registerTest(functionKey.identifier(), new FunctionGameTestInstance(
                functionKey, data));
    }

    /**
     * Builds ghostworks:<name> in the TEST_FUNCTION registry, the same id that the static block's
     * register call produces.
     */
    private static ResourceKey<Consumer<GameTestHelper>> functionKey(String name) {
        return ResourceKey.create(
                Registries.TEST_FUNCTION, Identifier.fromNamespaceAndPath("ghostworks", name));
    }
}
