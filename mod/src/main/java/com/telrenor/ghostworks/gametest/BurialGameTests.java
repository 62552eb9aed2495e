/*
 * Registers seven gametests for burial graves and graveyards in the ghostworks namespace and runs
 * them against burial blocks, the burial worldgen feature, graveyard layout and discovery, and the
 * graveyard loot tables. The static block puts each test body into FUNCTIONS by name, and
 * registerTests then builds one FunctionGameTestInstance per entry of NAMES, all sharing one empty
 * environment. Most tests build their fixture blocks directly in the level, call the mod code, and
 * assert through check, which turns a false condition into a gametest assertion failure. Tests
 * that add a fake player remove it in a finally block, and discovery tests put a StructureStart on
 * a real chunk for a while and restore the chunk's earlier starts afterwards.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.SkeletonBurials;
import com.telrenor.ghostworks.block.BurialBlock;
import com.telrenor.ghostworks.world.GraveyardDiscovery;
import com.telrenor.ghostworks.world.GraveyardPlacementData;
import com.telrenor.ghostworks.worldgen.BurialFeature;
import com.telrenor.ghostworks.worldgen.GraveboundPiece;
import com.telrenor.ghostworks.worldgen.GraveyardLayout;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import io.netty.channel.embedded.EmbeddedChannel;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge gametests for the burial blocks, proximity ambush and buried graves.
 */
public final class BurialGameTests {
    /**
     * Holds the test bodies under ghostworks:<name> keys. registerTests looks them up through the
     * same keys, so every entry of NAMES needs a matching registration here.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");
    /**
     * The order matters: the static block below registers by index, so reordering this list swaps
     * which body runs under which test name.
     */
    private static final List<String> NAMES = List.of("burials_outcomes",
            "burials_mining", "burials_silk_touch", "burials_proximity",
            "burials_worldgen", "burials_graveyards",
            "burials_graveyard_generation");

    static {
        // Each line pairs NAMES.get(i) with one method, so the indices 0 to 6 must follow the
        // order of NAMES.
        FUNCTIONS.register(NAMES.get(0), () -> BurialGameTests::outcomes);
        FUNCTIONS.register(NAMES.get(1), () -> BurialGameTests::mining);
        FUNCTIONS.register(NAMES.get(2), () -> BurialGameTests::silkTouch);
        FUNCTIONS.register(NAMES.get(3), () -> BurialGameTests::proximity);
        FUNCTIONS.register(NAMES.get(4), () -> BurialGameTests::worldgen);
        FUNCTIONS.register(NAMES.get(5), () -> BurialGameTests::graveyards);
        FUNCTIONS.register(NAMES.get(6), () -> BurialGameTests::graveyardGeneration);
    }

    /**
     * Registers one shared environment, an AllOf over an empty list, so it adds no setup of its
     * own. It then turns every name into a test that uses the release_empty structure and
     * identical TestData settings.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(id("burials"),
                        (TestEnvironmentDefinition<?>) new TestEnvironmentDefinition.AllOf(List.of()));
        for (String name : NAMES) {
            ResourceKey<Consumer<GameTestHelper>> key =
                    ResourceKey.create(Registries.TEST_FUNCTION, id(name));
            // The key built from the name is both the function key and the test id. A name without
            // a FUNCTIONS entry therefore has no body behind its key.
            event.registerTest(key.identifier(), new FunctionGameTestInstance(key, new TestData(
                    environment, id("release_empty"), 100, 0, true, Rotation.NONE)));
        }
    }

    /**
     * Every id in this class uses the ghostworks namespace, which matches the namespace FUNCTIONS
     * was created with.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ghostworks", path);
    }

    // --- 1. Deterministic outcome distribution ---------------------------
    private static void outcomes(GameTestHelper h) {
        // One bucket per outcome ordinal. This assumes selectOutcome's result type has exactly
        // four constants, in the order the expected weights are listed.
        int[] counts = new int[4];
        // Every roll from 0 to 99 is fed through once, so each bucket's count equals that
        // outcome's weight in percent. For example, 30 rolls that map to ordinal 0 give counts[0]
        // == 30.
        for (int roll = 0; roll < 100; roll++) {
            counts[BurialBlock.selectOutcome(roll).ordinal()]++;
        }
        check(h, Arrays.equals(counts, new int[] { 30, 30, 35, 5 }),
                "Break weights must be exactly 30/30/35/5");
        h.succeed();
    }

    private static void check(GameTestHelper h, boolean condition, String message) {
        if (!condition) {
            throw h.assertionException(message);
        }
    }

    /**
     * Builds a survival ServerPlayer that has joined the server's player list, so block breaking
     * goes through the real server-side game mode. The random UUID keeps repeated fixtures from
     * clashing. Callers must remove the player from the player list themselves.
     */
    private static ServerPlayer player(GameTestHelper h) {
        var cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "burial-test"), false);
        var player = new ServerPlayer(h.getLevel().getServer(), h.getLevel(),
                cookie.gameProfile(), cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Constructing the EmbeddedChannel with the connection as its handler attaches the
        // connection to an in-memory Netty channel, so packets sent to this player need no socket.
        // The channel object itself is not kept.
        new EmbeddedChannel(connection);
        h.getLevel().getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        player.connection.markClientLoaded();
        // Survival mode matters: in creative mode, breaking would neither damage the tool nor
        // produce normal drops, and the mining checks depend on both.
        player.setGameMode(GameType.SURVIVAL);
        return player;
    }

    /** Builds one independent stone-backed natural pair; callers own cleanup. */
    private static BlockPos pair(GameTestHelper h, boolean wither, Direction facing) {
        // Always the same spot relative to the test origin, so each call overwrites the pair from
        // the previous call instead of building a new one elsewhere.
        BlockPos pos = h.absolutePos(new BlockPos(5, 3, 5));
        // Clears a 7 by 5 by 7 box, from x and z −3..3 and y −1..+3 around pos. The bottom layer
        // becomes stone and everything above becomes air, which resets blocks but leaves entities
        // for callers to remove.
        for (BlockPos quarter : BlockPos.betweenClosed(pos.offset(-3, -1, -3), pos.offset(3, 3, 3))) {
            // Only UPDATE_CLIENTS is passed, without the neighbour-update flag, so placing one
            // half does not notify the other half while the pair is still being built.
            h.getLevel().setBlock(quarter, quarter.getY() == pos.getY() - 1
                    ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        h.getLevel().setBlock(pos, (wither ? SkeletonBurials.WITHER_GRAVE : SkeletonBurials.GRAVE).get()
                .defaultBlockState()
                .setValue(BurialBlock.NATURAL, true).setValue(BurialBlock.FACING, facing),
                Block.UPDATE_CLIENTS);
        // The bones half sits one block in the facing direction of the grave. With NORTH it is at
        // pos.north(), which the other tests rely on.
        h.getLevel().setBlock(pos.relative(facing), (wither ? SkeletonBurials.WITHER_BONES : SkeletonBurials.BONES).get()
                .defaultBlockState()
                .setValue(BurialBlock.NATURAL, true).setValue(BurialBlock.FACING, facing),
                Block.UPDATE_CLIENTS);
        // Returns only the grave position; callers derive the partner with relative(facing).
        return pos;
    }

    /** Ordinary breaking rolls one uniform paired release/collapse result. */
    private static void mining(GameTestHelper h) {
        ServerPlayer miner = player(h);
        try {
            // One flag per outcome branch below. The test passes only if all four branches are
            // reached somewhere across both skeleton kinds.
            boolean released = false, bones = false, topper = false, empty = false;
            // Two kinds times 160 attempts gives 320 breaks. The checks depend on the random rolls
            // across these breaks reaching every outcome.
            for (boolean wither : List.of(false, true)) {
            for (int attempt = 0; attempt < 160; attempt++) {
                // The facing comes from a RandomSource seeded with the attempt number, so each
                // attempt's orientation is reproducible while the pairs still point in different
                // directions.
                Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(RandomSource.create(attempt));
                BlockPos grave = pair(h, wither, facing);
                BlockPos satellite = grave.relative(facing);
                // Four blocks around the grave covers the whole pair, whichever way the bones half
                // points, along with anything spawned or dropped by the break.
                AABB area = new AABB(grave).inflate(4);
                // Removes leftovers from earlier attempts before breaking, because pair() only
                // resets blocks and the reward count below must reflect this break alone.
                h.getLevel().getEntitiesOfClass(Mob.class, area).forEach(Mob::discard);
                h.getLevel().getEntitiesOfClass(ItemEntity.class, area).forEach(ItemEntity::discard);

                // A new pickaxe for every attempt, so its damage value measures this single break.
                ItemStack pick = new ItemStack(Items.IRON_PICKAXE);
                miner.setItemInHand(InteractionHand.MAIN_HAND, pick);
                miner.snapTo(grave.getX() + 2, grave.getY(), grave.getZ() + 2, 0, 0);
                // Even attempts break the grave and odd attempts break the bones half, so both
                // halves are tested as the break origin. destroyBlock must report that the break
                // finished.
                check(h, miner.gameMode.destroyBlock(attempt % 2 == 0 ? grave : satellite),
                        "Mining must finish normally");
                check(h, h.getLevel().isEmptyBlock(grave) && h.getLevel().isEmptyBlock(satellite),
                        "Either half must collapse both");
                // Both blocks vanish, but the tool must take exactly one point of damage, as for
                // one mined block.
                check(h, pick.getDamageValue() == 1, "Paired collapse must still damage the mining tool once");

                var mobs = h.getLevel().getEntitiesOfClass(Mob.class, area);
                var drops = h.getLevel().getEntitiesOfClass(ItemEntity.class, area);
                // At most one mob or item may result. Zero entities counts as the empty outcome
                // further down.
                check(h, mobs.size() + drops.size() <= 1, "A pair must resolve only one reward");
                if (!mobs.isEmpty()) {
                    released = true;
                    check(h, mobs.getFirst().getType() == (wither ? EntityTypes.WITHER_SKELETON : EntityTypes.SKELETON),
                            "Wrong burial mob");
                    check(h, !mobs.getFirst().getMainHandItem().isEmpty(), "Released skeleton must have its normal weapon");
                } else if (!drops.isEmpty()) {
                    ItemStack stack = drops.getFirst().getItem();
                    // Bones count as one outcome, with 1 to 3 per stack. Any other item is treated
                    // as the head outcome and must match the skeleton kind.
                    if (stack.is(Items.BONE)) {
                        bones = true;
                        check(h, stack.getCount() >= 1 && stack.getCount() <= 3, "Bone quantity");
                    } else {
                        topper = true;
                        check(h, stack.is(wither ? Items.WITHER_SKELETON_SKULL : Items.SKELETON_SKULL), "Wrong head");
                    }
                } else {
                    empty = true;
                }
                mobs.forEach(Mob::discard);
                drops.forEach(ItemEntity::discard);
            }
            }
            check(h, released && bones && topper && empty, "Exercise every live outcome");
        } finally {
            // Runs even when a check throws, so a failed test does not leave the fake player on
            // the server.
            h.getLevel().getServer().getPlayerList().remove(miner);
        }
        h.succeed();
    }

    /** Silk Touch yields the single targeted block without breaking the partner down. */
    private static void silkTouch(GameTestHelper h) {
        ServerPlayer miner = player(h);
        try {
            // Silk Touch level 1 is looked up through the level's enchantment registry, because
            // enchanting needs a registered holder.
            ItemStack pick = new ItemStack(Items.DIAMOND_PICKAXE);
            pick.enchant(h.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.SILK_TOUCH), 1);
            miner.setItemInHand(InteractionHand.MAIN_HAND, pick);
            // Four cases: each skeleton kind, breaking either the grave or the bones half.
            for (boolean wither : List.of(false, true)) {
            for (boolean targetGrave : List.of(false, true)) {
                // NORTH puts the bones half at grave.north(), which the next line relies on.
                BlockPos grave = pair(h, wither, Direction.NORTH);
                BlockPos bones = grave.north();
                BlockPos target = targetGrave ? grave : bones;
                BlockPos partner = targetGrave ? bones : grave;
                BlockState targetState = h.getLevel().getBlockState(target);

                // Computes the drop list for the target without breaking it. No block entity is
                // passed, and the silk pickaxe is the tool.
                var drops = Block.getDrops(targetState, h.getLevel(), target, null, miner, pick);
                check(h, drops.size() == 1 && drops.getFirst().is(targetState.getBlock().asItem()),
                        "Silk must drop precisely the individual block");
                // The same block with an empty hand must drop nothing, which shows the single drop
                // above comes from Silk Touch alone.
                check(h, Block.getDrops(targetState, h.getLevel(), target, null, miner, ItemStack.EMPTY).isEmpty(),
                        "Natural pair must not also drop a block normally");
                check(h, miner.gameMode.destroyBlock(target), "Silk mining");
                BlockState partnerState = h.getLevel().getBlockState(partner);
                check(h, partnerState.getBlock() instanceof BurialBlock, "Silk must leave the partner intact");
                // The partner is still present but must no longer count as paired once its other
                // half has been silk-mined away.
                check(h, !((BurialBlock) partnerState.getBlock()).isPaired(h.getLevel(), partner, partnerState),
                        "Separated pair must be inactive");
                // A replacement built from the block's default state, with only FACING set. It
                // stands for a piece placed by a player rather than generated.
                BlockState placed = targetState.getBlock().defaultBlockState().setValue(BurialBlock.FACING, Direction.NORTH);
                h.getLevel().setBlock(target, placed, Block.UPDATE_CLIENTS);
                // isPaired reads the level at the partner's position, so the earlier partnerState
                // still works here. The natural half must stay unpaired even with a piece next to
                // it again.
                check(h, !((BurialBlock) partnerState.getBlock()).isPaired(h.getLevel(), partner, partnerState),
                        "Replacing the missing piece must not rearm a natural half");
                check(h, Block.getDrops(placed, h.getLevel(), target, null, miner, ItemStack.EMPTY).size() == 1,
                        "Placed decorations remain recoverable");
                // Breaks the orphaned natural half. Its return value is not checked, because only
                // the effect on the placed piece matters here.
                miner.gameMode.destroyBlock(partner);
                check(h, h.getLevel().getBlockState(target).is(placed.getBlock()),
                        "Silk or orphan mining must not break placed decoration");
                // Clears the drops before the next case, because pair() only rebuilds blocks.
                h.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(grave).inflate(4))
                        .forEach(ItemEntity::discard);
            }
            }
        } finally {
            h.getLevel().getServer().getPlayerList().remove(miner);
        }
        h.succeed();
    }

    /** Finds the first seed whose {@code nextInt(100)} roll is below 15, or not, as requested. */
    private static RandomSource roll(boolean qualifies) {
        // Searches seeds upward from 0 and returns the first whose first nextInt(100) lands on the
        // requested side of 15.
        long seed = 0L;
        while (true) {
            RandomSource random = RandomSource.create(seed);
            if ((random.nextInt(100) < 15) == qualifies) {
                // A fresh source with the same seed is returned, because the probe above already
                // used its first value. A block whose first draw is nextInt(100) therefore sees
                // the probed roll again.
                return RandomSource.create(seed);
            }
            seed++;
        }
    }

    /**
     * Covers the warning and ambush ranges, survives save/load, does not reroll a
     * failed check, and never rolls for player decoration.
     */
    private static void proximity(GameTestHelper h) {
        ServerPlayer visitor = player(h);
        try {
            for (boolean wither : List.of(false, true)) {
            BlockPos grave = pair(h, wither, Direction.NORTH);

            // The player's centre is 11 blocks east of the grave's centre (11.5 against 0.5), just
            // beyond the ten-block warning range.
            visitor.snapTo(grave.getX() + 11.5,
                    grave.getY() + 0.5, grave.getZ() + 0.5, 0, 0);
            // Calls tick directly instead of waiting for a scheduled tick. A roll that would pass
            // is used, so only the distance can keep the block quiet.
            h.getLevel().getBlockState(grave).tick(h.getLevel(), grave, roll(true));
            check(h, !h.getLevel().getBlockState(grave).getValue(BurialBlock.ALERTED),
                    "No warning outside ten blocks");

            // 6 blocks away: inside the ten-block warning range but outside the five-block ambush
            // range.
            visitor.snapTo(grave.getX() + 6.5,
                    grave.getY() + 0.5, grave.getZ() + 0.5, 0, 0);
            // Saved before the warning tick, so this state has ALERTED and CHECKED unset. It is
            // reused below as the block-type reference and as the base for the decoration state.
            BlockState before = h.getLevel().getBlockState(grave);
            // Even with a passing roll, CHECKED must stay false afterwards, which shows no ambush
            // roll happened at 6 blocks.
            before.tick(h.getLevel(), grave, roll(true));
            check(h, !h.getLevel().getBlockState(grave).getValue(BurialBlock.CHECKED),
                    "No ambush roll outside five blocks");
            check(h, h.getLevel().getBlockState(grave).getValue(BurialBlock.ALERTED),
                    "Entering ten blocks must issue an immediate warning");

            // 4 blocks away is inside ambush range. The failing roll must still set CHECKED so the
            // attempt is not repeated.
            visitor.snapTo(grave.getX() + 4.5,
                    grave.getY() + 0.5, grave.getZ() + 0.5, 0, 0);
            h.getLevel().getBlockState(grave).tick(h.getLevel(), grave, roll(false));
            check(h, h.getLevel().getBlockState(grave).getValue(BurialBlock.CHECKED),
                    "Failed ambush must be remembered");
            // Sends the state through BlockState.CODEC to JSON and back, which stands for a save
            // and reload of the block's properties, including CHECKED.
            var encoded = BlockState.CODEC.encodeStart(JsonOps.INSTANCE, h.getLevel().getBlockState(grave)).getOrThrow();
            BlockState restored = BlockState.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow();
            h.getLevel().setBlock(grave, restored, Block.UPDATE_CLIENTS);
            // Ticks the reloaded state with a passing roll. The grave must survive, which shows
            // the restored CHECKED flag blocks a second roll.
            restored.tick(h.getLevel(), grave, roll(true));
            check(h, h.getLevel().getBlockState(grave).is(before.getBlock()),
                    "Reloading must not reroll a failed ambush");

            // A new pair resets ALERTED and CHECKED at the same spot. The visitor is still 4
            // blocks away, so a passing roll must now trigger the ambush.
            grave = pair(h, wither, Direction.NORTH);
            h.getLevel().getBlockState(grave).tick(h.getLevel(), grave, roll(true));
            check(h, h.getLevel().isEmptyBlock(grave) && h.getLevel().isEmptyBlock(grave.north()),
                    "Ambush must shatter the pair");
            // The ambush must remove both halves and release exactly one skeleton of the grave's
            // kind.
            var mobs = h.getLevel().getEntitiesOfClass(Mob.class, new AABB(grave).inflate(4));
            check(h, mobs.size() == 1 && mobs.getFirst().getType() == (wither
                    ? EntityTypes.WITHER_SKELETON : EntityTypes.SKELETON), "Ambush must release one matching skeleton");
            mobs.forEach(Mob::discard);

            // Built from the saved state with NATURAL and CHECKED false, like a player-placed
            // grave. It sits alone, because the ambush already removed the pair.
            BlockState player = before.setValue(BurialBlock.NATURAL, false).setValue(BurialBlock.CHECKED, false);
            h.getLevel().setBlock(grave, player, Block.UPDATE_CLIENTS);
            player.tick(h.getLevel(), grave, roll(true));
            // Uses full state equality, so not even ALERTED may change despite the passing roll
            // and the nearby player.
            check(h, h.getLevel().getBlockState(grave).equals(player), "Player decoration never rolls");
            }
        } finally {
            h.getLevel().getServer().getPlayerList().remove(visitor);
        }
        h.succeed();
    }

    /** Exercises the real burial feature in both dimensions and the registered placed features. */
    private static void worldgen(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // pair() is used only to clear the area and lay a stone floor; both placed halves are
        // removed right away.
        BlockPos grave = pair(h, false, Direction.NORTH);
        level.removeBlock(grave, false);
        level.removeBlock(grave.north(), false);
        var generator = level.getChunkSource().getGenerator();

        // The false variant is the Overworld feature. Seed 2 keeps its random choices
        // reproducible, and place must report success on the stone floor.
        check(h, new BurialFeature(false).place(
                NoneFeatureConfiguration.INSTANCE, level, generator, RandomSource.create(2), grave),
                "Overworld feature must place on valid ground");
        BlockState placed = level.getBlockState(grave);
        // The feature chooses the facing itself, so pairing is checked through isPaired instead of
        // at a fixed neighbour.
        check(h, ((BurialBlock) placed.getBlock()).isPaired(level, grave, placed),
                "Worldgen must create a correctly oriented natural pair");
        // A generated grave must already have a tick scheduled for its block, so proximity
        // detection starts without any player action.
        check(h, level.getBlockTicks().hasScheduledTick(grave, placed.getBlock()),
                "Natural grave must schedule detection");

        // For each ground block, the pair just placed is removed and the blocks under its grave
        // and bones positions are replaced by that ground, before the feature runs again at the
        // same origin.
        for (Block ground : List.of(Blocks.GRASS_BLOCK, Blocks.PODZOL, Blocks.MYCELIUM)) {
            BlockPos bones = grave.relative(level.getBlockState(grave).getValue(BurialBlock.FACING));
            level.removeBlock(grave, false);
            level.removeBlock(bones, false);
            for (BlockPos support : List.of(grave.below(), bones.below())) {
                level.setBlock(support, ground.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            check(h, new BurialFeature(false).place(
                    NoneFeatureConfiguration.INSTANCE, level, generator, RandomSource.create(2), grave),
                    "Overworld burial must accept " + ground);
        }

        // The true variant is the Nether feature; it must refuse to place in the Overworld level.
        check(h, !new BurialFeature(true).place(
                NoneFeatureConfiguration.INSTANCE, level, generator, RandomSource.create(2), grave),
                "Nether feature must reject Overworld");

        ServerLevel nether = level.getServer().getLevel(Level.NETHER);
        check(h, nether != null, "Nether level must exist");
        // Fixed absolute coordinates in the Nether, not relative to the test. The box below spans
        // x and z ±2 and y 63..68, with soul soil only at y 63.
        BlockPos netherGrave = new BlockPos(24, 64, 24);
        for (BlockPos position : BlockPos.betweenClosed(netherGrave.offset(-2, -1, -2), netherGrave.offset(2, 4, 2))) {
            nether.setBlock(position, position.getY() == 63
                    ? Blocks.SOUL_SOIL.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        var netherGenerator = nether.getChunkSource().getGenerator();
        // Starts two blocks above the intended grave (y 66), so the feature must find the
        // soul-soil floor itself and put the grave at y 64, where the next check reads.
        check(h, new BurialFeature(true).place(NoneFeatureConfiguration.INSTANCE,
                nether, netherGenerator, RandomSource.create(3), netherGrave.above(2)),
                "Nether feature must find an exposed soul-soil floor");
        BlockState netherPlaced = nether.getBlockState(netherGrave);
        check(h, netherPlaced.is(SkeletonBurials.WITHER_GRAVE.get())
                        && ((BurialBlock) netherPlaced.getBlock()).isPaired(nether, netherGrave, netherPlaced),
                "Nether must generate a linked wither pair");
        // The Overworld variant must refuse the Nether level.
        check(h, !new BurialFeature(false).place(
                NoneFeatureConfiguration.INSTANCE, nether, netherGenerator, RandomSource.create(3), netherGrave),
                "Overworld feature must reject Nether");

        // Clears the box, including the floor layer under the grave, so the feature has nothing to
        // stand on.
        for (BlockPos position : BlockPos.betweenClosed(grave.offset(-2, -1, -2), grave.offset(2, 3, 2))) {
            level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        check(h, !new BurialFeature(false).place(
                NoneFeatureConfiguration.INSTANCE, level, generator, RandomSource.create(2), grave),
                "Unsupported burial must be rejected");

        // Both placed features must be present in the registry under the ghostworks ids.
        for (String featureName : List.of("skeleton_burial", "wither_burial")) {
            check(h, level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE)
                    .get(id(featureName)).isPresent(), "Placed feature missing: " + featureName);
        }
        h.succeed();
    }

    /** Covers tier scoring, landmark discovery, yard placement, loot and terrain safety rules. */
    private static void graveyards(GameTestHelper h) {
        ServerLevel overworld = h.getLevel();
        ServerLevel nether = overworld.getServer().getLevel(Level.NETHER);
        check(h, nether != null, "Nether level must exist");

        // The same tier function serves villages (false) and fortresses (true). Fortresses need
        // larger inputs for the same tier; for example 12, 50, 50 gives tier 1 for a fortress.
        check(h, GraveyardLayout.tier(3, 30, 30, false) == 1
                && GraveyardLayout.tier(7, 50, 55, false) == 2
                && GraveyardLayout.tier(13, 80, 90, false) == 3,
                "Village footprint must select small, medium, and large tiers");
        check(h, GraveyardLayout.tier(12, 50, 50, true) == 1
                && GraveyardLayout.tier(30, 90, 90, true) == 2
                && GraveyardLayout.tier(60, 160, 160, true) == 3,
                "Fortress footprint must select small, medium, and large tiers");

        verifyLandmarkDetection(h, overworld, false);
        verifyLandmarkDetection(h, nether, true);

        // Tier pads at x 120, 160 and 200. They are spaced 40 apart, wider than the largest padded
        // footprint of 17 by 21, so they do not overlap.
        for (int tier = 1; tier <= 3; tier++) {
            BlockPos center = new BlockPos(80 + tier * 40, 180, 80);
            // rise lifts the rows with z > 1 one block, so the yard must handle a one-step slope.
            prepareYardPad(overworld, center, tier, false, true);
            // These half sizes repeat those in prepareYardPad and verifyYard and must be kept in
            // step with them.
            Block edge = tier == 1 ? Blocks.GRASS_BLOCK : tier == 2 ? Blocks.PODZOL : Blocks.MYCELIUM;
            int halfWidth = tier == 1 ? 3 : tier == 2 ? 5 : 7;
            int halfDepth = tier == 1 ? 4 : tier == 2 ? 6 : 9;
            for (int x = -halfWidth; x <= halfWidth; x++) {
                for (int z = -halfDepth; z <= halfDepth; z++) {
                    // Puts the tier's ground block on the top layer, one block higher for z > 1 to
                    // match the raised rows, so each tier also tests a different surface block.
                    overworld.setBlock(center.offset(x, z > 1 ? 1 : 0, z),
                            edge.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            check(h, GraveyardLayout.place(overworld, new GraveyardLayout.Candidate(
                    center.getX(), center.getZ(), center.getY(), net.minecraft.core.Direction.NORTH, 12),
                    tier, 10 + tier), "Overworld yard must adapt to its prepared terrain at tier " + tier);
            verifyYard(h, overworld, center, tier, false);
        }

        BlockPos netherCenter = new BlockPos(96, 70, 96);
        prepareYardPad(nether, netherCenter, 3, true, false);
        check(h, GraveyardLayout.place(nether, new GraveyardLayout.Candidate(
                netherCenter.getX(), netherCenter.getZ(), netherCenter.getY(),
                net.minecraft.core.Direction.NORTH, 12), 3, 57),
                "Nether yard must place on solid natural terrain");
        verifyYard(h, nether, netherCenter, 3, true);

        // Each dimension's loot table is rolled separately, because only the Nether table may
        // contain diamond gear.
        verifyGraveyardLoot(h, overworld, false);
        verifyGraveyardLoot(h, nether, true);

        // Both village pads are flat tier-1 pads. The loop below covers x −4..4 and z −5..5, the
        // whole tier-1 footprint plus its one-block margin.
        BlockPos sandVillage = new BlockPos(280, 180, 80);
        prepareYardPad(overworld, sandVillage, 1, false, false);
        BlockPos snowVillage = new BlockPos(320, 180, 80);
        prepareYardPad(overworld, snowVillage, 1, false, false);
        for (int x = -4; x <= 4; x++) {
            for (int z = -5; z <= 5; z++) {
                overworld.setBlock(sandVillage.offset(x, 0, z), Blocks.SAND.defaultBlockState(), Block.UPDATE_CLIENTS);
                overworld.setBlock(sandVillage.offset(x, -1, z), Blocks.SANDSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                overworld.setBlock(snowVillage.offset(x, 0, z), Blocks.SNOW_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                // The snow pad gets a snow block surface with a snow layer above, so the yard must
                // follow the covered ground.
                overworld.setBlock(snowVillage.offset(x, 1, z), Blocks.SNOW.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        check(h, GraveyardLayout.place(overworld, new GraveyardLayout.Candidate(
                sandVillage.getX(), sandVillage.getZ(), sandVillage.getY(), net.minecraft.core.Direction.NORTH, 6),
                1, 7), "Desert village yard must accept sand over sandstone");
        check(h, GraveyardLayout.place(overworld, new GraveyardLayout.Candidate(
                snowVillage.getX(), snowVillage.getZ(), snowVillage.getY(), net.minecraft.core.Direction.NORTH, 6),
                1, 8), "Snowy village yard must follow the covered ground");

        BlockPos shallowCut = new BlockPos(360, 180, 80);
        prepareYardPad(overworld, shallowCut, 1, false, false);
        // One air block under the surface at x = 3, the tier-1 edge column, makes a one-deep
        // undercut.
        BlockPos gap = shallowCut.offset(3, -1, 0);
        overworld.setBlock(gap, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        check(h, GraveyardLayout.place(overworld, new GraveyardLayout.Candidate(
                shallowCut.getX(), shallowCut.getZ(), shallowCut.getY(), net.minecraft.core.Direction.NORTH, 6),
                1, 9), "A shallow undercut must accept a natural-looking footing");
        // Placement must fill that hole with dirt, the soil the pad is made of.
        check(h, overworld.getBlockState(gap).is(Blocks.DIRT),
                "Footing must fill beneath the yard with matching soil");

        BlockPos rejectedCliff = new BlockPos(240, 180, 80);
        prepareYardPad(overworld, rejectedCliff, 1, false, false);
        for (int drop = 1; drop <= 3; drop++) {
            // Three air blocks below the same edge column make the gap too deep to fill with a
            // footing.
            overworld.setBlock(rejectedCliff.offset(3, -drop, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        check(h, !GraveyardLayout.place(overworld, new GraveyardLayout.Candidate(
                rejectedCliff.getX(), rejectedCliff.getZ(), rejectedCliff.getY(),
                net.minecraft.core.Direction.NORTH, 6), 1, 3),
                "Unsupported edge must reject the entire yard");
        // Probes one spot just above the surface inside the footprint to confirm the rejected
        // placement left nothing behind.
        check(h, overworld.getBlockState(rejectedCliff.offset(-1, 1, -2)).isAir(),
                "Rejected yard must leave no partial graves");
        h.succeed();
    }

    /**
     * Simulates a newly generated Plains Village start and checks that discovery
     * queues it and eventually places its graveyard.
     */
    private static void graveyardGeneration(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        var village = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.VILLAGE_PLAINS).value();
        // Placed 600 blocks from the test origin, away from the other fixtures.
        BlockPos bounds = h.absolutePos(new BlockPos(600, 20, 600));
        GraveboundPiece piece = new GraveboundPiece(bounds.getX(), 20, bounds.getZ());
        // The start is installed on the chunk that contains the piece's bounding-box centre.
        ChunkPos ownerPos = ChunkPos.containing(piece.getBoundingBox().getCenter());
        LevelChunk owner = level.getChunk(ownerPos.x(), ownerPos.z());
        var start = new StructureStart(village, ownerPos, 0, new PiecesContainer(List.of(piece)));
        net.minecraft.world.level.levelgen.structure.BoundingBox box = start.getBoundingBox();
        // The landmark key is the start's bounding-box centre packed into a long. With one piece,
        // that box comes from that piece.
        long yardLandmarkId = box.getCenter().asLong();
        // The fixture must start unseen; if an earlier run left this id recorded, the test fails
        // here.
        check(h, !GraveyardPlacementData.get(level).hasSeen(yardLandmarkId), "Fixture landmark must be new");

        // Computes the yard site for this village box ahead of time, so a 25 by 25 patch of grass
        // over dirt at y 180 is ready before discovery places the yard there.
        var site = GraveyardLayout.candidate(new BlockPos(box.minX(), box.minY(), box.minZ()),
                new BlockPos(box.maxX(), box.maxY(), box.maxZ()), level.getSeed(), 0, 3);
        BlockPos yardCenter = new BlockPos(site.x(), 180, site.z());
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                for (int y = -3; y <= 5; y++) {
                    level.setBlock(yardCenter.offset(x, y, z), (y == 0 ? Blocks.GRASS_BLOCK
                            : (y < 0 ? Blocks.DIRT : Blocks.AIR)).defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Copies the chunk's current starts so the finally block can put them back.
        java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, StructureStart> oldStarts =
                new java.util.HashMap<>(owner.getAllStarts());
        try {
            owner.setStartForStructure(village, start);
            // The false flag means the chunk is not newly generated, so discovery must ignore it
            // even after a tick.
            GraveyardDiscovery.onChunkLoad(new ChunkEvent.Load(owner, false));
            GraveyardDiscovery.tick(level);
            check(h, !GraveyardPlacementData.get(level).hasSeen(yardLandmarkId), "Old village must remain untouched");
            // The same chunk reported as newly generated must enter the queue, which records the
            // landmark as seen.
            GraveyardDiscovery.onChunkLoad(new ChunkEvent.Load(owner, true));
            GraveyardDiscovery.tick(level);
            check(h, GraveyardPlacementData.get(level).hasSeen(yardLandmarkId), "New village must enter the placement queue");
        } finally {
            // Runs even when a check throws, so the fake village does not remain on a real chunk.
            owner.setAllStarts(oldStarts);
        }
        // succeedWhen repeats the check each tick until it stops throwing or the test times out,
        // so the yard may be placed on a later tick.
        h.succeedWhen(() -> verifyYard(h, level, yardCenter, 3, false));
    }

    /**
     * Fills the tier footprint plus a one-block margin. Each column runs from y −3 up to +5, or
     * +14 in the Nether; blocks at or below the surface become dirt or soul soil and the rest air.
     * For example, tier 1 gives 9 by 11 columns.
     */
    private static void prepareYardPad(ServerLevel level, BlockPos center, int tier, boolean nether, boolean rise) {
        int halfWidth = tier == 1 ? 3 : tier == 2 ? 5 : 7;
        int halfDepth = tier == 1 ? 4 : tier == 2 ? 6 : 9;
        for (int x = -halfWidth - 1; x <= halfWidth + 1; x++) {
            for (int z = -halfDepth - 1; z <= halfDepth + 1; z++) {
                int surface = center.getY() + (rise && z > 1 ? 1 : 0);
                for (int y = center.getY() - 3; y <= center.getY() + (nether ? 14 : 5); y++) {
                    level.setBlock(new BlockPos(center.getX() + x, y, center.getZ() + z), y <= surface
                            ? (nether ? Blocks.SOUL_SOIL.defaultBlockState() : Blocks.DIRT.defaultBlockState())
                            : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    private static void verifyLandmarkDetection(GameTestHelper h, ServerLevel level, boolean nether) {
        var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(nether ? BuiltinStructures.FORTRESS : BuiltinStructures.VILLAGE_PLAINS).value();
        BlockPos bounds = h.absolutePos(new BlockPos(nether ? 45 : 25, 20, nether ? 25 : 25));
        GraveboundPiece detectionPiece = null;
        // Tries up to 100 pieces shifted one chunk apart along x and takes the first unseen one.
        // In the Nether it also skips landmarks that isEligible accepts, so the one chosen is
        // ineligible.
        for (int shift = 0; shift < 100; shift++) {
            GraveboundPiece candidate = new GraveboundPiece(bounds.getX() + shift * 16, 20, bounds.getZ());
            long landmarkId = candidate.getBoundingBox().getCenter().asLong();
            if ((nether && GraveyardPlacementData.isEligible(level.getSeed(), landmarkId, true))
                    || GraveyardPlacementData.get(level).hasSeen(landmarkId)) {
                continue;
            }
            detectionPiece = candidate;
            break;
        }
        check(h, detectionPiece != null, "Need an unseen landmark to test chunk discovery");
        GraveboundPiece piece = detectionPiece;
        ChunkPos owner = ChunkPos.containing(piece.getBoundingBox().getCenter());
        LevelChunk chunk = level.getChunk(owner.x(), owner.z());
        java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, StructureStart> oldStarts =
                new java.util.HashMap<>(chunk.getAllStarts());
        try {
            StructureStart start = new StructureStart(structure, owner, 0, new PiecesContainer(List.of(piece)));
            chunk.setStartForStructure(structure, start);
            long landmarkId = piece.getBoundingBox().getCenter().asLong();
            // An already existing chunk must not get its landmark recorded.
            GraveyardDiscovery.onChunkLoad(new ChunkEvent.Load(chunk, false));
            GraveyardDiscovery.tick(level);
            check(h, !GraveyardPlacementData.get(level).hasSeen(landmarkId),
                    "Reloading an existing landmark must not schedule a graveyard");

            // Only the Nether runs the new-chunk step here. It shows an ineligible landmark is
            // still recorded as seen, while graveyardGeneration covers the Overworld new-chunk
            // path.
            if (nether) {
                GraveyardDiscovery.onChunkLoad(new ChunkEvent.Load(chunk, true));
                GraveyardDiscovery.tick(level);
                check(h, GraveyardPlacementData.get(level).hasSeen(landmarkId),
                        "Newly generated landmark must be inspected even without biome decoration");
            }
        } finally {
            chunk.setAllStarts(oldStarts);
        }
    }

    private static void verifyYard(GameTestHelper h, ServerLevel level, BlockPos center, int tier, boolean nether) {
        int halfWidth = tier == 1 ? 3 : tier == 2 ? 5 : 7;
        int halfDepth = tier == 1 ? 4 : tier == 2 ? 6 : 9;
        int graves = 0;
        int chests = 0;
        int boundary = 0;
        // Scans the footprint without the pad's margin, from one block below the centre height to
        // three above.
        for (int x = -halfWidth; x <= halfWidth; x++) {
            for (int z = -halfDepth; z <= halfDepth; z++) {
                for (int y = center.getY() - 1; y <= center.getY() + 3; y++) {
                    BlockPos pos = new BlockPos(center.getX() + x, y, center.getZ() + z);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(nether ? SkeletonBurials.WITHER_GRAVE.get() : SkeletonBurials.GRAVE.get())) {
                        graves++;
                        check(h, ((BurialBlock) state.getBlock()).isPaired(level, pos, state),
                                "Yard grave must be a natural pair");
                        // Each grave must be paired and must rest on a non-air block.
                        check(h, !level.getBlockState(pos.below()).isAir(), "Grave must not float");
                    }
                    if (state.is(Blocks.CHEST)) {
                        chests++;
                        // A chest counts only when a grave stands two blocks above it, so a chest
                        // is buried beneath a grave.
                        check(h, level.getBlockState(pos.above(2)).is(nether
                                        ? SkeletonBurials.WITHER_GRAVE.get() : SkeletonBurials.GRAVE.get()),
                                "Only a grave plot may conceal a chest");
                        var chest = (net.minecraft.world.level.block.entity.ChestBlockEntity) level.getBlockEntity(pos);
                        // The loot table reference must still be set and name the dimension's
                        // graveyard table, which means the chest's contents have not been
                        // generated yet.
                        check(h, chest != null && chest.getLootTable() != null
                                        && chest.getLootTable().identifier().equals(id("chests/"
                                        + (nether ? "nether" : "overworld") + "_graveyard")),
                                "Buried chest must retain its dimension's deferred loot table");
                    }
                    // The outer ring of the footprint. Non-air blocks above the centre height
                    // there count toward the boundary; tier 1 has a ring of 28 columns.
                    boolean perimeter = Math.abs(x) == halfWidth || Math.abs(z) == halfDepth;
                    if (perimeter && !state.isAir() && y > center.getY()) {
                        boundary++;
                    }
                }
            }
        }
        // The minimums per tier are 2, 4 and 7 graves, 1, 1 and 2 chests, and more than 8 boundary
        // blocks.
        check(h, graves >= (tier == 1 ? 2 : tier == 2 ? 4 : 7), "Yard has too few natural graves");
        check(h, chests >= (tier == 1 ? 1 : tier == 2 ? 1 : 2), "Yard has too few buried chests");
        check(h, boundary > 8, "Yard must have a visible fence or wall");
    }

    /**
     * Rolls the dimension's graveyard loot table with varied seeds: each roll must
     * pick exactly one theme, scrap and damaged equipment must both appear, and
     * diamond equipment only in the Nether.
     */
    private static void verifyGraveyardLoot(GameTestHelper h, ServerLevel level, boolean nether) {
        // Loads the table by its ghostworks key from the server's reloadable registries. Only
        // ORIGIN is supplied, under the chest parameter set.
        LootTable table = level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(
                Registries.LOOT_TABLE, id("chests/" + (nether ? "nether" : "overworld") + "_graveyard")));
        var params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.ZERO)
                .create(LootContextParamSets.CHEST);

        boolean sawScrap = false;
        boolean sawEquipment = false;
        boolean sawDiamond = false;
        for (int seed = 1; seed <= 300; seed++) {
            // Each seed gives a reproducible roll, so the 300 rolls are the same on every run.
            ObjectArrayList<ItemStack> rolls = table.getRandomItems(params, seed);
            check(h, rolls.size() == 1, "Each chest must select exactly one loot theme");
            ItemStack item = rolls.getFirst();
            if (item.is(Items.COBWEB) || item.is(Items.LEATHER) || item.is(Items.STICK)) {
                sawScrap = true;
            }
            if (item.isDamageableItem()) {
                sawEquipment = true;
                // The fraction of durability left. For example, max damage 250 and damage 220 give
                // 1 − 0.88 = 0.12, which is inside 0.04..0.21.
                double durability = 1.0 - (double) item.getDamageValue() / item.getMaxDamage();
                check(h, durability >= 0.04 && durability <= 0.21,
                        "Equipment must be nearly broken");
            }
            // Diamond gear is recognised by the item's string form containing "diamond".
            if (item.getItem().toString().contains("diamond")) {
                sawDiamond = true;
            }
        }
        check(h, sawScrap && sawEquipment, "Both scrap and equipment themes must roll");
        // The Overworld table must never give diamond gear, and the Nether table must give it at
        // least once in 300 rolls.
        check(h, nether == sawDiamond, "Rare diamond equipment must occur only in Nether yards");
    }
}
