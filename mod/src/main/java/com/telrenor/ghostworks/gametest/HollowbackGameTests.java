/*
 * Registers and implements in-game gametest checks for the Hollowback dungeon content. The static
 * block adds each test function to a deferred TEST_FUNCTION register under a name, and
 * registerTests builds one environment and one test instance per name that points back at those
 * function keys, so both name lists must stay in step. The checks written here cover save/load of
 * mobs and structure pieces across layout versions, chest loot tables, an elder's rumor
 * interaction, and the crab boss's attacks and movement; the remaining checks live in sibling
 * classes. The tests share an assertion helper and a fake-player helper, and they remove any
 * spawned players in finally blocks.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackCrab;
import com.telrenor.ghostworks.worldgen.HollowbackInfestation;
import com.telrenor.ghostworks.worldgen.HollowbackLayout;
import com.telrenor.ghostworks.worldgen.HollowbackLayoutV2;
import com.telrenor.ghostworks.worldgen.HollowbackLayoutV3;
import com.telrenor.ghostworks.worldgen.HollowbackPiece;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds no instance state: every member is static, and the function entries are queued in the
 * static initializer when the class loads.
 */
public final class HollowbackGameTests {
    /**
     * Deferred register of test functions under the "ghostworks" namespace; an entry exists here
     * only if it is registered in the static block below.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");
    /**
     * The static block addresses this list by position (indexes 0 to 13), so inserting or
     * reordering a name silently rebinds it to a different check method.
     */
    private static final List<String> NAMES = List.of("hollowback_routes", "hollowback_brood",
            "hollowback_persistence", "hollowback_chunk_placement", "hollowback_crab_combat",
            "hollowback_loot", "hollowback_rumors", "hollowback_regions",
            "hollowback_infestation", "hollowback_balance", "hollowback_ecology",
            "hollowback_claw_reach", "hollowback_crown", "hollowback_worldgen_spawners");

    static {
        // Each supplier returns a method reference that takes the GameTestHelper, so the method
        // itself becomes the test body.
        FUNCTIONS.register(NAMES.get(0), () -> HollowbackDepthChecks::routes);
        FUNCTIONS.register(NAMES.get(1), () -> HollowbackDepthChecks::brood);
        FUNCTIONS.register(NAMES.get(2), () -> HollowbackGameTests::persistence);
        FUNCTIONS.register(NAMES.get(3), () -> HollowbackDepthChecks::placement);
        FUNCTIONS.register(NAMES.get(4), () -> HollowbackGameTests::crabCombat);
        FUNCTIONS.register(NAMES.get(5), () -> HollowbackGameTests::loot);
        FUNCTIONS.register(NAMES.get(6), () -> HollowbackGameTests::rumors);
        FUNCTIONS.register(NAMES.get(7), () -> HollowbackRegionChecks::run);
        FUNCTIONS.register(NAMES.get(8), () -> HollowbackInfestationChecks::run);
        FUNCTIONS.register(NAMES.get(9), () -> HollowbackBalanceChecks::run);
        FUNCTIONS.register(NAMES.get(10), () -> HollowbackEcologyChecks::run);
        FUNCTIONS.register(NAMES.get(11), () -> HollowbackClawChecks::run);
        FUNCTIONS.register(NAMES.get(12), () -> HollowbackCrownChecks::run);
        FUNCTIONS.register(NAMES.get(13), () -> HollowbackInfestationChecks::worldgenSpawners);
        // These later entries use literal names rather than NAMES, and registerTests appends the
        // same literals again, so a rename has to be made in both places.
        FUNCTIONS.register("hollowback_entrance_terrain", () -> DungeonEntranceChecks::run);
        FUNCTIONS.register("hollowback_entrance_water", () -> DungeonEntranceChecks::water);
        FUNCTIONS.register("hollowback_dungeon_burial", () -> DungeonExplorationChecks::burial);
        FUNCTIONS.register("hollowback_exploration_loot", () -> DungeonExplorationChecks::loot);
        FUNCTIONS.register("hollowback_burial_noise", () -> DungeonExplorationChecks::noise);
        FUNCTIONS.register("hollowback_four_blessings", () -> FourKeepersChecks::blessings);
        FUNCTIONS.register("hollowback_keeper_workshops",
                () -> FourKeepersChecks::workshops);
        FUNCTIONS.register("hollowback_keeper_victory",
                () -> FourKeepersChecks::victory);
        FUNCTIONS.register("hollowback_keeper_combat",
                () -> KeeperCombatChecks::run);
    }

    /**
     * Builds the full name list from NAMES plus the extra literals, then registers one test per
     * name in a shared "hollowback" environment that has no setup conditions (an empty AllOf).
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(Hollowback.id("hollowback"),
                new TestEnvironmentDefinition.AllOf(List.of()));
        // NAMES is immutable, so a mutable copy is made before the extra names are appended.
        var names = new java.util.ArrayList<>(NAMES);
        names.add("hollowback_entrance_terrain");
        names.add("hollowback_entrance_water");
        names.addAll(List.of("hollowback_dungeon_burial", "hollowback_exploration_loot",
                "hollowback_burial_noise"));
        names.addAll(List.of("hollowback_four_blessings", "hollowback_keeper_workshops",
                "hollowback_keeper_victory",
                "hollowback_keeper_combat"));
        for (String name : names) {
            // The test's function key is built with Hollowback.id, so a test resolves to its check
            // only if that id matches the id the function was registered under.
            var key = ResourceKey.create(Registries.TEST_FUNCTION, Hollowback.id(name));
            // The chunk placement check gets a longer time limit than the others.
            event.registerTest(key.identifier(), new FunctionGameTestInstance(key, new TestData(env,
                    Identifier.withDefaultNamespace("empty"),
                    name.equals("hollowback_chunk_placement") ? 600 : 200, 0, true, Rotation.NONE)));
        }
    }

    /**
     * Throws the helper's assertion exception, so the first false condition ends the running check
     * and reports its message as the test failure.
     */
    private static void check(GameTestHelper h, boolean condition, String message) {
        if (!condition) throw h.assertionException(message);
    }

    /** Connects a test player through an embedded channel and registers it with the chunk loader. */
    static ServerPlayer player(GameTestHelper h, net.minecraft.core.BlockPos pos) {
        // A random UUID gives every call a distinct profile, so two players created in the same
        // test do not collide in the player list.
        var cookie = net.minecraft.server.network.CommonListenerCookie.createInitial(
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "brood-test"), false);
        var p = new ServerPlayer(h.getLevel().getServer(), h.getLevel(),
                cookie.gameProfile(), cookie.clientInformation());
        var connection = new net.minecraft.network.Connection(net.minecraft.network.protocol.PacketFlow.SERVERBOUND);
        // Constructing the embedded channel with the connection as its handler gives the
        // connection an in-memory Netty channel to send packets through, without a real socket.
        new io.netty.channel.embedded.EmbeddedChannel(connection);
        // Adds the player to the server's player list and level. Every caller later removes it
        // with PlayerList.remove, and a test that skips this step leaves the player connected.
        h.getLevel().getServer().getPlayerList().placeNewPlayer(connection, p, cookie);
        p.connection.markClientLoaded();
        p.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        p.connection.teleport(pos.getX(), pos.getY(), pos.getZ(), 0, 0);
        // Tells the chunk source about the new position, so chunks around the teleported player
        // are tracked from this point on.
        h.getLevel().getChunkSource().move(p);
        return p;
    }

    /**
     * Round-trips each of the four mob variants and the dungeon piece through their save formats,
     * then checks how pieces saved with older layout versions (none, 2, 3 and 4) load back.
     */
    private static void persistence(GameTestHelper h) {
        BlockPos center = new BlockPos(200, 40, 200);
        // Index i selects both the egg and the entity type, so the i-th egg must spawn the i-th
        // type and the loaded mob must report variant i.
        for (int i = 0; i < 4; i++) {
            check(h, SpawnEggItem.getType(Hollowback.EGGS.get(i).get().getDefaultInstance()) == Hollowback.TYPES.get(i).get(),
                    "Egg variant mismatch");
            var mob = Hollowback.TYPES.get(i).get().create(h.getLevel(), net.minecraft.world.entity.EntitySpawnReason.EVENT);
            mob.bind(center);
            // Saves with the level's registry access and a reporter that discards problems, so a
            // field that fails to serialize does not stop the test; only the checks below can fail
            // it.
            var out = net.minecraft.world.level.storage.TagValueOutput.createWithContext(net.minecraft.util.ProblemReporter.DISCARDING, h.getLevel().registryAccess());
            mob.saveWithoutId(out);
            var loaded = Hollowback.TYPES.get(i).get().create(h.getLevel(), net.minecraft.world.entity.EntitySpawnReason.LOAD);
            loaded.load(net.minecraft.world.level.storage.TagValueInput.create(
                    net.minecraft.util.ProblemReporter.DISCARDING, h.getLevel().registryAccess(), out.buildResult()));
            check(h, loaded.belongsTo(center) && loaded.variant() == i, "Home and identity must survive save/load");
            mob.discard();
            loaded.discard();
        }
        // A fresh piece built at the center must restore to a bounding box whose origin is that
        // same center.
        var piece = new HollowbackPiece(200, 40, 200);
        var context = net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext.fromLevel(h.getLevel());
        var restored = new HollowbackPiece(context, piece.createTag(context));
        check(h, HollowbackPiece.origin(restored.getBoundingBox()).equals(center), "Saved structure must keep brood bounds");
        // Removing LayoutVersion and writing an explicit "BB" box (min x, y, z, then max x, y, z)
        // creates a save in the unversioned form, which must load as legacy and still resolve to
        // the center.
        var legacy = piece.createTag(context);
        legacy.remove("LayoutVersion");
        legacy.putIntArray("BB", new int[]{152, 40, 158, 248, 88, 238});
        var restoredLegacy = new HollowbackPiece(context, legacy);
        check(h, restoredLegacy.isLegacy() && HollowbackPiece.origin(restoredLegacy.getBoundingBox()).equals(center),
                "Pre-expansion structures must retain their old layout and origin");
        var previous = piece.createTag(context);
        previous.putInt("LayoutVersion", 2);
        var restoredPrevious = new HollowbackPiece(context, previous);
        check(h, restoredPrevious.layoutVersion() == 2,
                "Previous deep dungeons must retain their saved version");
        // The version-2 farm positions, offset one block in x and one up, must still hold crop
        // blocks when the layout is read from a piece restored as version 2.
        for (BlockPos farm : HollowbackLayoutV2.FARMS) {
            BlockPos pos = farm.offset(1, 1, 0);
            check(h, restoredPrevious.layoutBlockAt(pos.getX(), pos.getY(), pos.getZ())
                            .getBlock() instanceof net.minecraft.world.level.block.CropBlock,
                    "Saved version-2 beds must keep their old positions");
        }
        var regional = piece.createTag(context);
        regional.putInt("LayoutVersion", 3);
        var restoredRegional = new HollowbackPiece(context, regional);
        // For version 3, the den floor block must match what HollowbackLayoutV3 gives at that same
        // coordinate, which ties the restored piece to the version-3 layout.
        var den = HollowbackLayout.DEN;
        check(h, restoredRegional.layoutBlockAt(den.x(), den.floor(), den.z())
                        .equals(HollowbackLayoutV3.blockAt(den.x(), den.floor(), den.z())),
                "Saved regional dungeons keep their original floors");
        for (BlockPos farm : HollowbackLayoutV3.FARMS) {
            BlockPos pos = farm.offset(1, 1, 0);
            check(h, restoredRegional.layoutBlockAt(pos.getX(), pos.getY(), pos.getZ())
                            .getBlock() instanceof net.minecraft.world.level.block.CropBlock,
                    "Version-3 pending crops stay at their original positions");
        }
        var withoutNests = piece.createTag(context);
        withoutNests.putInt("LayoutVersion", 4);
        var sensitiveVersion = new HollowbackPiece(context, withoutNests);
        // A version-4 piece must not report a spawner at any nest position listed in
        // HollowbackInfestation.NESTS.
        for (BlockPos pos : HollowbackInfestation.NESTS.keySet()) {
            check(h, !sensitiveVersion.layoutBlockAt(pos.getX(), pos.getY(), pos.getZ())
                            .is(net.minecraft.world.level.block.Blocks.SPAWNER),
                    "Existing colonies must not gain hidden nests when more chunks load");
        }
        // Forces the creative tabs to rebuild, so an exception thrown while building tab contents
        // fails this test before it succeeds.
        net.minecraft.world.item.CreativeModeTabs.tryRebuildTabContents(
                h.getLevel().enabledFeatures(), true, h.getLevel().registryAccess());
        h.succeed();
    }

    /**
     * Rolls three chest loot tables 64 times each, from a chest context centered on the test
     * origin, and checks their rewards and variety.
     */
    private static void loot(GameTestHelper h) {
        var level = h.getLevel();
        var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN,
                        Vec3.atCenterOf(h.absolutePos(BlockPos.ZERO)))
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.CHEST);
        var diamondWeapons = java.util.Set.of(net.minecraft.world.item.Items.DIAMOND_SWORD,
                net.minecraft.world.item.Items.DIAMOND_PICKAXE,
                net.minecraft.world.item.Items.DIAMOND_AXE, net.minecraft.world.item.Items.DIAMOND_SHOVEL,
                net.minecraft.world.item.Items.DIAMOND_HELMET,
                net.minecraft.world.item.Items.DIAMOND_CHESTPLATE,
                net.minecraft.world.item.Items.DIAMOND_LEGGINGS, net.minecraft.world.item.Items.DIAMOND_BOOTS);
        // seen is reset for each table, so the variety check applies to each table on its own.
        for (String name : List.of("hollowback_supplies", "hollowback_ingredients", "hollowback_archive")) {
            var key = ResourceKey.<net.minecraft.world.level.storage.loot.LootTable>create(
                    Registries.LOOT_TABLE, Hollowback.id("chests/" + name));
            var table = level.getServer().reloadableRegistries().getLootTable(key);
            var seen = new java.util.HashSet<net.minecraft.world.item.Item>();
            // Fixed seeds 1 to 64 make every roll repeatable, so a failure reproduces on the same
            // seed.
            for (long seed = 1; seed <= 64; seed++) {
                var stacks = table.getRandomItems(params, seed);
                check(h, !stacks.isEmpty(), "Loot table must load and produce supplies: " + name);
                int books = 0;
                int diamondGear = 0;
                for (var stack : stacks) {
                    seen.add(stack.getItem());
                    if (stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK)) {
                        // Books are counted by stack size, so one stack of two books counts as 2
                        // toward the archive's 2 to 3 range.
                        books += stack.getCount();
                        var stored = stack.get(
                                net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS);
                        check(h, stored != null && !stored.isEmpty(),
                                "Reward books must carry real stored enchantments");
                        for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<Holder<
                                net.minecraft.world.item.enchantment.Enchantment>> entry
                                : stored.entrySet()) {
                            int rank = entry.getIntValue();
                            var enchantment = entry.getKey().value();
                            // The allowed rank runs from max(1, maxLevel minus 2) up to maxLevel.
                            // For a maximum of 5 that is 3 to 5; for a maximum of 1 it is exactly
                            // 1.
                            check(h, rank >= Math.max(1, enchantment.getMaxLevel() - 2)
                                            && rank <= enchantment.getMaxLevel(),
                                    "Books must use legal middle-to-high enchantment ranks");
                        }
                    }
                    if (diamondWeapons.contains(stack.getItem())) {
                        diamondGear += stack.getCount();
                        // The fraction of durability left is 1 minus damage over max damage. For
                        // example, 1100 damage on a 1561-durability item leaves about 0.295, which
                        // falls inside 0.10 to 0.354.
                        float remaining = 1f - (float) stack.getDamageValue() / stack.getMaxDamage();
                        check(h, remaining >= 0.10f && remaining <= 0.354f,
                                "Diamond gear must have 10-35% durability left");
                    }
                }
                // Only the archive table may hold books or diamond gear, and every one of its
                // rolls must contain both within the stated ranges; the other two tables must hold
                // none of either.
                if (name.equals("hollowback_archive")) {
                    check(h, books >= 2 && books <= 3 && diamondGear >= 1 && diamondGear <= 2,
                            "Den must guarantee 2-3 enchanted books and 1-2 worn diamond pieces");
                } else {
                    check(h, books == 0 && diamondGear == 0,
                            "Upper supplies must not contain the den's premium rewards");
                }
            }
            check(h, seen.size() >= 10, "Randomized loot should offer varied supplies: " + name);
        }
        h.succeed();
    }

    /**
     * Injects a saved story into an elder, checks that one interaction sets a discovery bit on
     * both the player and the carried guide, then clears the discoveries and retries with a seeded
     * random.
     */
    private static void rumors(GameTestHelper h) {
        var level = h.getLevel();
        var visitor = player(h, h.absolutePos(new BlockPos(800, 12, 800)));
        // The elder is created but never added to the level; it is only saved, loaded and
        // interacted with directly.
        var elder = Ghostworks.OLD_VILLAGER.get().create(level, net.minecraft.world.entity.EntitySpawnReason.EVENT);
        try {
            var guide = Ghostworks.GHOSTWORKS_GUIDE.get().getDefaultInstance();
            visitor.getInventory().setItem(0, guide);
            // The story is injected through the save path: the elder is saved, StoryCount and
            // Story0 are overwritten, and the result is loaded back, which exercises the load code
            // rather than any setter.
            var out = net.minecraft.world.level.storage.TagValueOutput.createWithContext(
                    net.minecraft.util.ProblemReporter.DISCARDING, level.registryAccess());
            elder.saveWithoutId(out);
            out.putInt("StoryCount", 1);
            out.putInt("Story0", 36);
            elder.load(net.minecraft.world.level.storage.TagValueInput.create(
                    net.minecraft.util.ProblemReporter.DISCARDING, level.registryAccess(), out.buildResult()));

            elder.interact(visitor, net.minecraft.world.InteractionHand.MAIN_HAND, Vec3.ZERO);

            // The checks test bit 20 (1 << 20) in both the player's discoveries and the guide
            // stack's discoveries.
            int denFlag = 1 << 20;
            check(h, com.telrenor.ghostworks.item.GhostworksGuideItem.hasDiscovery(visitor, denFlag),
                    "Saved dungeon rumors must survive load and unlock the guide");
            check(h, (com.telrenor.ghostworks.item.GhostworksGuideItem.getDiscoveries(guide) & denFlag) != 0,
                    "Rumor must sync to the carried guidebook");
            // Zeroing the persistent value and syncing clears the bit from the player and the
            // guide, so the later check can only pass through a new interaction.
            visitor.getPersistentData().putInt("GhostworksDiscoveries", 0);
            com.telrenor.ghostworks.item.GhostworksGuideItem.syncDiscoveries(visitor);
            visitor.getPersistentData().putInt("ghostworks:elder_" + elder.getUUID(), 4);
            // Seeding the elder's random makes the following rolls repeatable. The loop makes up
            // to 64 interactions and stops early once the bit appears.
            elder.getRandom().setSeed(17);
            for (int attempts = 0; attempts < 64
                    && !com.telrenor.ghostworks.item.GhostworksGuideItem.hasDiscovery(visitor, denFlag);
                    attempts++) {
                elder.interact(visitor, net.minecraft.world.InteractionHand.MAIN_HAND, Vec3.ZERO);
            }
            check(h, com.telrenor.ghostworks.item.GhostworksGuideItem.hasDiscovery(visitor, denFlag),
                    "Exhausted elders must still be able to recall a dungeon rumor");
        } finally {
            elder.discard();
            level.getServer().getPlayerList().remove(visitor);
        }
        h.succeed();
    }

    /**
     * Builds a 19 by 19 stone floor two blocks above the origin with seven layers of air above it,
     * then starts the crab attack chain at index 1.
     */
    private static void crabCombat(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos origin = h.absolutePos(new BlockPos(640, 12, 640));
        for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) {
            // Flag 2 sends each block change to clients without triggering neighbor updates.
            level.setBlock(origin.offset(x, 2, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 2);
            for (int y = 3; y <= 9; y++) level.setBlock(origin.offset(x, y, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
        }
        crabAttack(h, origin, 1);
    }

    /**
     * Tests one crab attack against a player in front and a player behind, then recurses to the
     * next index; after index 4 it moves on to the movement check, so indexes 1 through 4 are
     * covered.
     */
    private static void crabAttack(GameTestHelper h, BlockPos origin, int attackIndex) {
        ServerLevel level = h.getLevel();
        HollowbackCrab.Attack attack = HollowbackCrab.Attack.values()[attackIndex];
        // The crab is placed with yaw 0, which faces +Z, so the player at z+4 stands in front of
        // it and the one at z-4 stands behind it.
        ServerPlayer front = player(h, origin.offset(0, 3, 4));
        ServerPlayer back = player(h, origin.offset(0, 3, -4));
        var crab = Hollowback.CRAB.get().create(level, net.minecraft.world.entity.EntitySpawnReason.EVENT);
        crab.bind(origin);
        crab.snapTo(origin.getX(), origin.getY() + 3, origin.getZ(), 0, 0);
        // With AI off, the crab only acts on the explicit tick calls below, which makes the attack
        // timing exact.
        crab.setNoAi(true);
        level.addFreshEntity(crab);
        // The three-tick delay lets the new players and the crab enter the level before the checks
        // query entities near the crab.
        h.runAfterDelay(3, () -> {
            try {
                check(h, level.getEntitiesOfClass(ServerPlayer.class, crab.getBoundingBox().inflate(8)).contains(front),
                        "Combat target must be registered in the arena");
                check(h, SpawnEggItem.getType(Hollowback.CRAB_EGG.get().getDefaultInstance()) == Hollowback.CRAB.get(),
                        "Boss egg must create the crab");
                check(h, crab.isPersistenceRequired(), "Boss must not vanish when visitors leave");
                for (int i = 0; i < 40; i++) crab.tick();
                crab.setTarget(front);
                float health = front.getHealth();
                float rearHealth = back.getHealth();
                check(h, crab.startAttack(attack), "Each attack must be selectable: " + attack);
                // A second start of the same attack must be refused while the first is still
                // running.
                check(h, !crab.startAttack(attack), "Attacks must not overlap");
                // After windup minus 1 ticks, the front player must not have taken any damage yet.
                for (int i = 0; i < attack.windup - 1; i++) crab.tick();
                check(h, front.getHealth() == health, "Damage must wait for visible contact: " + attack);
                float hitHealth = -1f;
                for (int i = 0; i <= attack.active; i++) {
                    // Clearing invulnerableTime before each tick stops hurt immunity from hiding a
                    // second hit, so a repeat hit would show up as a further health drop.
                    front.invulnerableTime = 0;
                    crab.tick();
                    if (front.getHealth() < health) {
                        // hitHealth records the health after the first hit. For example, 20 health
                        // hit down to 14 sets it to 14, and any later reading of 10 would fail the
                        // single-hit check.
                        if (hitHealth < 0) hitHealth = front.getHealth();
                        check(h, front.getHealth() == hitHealth,
                                "Attack must not repeatedly hit the same player: " + attack);
                    }
                }
                check(h, hitHealth >= 0,
                        "Attack must damage players in its hit region: " + attack
                                + " crab=" + crab.position() + " yaw=" + crab.getYRot()
                                + " target=" + front.position() + " visible=" + crab.hasLineOfSight(front)
                                + " immune=" + front.isInvulnerableTo(level, crab.damageSources().mobAttack(crab)));
                // Every attack except SLAM must leave the rear player's health unchanged.
                if (attack != HollowbackCrab.Attack.SLAM) {
                    check(h, back.getHealth() == rearHealth,
                            "Claw attack must not hit behind the crab: " + attack);
                }
                if (attack == HollowbackCrab.Attack.PUNCH) {
                    check(h, front.getDeltaMovement().horizontalDistance() > 0.8,
                            "Punch must deliver strong knockback");
                }
            } finally {
                crab.discard(); level.getServer().getPlayerList().remove(front); level.getServer().getPlayerList().remove(back);
            }
            // The next step runs only if no check threw, because an exception escapes the callback
            // before this line. Each step spawns its own crab and players.
            if (attackIndex < 4) crabAttack(h, origin, attackIndex + 1);
            else crabMovement(h, origin);
        });
    }

    /**
     * Runs synchronously without a delay and ends the whole crab test with succeed.
     */
    private static void crabMovement(GameTestHelper h, BlockPos origin) {
        ServerLevel level = h.getLevel();
        ServerPlayer target = player(h, origin.offset(0, 3, 5));
        HollowbackCrab crab = Hollowback.CRAB.get().create(level, net.minecraft.world.entity.EntitySpawnReason.EVENT);
        crab.bind(origin); crab.snapTo(origin.getX(), origin.getY() + 3, origin.getZ(), 0, 0);
        crab.setNoAi(true); level.addFreshEntity(crab);
        try {
            crab.setTarget(target);
            // The wanted position is 3 blocks along +X while the target stands along +Z, so the
            // move control should produce a sideways strafe (xxa above 0.8, zza near 0) and keep
            // yaw at about 0, still facing the target.
            crab.getMoveControl().setWantedPosition(crab.getX() + 3, crab.getY(), crab.getZ(), 1.0);
            crab.getMoveControl().tick();
            check(h, crab.xxa > 0.8 && Math.abs(crab.zza) < 0.1 && Math.abs(crab.getYRot()) < 0.01,
                    "Crab must strafe while facing the player");
            double beforeStrafe = crab.getX();
            crab.travel(new Vec3(crab.xxa, 0, crab.zza));
            check(h, crab.getX() > beforeStrafe,
                    "Strafing must move the actual body sideways");
            // The target is raised 12 blocks, and after one tick the crab must have dropped its
            // target.
            target.snapTo(origin.getX(), origin.getY() + 12, origin.getZ() + 4, 0, 0);
            crab.tick(); check(h, crab.getTarget() == null, "Crab must not chase upstairs");
            // Turning off gravity and clearing velocity leaves the crab's x position changeable
            // only by the crab's own tick logic.
            crab.setNoGravity(true);
            crab.setDeltaMovement(Vec3.ZERO);
            // x+15 lies beyond the floor, which spans x-9 to x+9. After one tick the crab must
            // still be past x+14, not moved back toward its bound origin.
            crab.snapTo(origin.getX() + 15, origin.getY() + 3, origin.getZ(), 0, 0);
            crab.tick(); check(h, crab.getX() > origin.getX() + 14,
                    "Crossing the arena edge must not repeatedly teleport the crab");
        } finally { crab.discard(); level.getServer().getPlayerList().remove(target); }
        h.succeed();
    }
}
