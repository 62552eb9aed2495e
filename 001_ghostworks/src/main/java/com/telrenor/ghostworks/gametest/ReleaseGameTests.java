package com.telrenor.ghostworks.gametest;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ReleaseGameTests {
    /**
     * Holds every test body under the ghostworks namespace. This field is declared before the
     * static block, so it is already set when the block runs. Moving it below the block would make
     * every register call hit a null register at class load.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS = DeferredRegister.create(
            Registries.TEST_FUNCTION,
            "ghostworks");

    /**
     * One key per test function, built from the same path that the static block registers under.
     * Keeping keys as constants lets registerTests refer to the function without retyping the
     * string.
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
        // Each name here must match, character for character, the path given to functionKey for
        // the same test in registerTests. A mismatch makes the test definition point at a function
        // that was never registered under that path. The lambda only yields a method reference, so
        // no test code runs until the framework calls the consumer.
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
        // These two bodies live in DivinityShieldChecks rather than in this class. They have no
        // key constant, so their names are repeated inline in registerTests. Both places must be
        // edited together when renaming.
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
     * Only static members are used, so the class is never instantiated.
     */
    private ReleaseGameTests() {
    }

    /**
     * Attaches each registered function to a test environment together with a per-test number. The
     * functions themselves are registered separately through TEST_FUNCTIONS, so a test listed here
     * without a matching entry in the static block has nothing to run. The reverse case, a
     * function registered but never listed here, is never scheduled.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        // The shared environment for most tests. It is an AllOf over an empty list, so it applies
        // no setup of its own. Tests placed in it share only the identifier.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "release"),
                new TestEnvironmentDefinition.AllOf(List.of()));

        // The integer differs per test, from 40 up to 2_420. Raising or lowering it affects only
        // that one test. Tests that wait on machines, mobs or multi-step behaviour, such as
        // gobbling_iron_ore at 260 or girthling_shovel_tragedy at 280, carry larger values than
        // the 40 used for static checks.
        register(event, environment, SANDAI_PROGRESSION, 100);
        register(event, environment, SANDAI_DATA_LIMITS, 40);
        register(event, environment, SOUL_LANTERN_NETWORK, 40);
        register(event, environment, CASTLE_BOSS_DEFEAT, 40);
        register(event, environment, CASTLE_ENTITY_ATTRIBUTES, 40);
        register(event, environment, GLOAM_BUTCHER_HOUNDS, 40);
        register(event, environment, GOBBLING_ITEM_CLEANUP, 60);
        register(event, environment, GOBBLING_IRON_ORE, 260);
        register(event, environment, GOBBLING_SINGLE_ITEM_CHEW, 70);
        register(event, environment, GOBBLING_SPECIAL_OUTPUTS, 40);
        register(event, environment, WRECKFIN_BOAT_BREAKING, 40);
        register(event, environment, ECHO_FAWN_VANISHING, 40);
        register(event, environment, CUSTOM_SHIELD_BLOCKING, 40);
        // Uses an inline key because these two functions have no constant. The paths must stay
        // equal to the names used in the static block.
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
        // A second environment, also an empty AllOf, under its own identifier. Only cursed_trap is
        // placed in it, which keeps that test grouped apart from the shared release environment.
        // Adding other tests here puts them in the same group.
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
        // Separate empty environment used only by twin_wardens_nonlethal, grouping it apart the
        // same way as trap_rewards.
        Holder<TestEnvironmentDefinition<?>> twinEnvironment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "twin_rewards"),
                new TestEnvironmentDefinition.AllOf(List.of()));
        register(event, twinEnvironment, TWIN_WARDENS_NONLETHAL, 120);
        register(event, environment, ATLAS_GREETING, 160);
        // Separate empty environment used only by atlas_meadow_play. That test also carries by far
        // the largest number passed to register, 2_420, against 40 for most others.
        Holder<TestEnvironmentDefinition<?>> meadowEnvironment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "atlas_meadow"),
                new TestEnvironmentDefinition.AllOf(List.of()));
        // This value is about sixty times the common 40. Any test added to this environment does
        // not inherit it, since each register call passes its own number.
        register(event, meadowEnvironment, ATLAS_MEADOW_PLAY, 2_420);
        register(event, environment, PALE_SPIRAL_ITEM, 40);
        register(event, environment, CHORUS_GARDEN_BIOME, 40);
        register(event, environment, FAE_EXCHANGE_ENCHANTMENT, 40);
        register(event, environment, WORLDSTITCH_ENCHANTMENT, 40);
        register(event, environment, EARTHSPLITTER_ENCHANTMENT, 40);
        register(event, environment, CRESCENT_REND_ENCHANTMENT, 90);
        // The last registration. New tests need three matching entries: a key constant, a
        // static-block registration under the same path, and a call here choosing an environment
        // and number.
        register(event, environment, THORNED_CORONATION_ENCHANTMENT, 110);
    }

}
