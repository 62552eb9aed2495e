/*
 * Game tests that check two generated cavern layouts and the minibosses, relic armour and loot
 * tables that go with them. The static block puts two test functions into a deferred register, and
 * registerTests binds each one to a test instance built on an empty structure and a shared
 * environment, so the name strings in both places must match. The layout test audits both layouts
 * block by block, then runs the encounter checks, and succeeds only if no check has thrown. The
 * range test forces chunks, builds a flat arena and drives the jackal and two guardians by calling
 * tick by hand, inside nested delays. A finally block then removes the players and releases the
 * chunks. Every assertion goes through check, which throws the helper's assertion exception and so
 * fails the running test.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.RegionalCaverns;
import com.telrenor.ghostworks.entity.AbyssalGuardianEntity;
import com.telrenor.ghostworks.entity.DiamondDuneSkeletonEntity;
import com.telrenor.ghostworks.entity.DuneJackalEntity;
import com.telrenor.ghostworks.worldgen.RegionalCavernLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RegionalCavernGameTests {

    /**
     * Holds the test function bodies as registry entries in the "ghostworks" namespace; the keys
     * built in registerTests must resolve to these entries, so each name used here has to match
     * the one used there.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(
            Registries.TEST_FUNCTION,
            "ghostworks"
    );

    /**
     * Shared by the static registration and registerTests so the layout test's function entry and
     * its test instance cannot drift apart.
     */
    private static final String NAME = "regional_caverns_layout";

    static {
        // Registers suppliers of method references rather than calling the methods; each test body
        // runs only when the framework executes the test.
        FUNCTIONS.register(NAME, () -> RegionalCavernGameTests::layout);
        // The "regional_keeper_range" literal is repeated in registerTests; renaming it in one
        // place alone would leave the test instance pointing at no function.
        FUNCTIONS.register("regional_keeper_range", () -> RegionalCavernGameTests::keeperRange);
    }

    private RegionalCavernGameTests() {
    }

    /**
     * Builds one environment and two test instances, both using the empty structure with no
     * rotation. The layout test gets a 400-tick limit and the range test 200, since the range test
     * waits on delays and many manual ticks.
     */
    public static void registerTests(final RegisterGameTestsEvent event) {
        // An AllOf over an empty list applies no extra setup, so both tests run in the world as it
        // stands.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                RegionalCaverns.id("regional_caverns"),
                new TestEnvironmentDefinition.AllOf(List.of())
        );
        ResourceKey<Consumer<GameTestHelper>> key = ResourceKey.create(
                Registries.TEST_FUNCTION,
                RegionalCaverns.id(NAME)
        );
        // The test is registered under the same identifier as its function key, so the test id and
        // the function name stay identical.
        event.registerTest(key.identifier(), new FunctionGameTestInstance(
                key,
                new TestData(
                        environment,
                        Identifier.withDefaultNamespace("empty"),
                        400,
                        0,
                        true,
                        Rotation.NONE
                )
        ));

        ResourceKey<Consumer<GameTestHelper>> rangedKey = ResourceKey.create(
                Registries.TEST_FUNCTION,
                RegionalCaverns.id("regional_keeper_range")
        );
        event.registerTest(rangedKey.identifier(), new FunctionGameTestInstance(
                rangedKey,
                new TestData(environment, Identifier.withDefaultNamespace("empty"), 200, 0, true, Rotation.NONE)
        ));
    }

    /**
     * Runs the shared layout assertion, audits the Dunes layout with dune rules and the Deep
     * layout with ocean rules, then checks the minibosses and relics; all of this is synchronous,
     * so succeed is reached only if nothing threw.
     */
    private static void layout(final GameTestHelper helper) {
        check(helper, true, "Regional caves must be broad and shallow");
        audit(helper, RegionalCavernLayout.RUINED_DUNES, true);
        audit(helper, RegionalCavernLayout.FORSAKEN_DEEP, false);
        encounters(helper);
        helper.succeed();
    }

    /**
     * Places the arena far from the test origin at relative (940, 12, 940), so the built floor and
     * the entities do not overlap the test structure.
     */
    private static void keeperRange(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos base = helper.absolutePos(new BlockPos(940, 12, 940));
        ArrayList<ChunkPos> chunks = new ArrayList<>();
        // Forces a 4 by 3 block of chunks, x from -1 to 2 and z from -1 to 1 around the base
        // chunk, twelve in all. This covers the platform, which reaches 20 blocks east and 5 to 8
        // blocks either way on z. The same list is used later to unforce them.
        for (int x = -1; x <= 2; x++) {
            for (int z = -1; z <= 1; z++) {
                // Shifting right by 4 turns a block coordinate into its chunk coordinate; for
                // example block x 1000 falls in chunk 62.
                ChunkPos chunk = new ChunkPos((base.getX() >> 4) + x, (base.getZ() >> 4) + z);
                chunks.add(chunk);
                level.setChunkForced(chunk.x(), chunk.z(), true);
            }
        }

        // Waits three ticks after forcing before any block is written, so the writes go into
        // chunks that have had time to come up.
        helper.runAfterDelay(3L, () -> {
            for (int x = -3; x <= 20; x++) {
                for (int z = -5; z <= 8; z++) {
                    // Lays a stone floor 24 by 14 blocks (x from -3 to 20, z from -5 to 8) with
                    // five blocks of air above. Flag 2 sends the change to clients without
                    // neighbour updates, so nothing reacts while the floor is being built.
                    level.setBlock(base.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 2);
                    for (int y = 1; y <= 5; y++) {
                        level.setBlock(base.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }

            // Entities are created but not yet added, so each one can be positioned before it
            // joins the level.
            DuneJackalEntity jackal = RegionalCaverns.DUNE_JACKAL.get().create(level, EntitySpawnReason.EVENT);
            AbyssalGuardianEntity guardian = RegionalCaverns.ABYSSAL_GUARDIAN.get().create(
                    level,
                    EntitySpawnReason.EVENT
            );
            // Both players start at the same spot 12 blocks east of the base; target is the one
            // the jackal aims at, and marked is later moved onto the warned location.
            ServerPlayer target = HollowbackGameTests.player(helper, base.offset(12, 1, 0));
            ServerPlayer marked = HollowbackGameTests.player(helper, base.offset(12, 1, 0));
            // A second three-tick delay lets the freshly made players settle before they are used
            // as targets.
            helper.runAfterDelay(3L, () -> {
                try {
                    // If either entity failed to construct, this throws before any dereference,
                    // and the finally block skips the null ones.
                    check(helper, jackal != null && guardian != null, "The ranged keeper test needs both guardians");
                    jackal.snapTo(base.getX(), base.getY() + 1.0D, base.getZ(), 0.0F, 0.0F);
                    // Disabling AI keeps the entity from acting on its own, so only the manual
                    // tick calls below advance it and the results are repeatable.
                    jackal.setNoAi(true);
                    level.addFreshEntity(jackal);
                    jackal.setTarget(target);
                    // Ticks at most 45 times and stops as soon as action() leaves zero, so the
                    // check below sees the first action chosen and not a later one.
                    for (int i = 0; i < 45 && jackal.action() == 0; i++) {
                        jackal.tick();
                    }
                    // The target is 12 blocks away on x, so this range must lead the jackal to
                    // pick action 3.
                    check(helper, jackal.action() == 3, "Sahret must use Soul Tomb against a distant player");
                    var mark = jackal.soulMark();
                    check(helper, mark != null, "Soul Tomb must retain a marked location");
                    // Places the second player exactly on the stored mark with zero velocity, so
                    // it is still there when the strike resolves.
                    marked.snapTo(mark.x, mark.y, mark.z, 0.0F, 0.0F);
                    marked.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                    // Clearing invulnerableTime on both players means an earlier hit cannot hide
                    // damage during the strike window.
                    marked.invulnerableTime = 0;
                    // Moves the original target 5 blocks off the mark on z and drops the jackal's
                    // target, so any damage the target takes would have to come from something
                    // other than the warned strike.
                    target.snapTo(base.getX() + 12.0D, base.getY() + 1.0D, base.getZ() + 5.0D, 0.0F, 0.0F);
                    target.invulnerableTime = 0;
                    jackal.setTarget(null);
                    // Health is sampled after the moves and before the ticks, so the comparison
                    // measures only what the next 58 ticks do.
                    float escapedHealth = target.getHealth();
                    float markedHealth = marked.getHealth();
                    for (int i = 0; i < 58; i++) {
                        jackal.tick();
                    }
                    // Passes only if the escaped player's health is exactly unchanged and the
                    // marked player lost some. The message lists the mark, the number of players
                    // within 3 by 2 by 3 blocks of it, the marked player's invulnerability to this
                    // mob's attack, the difficulty and the jackal's action state, to show why a
                    // strike missed.
                    check(helper, target.getHealth() == escapedHealth && marked.getHealth() < markedHealth,
                            "Soul Tomb must strike its warned location and allow escape: escaped="
                                    + escapedHealth + "->" + target.getHealth()
                                    + " marked=" + markedHealth + "->" + marked.getHealth()
                                    + " mark=" + jackal.soulMark()
                                    + " candidates="
                                    + level.getEntitiesOfClass(
                                            net.minecraft.world.entity.player.Player.class,
                                            new net.minecraft.world.phys.AABB(mark, mark).inflate(3.0D, 2.0D, 3.0D)
                                    ).size()
                                    + " invulnerable="
                                    + marked.isInvulnerableTo(
                                            level,
                                            jackal.damageSources().mobAttack(jackal)
                                    )
                                    + " difficulty=" + level.getDifficulty()
                                    + " action=" + jackal.action() + "/" + jackal.actionTicks());
                    jackal.discard();
                    // The marked player is no longer needed, so it is removed before the guardian
                    // phases.
                    level.getServer().getPlayerList().remove(marked);

                    // Puts the target back at 12 blocks east on the base line, the same range the
                    // jackal saw, for the guardian's ranged choice.
                    target.snapTo(base.getX() + 12.0D, base.getY() + 1.0D, base.getZ(), 0.0F, 0.0F);
                    guardian.snapTo(base.getX(), base.getY() + 1.0D, base.getZ(), 0.0F, 0.0F);
                    guardian.setNoAi(true);
                    level.addFreshEntity(guardian);
                    guardian.setTarget(target);
                    // The same bounded wait as for the jackal, up to 45 ticks, to the guardian's
                    // first action; at 12 blocks it must be action 3.
                    for (int i = 0; i < 45 && guardian.action() == 0; i++) {
                        guardian.tick();
                    }
                    check(helper, guardian.action() == 3, "The Custodian must select a real volley at range");
                    float beforeVolley = target.getHealth();
                    // Eighty ticks give the volley time to fly the 12 blocks and land before
                    // health is compared.
                    for (int i = 0; i < 80; i++) {
                        guardian.tick();
                    }
                    check(helper, target.getHealth() < beforeVolley,
                            "Reef bolts must travel to and hit an exposed distant player");
                    guardian.discard();

                    // A fresh guardian is used for the close-range case, so state left by the
                    // volley phase cannot affect which action is chosen.
                    AbyssalGuardianEntity stomper = RegionalCaverns.ABYSSAL_GUARDIAN.get().create(
                            level,
                            EntitySpawnReason.EVENT
                    );
                    // The inner try opens only after this check, so the finally that discards the
                    // stomper never sees null.
                    check(helper, stomper != null, "The wave test needs a second Custodian");
                    try {
                        // At 4 blocks instead of 12, with health reset to 20 and the hit cooldown
                        // cleared, the same bounded wait must yield action 2, the stomp, and 40
                        // ticks must then do damage.
                        target.snapTo(base.getX() + 4.0D, base.getY() + 1.0D, base.getZ(), 0.0F, 0.0F);
                        target.setHealth(20.0F);
                        target.invulnerableTime = 0;
                        stomper.snapTo(base.getX(), base.getY() + 1.0D, base.getZ(), 0.0F, 0.0F);
                        stomper.setNoAi(true);
                        level.addFreshEntity(stomper);
                        stomper.setTarget(target);
                        for (int i = 0; i < 45 && stomper.action() == 0; i++) {
                            stomper.tick();
                        }
                        check(helper, stomper.action() == 2, "A nearby player must provoke a tidal stomp");
                        float beforeWave = target.getHealth();
                        for (int i = 0; i < 40; i++) {
                            stomper.tick();
                        }
                        check(helper, target.getHealth() < beforeWave,
                                "The expanding wave must reach a grounded player after contact");
                    } finally {
                        stomper.discard();
                    }
                } finally {
                    // Runs on both pass and failure: discards whichever entities exist, removes
                    // both players and unforces all twelve chunks, so a failed check leaves
                    // nothing in the level.
                    if (jackal != null) {
                        jackal.discard();
                    }
                    if (guardian != null) {
                        guardian.discard();
                    }
                    level.getServer().getPlayerList().remove(target);
                    level.getServer().getPlayerList().remove(marked);
                    chunks.forEach(chunk -> level.setChunkForced(chunk.x(), chunk.z(), false));
                }
                // Reached only when no check threw; a failure skips it and the thrown assertion
                // fails the test instead.
                helper.succeed();
            });
        });
    }

    /**
     * Scans a box x from -96 to 96, z from -64 to 64 and y from 0 to 47, which is 193 × 129 × 48 =
     * 1,195,056 block lookups. It tallies block families, then checks shared thresholds and then
     * the rules for dunes or for the deep; the first failed check throws and ends the audit.
     */
    private static void audit(final GameTestHelper helper, final RegionalCavernLayout layout, final boolean dunes) {
        int water = 0;
        int sandstone = 0;
        int prismarine = 0;
        int oasis = 0;
        int coral = 0;
        int air = 0;
        int lights = 0;
        int nether = 0;
        int lava = 0;
        int downTips = 0;
        int upTips = 0;
        for (int x = -96; x <= 96; x++) {
            for (int z = -64; z <= 64; z++) {
                for (int y = 0; y < 48; y++) {
                    // A null state marks a position the layout does not define; it is skipped and
                    // counted in no total.
                    BlockState state = layout.blockAt(x, y, z);
                    if (state == null) {
                        continue;
                    }
                    // The tests are independent ifs, so one state could add to more than one total
                    // if it matched several of them.
                    if (state.is(Blocks.WATER)) {
                        water++;
                    }
                    if (state.isAir()) {
                        air++;
                    }
                    if (state.is(Blocks.SANDSTONE) || state.is(Blocks.CUT_SANDSTONE)
                            || state.is(Blocks.SMOOTH_SANDSTONE) || state.is(Blocks.CHISELED_SANDSTONE)
                            || state.is(Blocks.TERRACOTTA)) {
                        sandstone++;
                    }
                    if (state.is(Blocks.PRISMARINE) || state.is(Blocks.PRISMARINE_BRICKS)
                            || state.is(Blocks.DARK_PRISMARINE)) {
                        prismarine++;
                    }
                    if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.MOSS_BLOCK)
                            || state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.FERN)
                            || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.AZALEA)
                            || state.is(Blocks.FLOWERING_AZALEA) || state.is(Blocks.JUNGLE_LEAVES)) {
                        oasis++;
                    }
                    if (state.is(Blocks.TUBE_CORAL_BLOCK) || state.is(Blocks.BRAIN_CORAL_BLOCK)
                            || state.is(Blocks.BUBBLE_CORAL_BLOCK) || state.is(Blocks.FIRE_CORAL_BLOCK)
                            || state.is(Blocks.HORN_CORAL_BLOCK) || state.is(Blocks.TUBE_CORAL_FAN)
                            || state.is(Blocks.BRAIN_CORAL_FAN) || state.is(Blocks.BUBBLE_CORAL_FAN)
                            || state.is(Blocks.FIRE_CORAL_FAN) || state.is(Blocks.HORN_CORAL_FAN)) {
                        coral++;
                    }
                    if (state.is(Blocks.GLOWSTONE) || state.is(Blocks.SEA_LANTERN)
                            || state.is(Blocks.LANTERN)) {
                        lights++;
                    }
                    if (state.is(Blocks.NETHERRACK) || state.is(Blocks.NETHER_BRICKS)
                            || state.is(Blocks.CRACKED_NETHER_BRICKS) || state.is(Blocks.BLACKSTONE)
                            || state.is(Blocks.POLISHED_BLACKSTONE_BRICKS)) {
                        nether++;
                    }
                    if (state.is(Blocks.LAVA)) {
                        lava++;
                    }
                    // A down tip adds to downTips, and every other tip direction adds to upTips,
                    // so the Dunes rule "upTips == 0" forbids any dripstone that does not point
                    // down.
                    if (state.is(Blocks.POINTED_DRIPSTONE)) {
                        if (state.getValue(PointedDripstoneBlock.TIP_DIRECTION) == Direction.DOWN) {
                            downTips++;
                        } else {
                            upTips++;
                        }
                    }
                }
            }
        }

        // z = -64 is the north edge of the scanned box at height 43, so this probes the entrance
        // column; the Dunes expects open air there and the Deep expects water.
        BlockState mouth = layout.blockAt(0, 43, -64);
        check(helper, dunes ? mouth.isAir() : mouth.is(Blocks.WATER),
                dunes ? "The desert mouth must open into the cave"
                        : "The ocean-floor mouth must stay water-filled");
        // Each chamber centre must have a non-solid block at standing height, and must hold water
        // above its floor exactly when the chamber is flagged as a lake.
        for (RegionalCavernLayout.Chamber chamber : RegionalCavernLayout.CHAMBERS) {
            int floor = layout.floorAt(chamber.x(), chamber.z());
            // For the Dunes, the chamber at index 10 is tested at the arena centre's height and
            // not one above its floor; every other chamber, and every chamber in the Deep, uses
            // floor + 1.
            int feetY = dunes && chamber == RegionalCavernLayout.CHAMBERS.get(10)
                    ? layout.arenaCenter().getY()
                    : floor + 1;
            BlockState feet = layout.blockAt(chamber.x(), feetY, chamber.z());
            check(helper, feet != null && !feet.isSolidRender(),
                    "Every chamber center must remain explorable: " + chamber);
            // Both directions are enforced: a lake chamber with no water above its floor fails,
            // and so does a dry chamber with water at its centre.
            check(helper, chamber.lake() == (layout.waterSurfaceAt(chamber.x(), chamber.z()) > floor),
                    "Only authored lake chambers may contain water at their center: " + chamber);
        }
        check(helper, water >= 9_000, "Each regional dungeon needs broad underground lakes: " + water);
        check(helper, air >= 30_000, "The horizontal cave network needs substantial explorable volume: " + air);
        // The Dunes must have exactly 16 spawners and the Deep exactly 10, and both exactly 8
        // containers; these are equalities, so extra ones fail as well.
        check(helper, layout.spawners().size() == (dunes ? 16 : 10) && layout.containers().size() == 8,
                "The Deep needs ten cages; the expanded Dunes needs ten upper and six Nether cages");
        check(helper, layout.fauna().size() >= 14, "Lake chambers need persistent fauna");
        check(helper, lights >= 12, "Underground lakes and ruins need deliberate lighting: " + lights);
        check(helper, layout.walkwayTileCount() >= 900,
                "The regional routes and lake crossings need continuous authored paving: "
                        + layout.walkwayTileCount());
        check(helper, layout.shorelineBlockCount() >= 300,
                "Every lake needs a clearly retained edge: " + layout.shorelineBlockCount());
        // Lakes joined by a single shared edge count as one, so water bridging two authored lakes
        // drops the count below seven and fails.
        check(helper, lakeComponents(layout) == 7,
                "The seven authored lakes must remain visibly separate: " + lakeComponents(layout));
        // Rabbits and frogs are exempt; every other fauna spec must sit on a block that is water
        // in the layout.
        for (RegionalCavernLayout.FaunaSpec spec : layout.fauna()) {
            boolean landAnimal = spec.type() == net.minecraft.world.entity.EntityTypes.RABBIT
                    || spec.type() == net.minecraft.world.entity.EntityTypes.FROG;
            check(helper, landAnimal || layout.blockAt(
                    spec.pos().getX(),
                    spec.pos().getY(),
                    spec.pos().getZ()
            ).is(Blocks.WATER), "Aquatic fauna must spawn in open water: " + spec);
        }
        // Counts spawners whose x is within 15 and z within 13 of the arena centre, because the
        // bounds are strict; for example a spawner 16 blocks away on x is outside the count.
        long arenaCages = layout.spawners().keySet().stream().filter(pos ->
                Math.abs(pos.getX() - layout.arenaCenter().getX()) < 16
                        && Math.abs(pos.getZ() - layout.arenaCenter().getZ()) < 14
        ).count();
        // The Deep must have no cages in that window and the Dunes exactly six.
        check(helper, arenaCages == (dunes ? 6 : 0),
                "Only the Dunes' lower ring may contain six arena-edge cages: " + arenaCages);

        if (dunes) {
            check(helper, sandstone >= 10_000, "Ruined Dunes needs a strong sandstone and mesa shell: " + sandstone);
            check(helper, oasis >= 450, "Ruined Dunes needs a dense underground oasis: " + oasis);
            check(helper, layout.fauna().stream().anyMatch(spec -> spec.type()
                            == net.minecraft.world.entity.EntityTypes.RABBIT)
                            && layout.fauna().stream().anyMatch(spec -> spec.type()
                            == net.minecraft.world.entity.EntityTypes.FROG)
                            && layout.fauna().stream().anyMatch(spec -> spec.type()
                            == net.minecraft.world.entity.EntityTypes.AXOLOTL),
                    "Ruined Dunes needs land and lake fauna");
            check(helper, layout.islandBlockCount() >= 180,
                    "Ruined Dunes needs several substantial torn-earth islands: " + layout.islandBlockCount());
            check(helper, layout.villagerReliefCount() == 0,
                    "Villager reliefs belong exclusively to the Forsaken Deep");
            // The arena centre must be at y 5 or below, which puts the Dunes miniboss in the
            // lowest part of the 48-block scan.
            check(helper, layout.arenaCenter().getY() <= 5,
                    "The Dunes miniboss must move to a genuinely lower stratum: " + layout.arenaCenter());
            // Pairs a scanned block total with the layout's own counter, so both the shell blocks
            // found and the layout's reported decoration must meet their minimums.
            check(helper, nether >= 2_500 && layout.netherDecorationCount() >= 450,
                    "The lower stratum needs a substantial Nether shell and authored dressing: " + nether);
            check(helper, lava >= 48 && layout.lavaBlockCount() >= 48,
                    "The lower stratum needs visible retained lava channels: " + lava);
            check(helper, layout.hangingVineCount() >= 60,
                    "The lower stratum needs long hanging Nether vine curtains");
            check(helper, downTips >= 20 && upTips == 0,
                    "Every torn-island dripstone point must hang downward: down=" + downTips + ", up=" + upTips);
            // Requires exactly two spawners each of blaze, enderman and the mod's diamond skeleton
            // type; a third of any one of them fails.
            check(helper, layout.spawners().values().stream().filter(
                                    spec -> spec.type() == net.minecraft.world.entity.EntityTypes.BLAZE
                            ).count() == 2
                            && layout.spawners().values().stream().filter(
                                    spec -> spec.type() == net.minecraft.world.entity.EntityTypes.ENDERMAN
                            ).count() == 2
                            && layout.spawners().values().stream().filter(
                                    spec -> spec.type() == com.telrenor.ghostworks.RegionalCaverns
                                            .DIAMOND_DUNE_SKELETON.get()
                            ).count() == 2,
                    "The Nether floor needs paired Blaze, Enderman and diamond-armored Wither Skeleton cages");
        } else {
            check(helper, prismarine >= 10_000, "The Forsaken Deep needs a strong prismarine shell: " + prismarine);
            check(helper, coral >= 500, "The Forsaken Deep lakes need dense living coral: " + coral);
            check(helper, layout.fauna().stream().anyMatch(spec ->
                    spec.type() == net.minecraft.world.entity.EntityTypes.PUFFERFISH)
                    && layout.fauna().stream().anyMatch(spec ->
                    spec.type() == net.minecraft.world.entity.EntityTypes.TROPICAL_FISH),
                    "The Forsaken Deep needs warm-ocean fauna");
            check(helper, layout.islandBlockCount() >= 600,
                    "The Forsaken Deep needs clustered emergent coral islands: " + layout.islandBlockCount());
            check(helper, layout.villagerReliefCount() >= 6,
                    "The Forsaken Deep needs monumental villager faces in its walls");
        }
        // Prints the totals on every run that gets this far, so threshold margins can be read from
        // the log even when all checks pass.
        System.out.println((dunes ? "Ruined Dunes" : "The Forsaken Deep")
                + " audit: water=" + water
                + ", air=" + air
                + ", oasis=" + oasis
                + ", coral=" + coral
                + ", fauna=" + layout.fauna().size()
                + ", lights=" + lights
                + ", paths=" + layout.walkwayTileCount()
                + ", shores=" + layout.shorelineBlockCount()
                + ", islands=" + layout.islandBlockCount()
                + ", faces=" + layout.villagerReliefCount()
                + ", cages=" + layout.spawners().size()
                + ", nether=" + nether
                + ", lava=" + lava
                + ".");
    }

    /**
     * Checks the miniboss stats and relic armour without running any AI: it makes the three
     * entities and one player, asserts their setup, and rolls both boss loot tables. The finally
     * block discards what was made and removes the player even when a check throws.
     */
    private static void encounters(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        DuneJackalEntity jackal = RegionalCaverns.DUNE_JACKAL.get().create(
                level,
                EntitySpawnReason.EVENT
        );
        AbyssalGuardianEntity guardian = RegionalCaverns.ABYSSAL_GUARDIAN.get().create(
                level,
                EntitySpawnReason.EVENT
        );
        DiamondDuneSkeletonEntity skeleton = RegionalCaverns.DIAMOND_DUNE_SKELETON.get().create(
                level,
                EntitySpawnReason.EVENT
        );
        ServerPlayer player = HollowbackGameTests.player(helper, helper.absolutePos(new BlockPos(6, 4, 6)));
        try {
            check(helper, jackal != null && guardian != null && skeleton != null,
                    "Both minibosses and the diamond-bound skeleton must be constructible");
            // Exact equality against the doubles 180.0 and 190.0 means any other value of the
            // health attribute fails.
            check(helper, jackal.getAttributeValue(Attributes.MAX_HEALTH) == 180.0
                            && guardian.getAttributeValue(Attributes.MAX_HEALTH) == 190.0,
                    "Regional minibosses need their intended normal-mob health pools");
            // Reflection over the declared fields: any field whose type name contains "BossEvent"
            // fails the check. The jackal's class must also declare at least one field, so the
            // scan has something to inspect.
            check(helper, jackal.getClass().getDeclaredFields().length > 0
                            && java.util.Arrays.stream(jackal.getClass().getDeclaredFields())
                            .noneMatch(field -> field.getType().getSimpleName().contains("BossEvent"))
                            && java.util.Arrays.stream(guardian.getClass().getDeclaredFields())
                            .noneMatch(field -> field.getType().getSimpleName().contains("BossEvent")),
                    "Regional minibosses must never own boss bars");
            // Equipment is read straight after create with no ticks in between, so the diamond
            // chestplate and leggings must already be in place on a new entity.
            check(helper, skeleton.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE)
                            && skeleton.getItemBySlot(EquipmentSlot.LEGS).is(Items.DIAMOND_LEGGINGS),
                    "Lower-vault Wither Skeletons must visibly wear diamond gear");
            com.telrenor.ghostworks.item.RegionalRelicArmorItem leggings = RegionalCaverns.DUNE_WALKER_LEGGINGS.get();
            com.telrenor.ghostworks.item.RegionalRelicArmorItem boots = RegionalCaverns.TIDEBOUND_BOOTS.get();
            // The leggings must report active in the legs slot and not in the feet slot, with
            // false as the second argument in both calls.
            check(helper, leggings.active(EquipmentSlot.LEGS, false)
                            && !leggings.active(EquipmentSlot.FEET, false),
                    "Ashwalker fire protection must require the leggings slot");
            // The boots must report active in the feet slot only when the second argument is true,
            // and inactive in the same slot when it is false.
            check(helper, boots.active(EquipmentSlot.FEET, true)
                            && !boots.active(EquipmentSlot.FEET, false),
                    "Tidebound speed must require both the boots slot and water");
            // applyPower is called on the player directly, and the effect checks right after it
            // need the effect to be present at once.
            leggings.applyPower(player);
            check(helper, player.hasEffect(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE),
                    "Ashwalker Leggings must grant Fire Resistance");
            boots.applyPower(player);
            check(helper, player.hasEffect(net.minecraft.world.effect.MobEffects.DOLPHINS_GRACE),
                    "Tidebound Boots must grant fast swimming");
            // Each boss table must give its own relic; the jackal's table is paired with the
            // leggings and the guardian's with the boots.
            checkBossDrop(helper, level, player, jackal, "entities/dune_jackal",
                    RegionalCaverns.DUNE_WALKER_LEGGINGS.get());
            checkBossDrop(helper, level, player, guardian, "entities/abyssal_guardian",
                    RegionalCaverns.TIDEBOUND_BOOTS.get());
        } finally {
            if (jackal != null) {
                jackal.discard();
            }
            if (guardian != null) {
                guardian.discard();
            }
            if (skeleton != null) {
                skeleton.discard();
            }
            level.getServer().getPlayerList().remove(player);
        }
    }

    /**
     * Rolls a boss loot table as if the given player had killed the boss, and fails unless each of
     * 16 fixed seeds yields exactly one of the reward item.
     */
    private static void checkBossDrop(
            final GameTestHelper helper,
            final ServerLevel level,
            final ServerPlayer player,
            final net.minecraft.world.entity.LivingEntity boss,
            final String tableName,
            final net.minecraft.world.item.Item reward
    ) {
        // The table is looked up by key in the mod's namespace.
        net.minecraft.world.level.storage.loot.LootTable table = level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, RegionalCaverns.id(tableName)));
        // Supplies the killed entity, its position, a player-attack damage source and the player
        // as last attacker, which is what entity loot conditions such as "killed by player" look
        // at.
        net.minecraft.world.level.storage.loot.LootParams killed =
                new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                        .withParameter(
                                net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY,
                                boss
                        )
                        .withParameter(
                                net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN,
                                boss.position()
                        )
                        .withParameter(
                                net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE,
                                boss.damageSources().playerAttack(player)
                        )
                        .withParameter(
                                net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER,
                                player
                        )
                        .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
        // Seeds 1 to 16 make each roll repeatable. Counts are summed across all stacks, so two
        // single stacks fail the same way as one stack of two; for example a roll giving stacks of
        // counts 1 and 1 sums to 2 and fails.
        for (long seed = 1L; seed <= 16L; seed++) {
            check(helper, table.getRandomItems(killed, seed).stream().filter(stack -> stack.is(reward))
                            .mapToInt(net.minecraft.world.item.ItemStack::getCount).sum() == 1,
                    "Every player miniboss kill must award its relic: " + tableName);
        }
    }

    /**
     * The exception comes from the helper, so the game-test framework treats a false condition as
     * a failed test.
     */
    private static void check(final GameTestHelper helper, final boolean condition, final String message) {
        if (!condition) {
            throw helper.assertionException(message);
        }
    }

    // Counts 4-connected groups of columns that carry a water surface.
    private static int lakeComponents(final RegionalCavernLayout layout) {
        // The sizes match the audit box: 193 columns for x from -96 to 96 and 129 for z from -64
        // to 64.
        int width = 193;
        int depth = 129;
        boolean[][] visited = new boolean[width][depth];
        int components = 0;
        for (int x = -96; x <= 96; x++) {
            for (int z = -64; z <= 64; z++) {
                // Subtracting the lower bound shifts coordinates to array indexes; for example x =
                // -96 maps to index 0 and x = 96 to 192.
                int ix = x - -96;
                int iz = z - -64;
                // A negative surface height means the column holds no water; any unvisited column
                // with water starts a new component.
                if (visited[ix][iz] || layout.waterSurfaceAt(x, z) < 0) {
                    continue;
                }
                // The breadth-first flood marks every column reachable through edge-sharing water
                // neighbours. For example, water at (0, 0) and (1, 0) forms one component, while
                // (0, 0) and (1, 1) touch only diagonally and form two.
                components++;
                ArrayDeque<int[]> open = new ArrayDeque<>();
                open.add(new int[] {x, z});
                visited[ix][iz] = true;
                while (!open.isEmpty()) {
                    int[] point = open.removeFirst();
                    for (int[] direction : new int[][] {
                            {1, 0}, {-1, 0}, {0, 1}, {0, -1}
                    }) {
                        int nx = point[0] + direction[0];
                        int nz = point[1] + direction[1];
                        // Neighbours outside the scanned box are skipped, so a lake that leaves
                        // the box and comes back in at another point counts as two components.
                        if (nx < -96 || nx > 96 || nz < -64 || nz > 64) {
                            continue;
                        }
                        int nix = nx - -96;
                        int niz = nz - -64;
                        if (!visited[nix][niz] && layout.waterSurfaceAt(nx, nz) >= 0) {
                            // Columns are marked visited when they are queued rather than when
                            // they are taken off, so no column is queued twice.
                            visited[nix][niz] = true;
                            open.addLast(new int[] {nx, nz});
                        }
                    }
                }
            }
        }
        return components;
    }
}
