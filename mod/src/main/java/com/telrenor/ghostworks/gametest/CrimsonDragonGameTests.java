/*
 * Registers five server game tests for the crimson dragon and drives the dragon synchronously,
 * mostly by calling its aiStep in plain loops, so a whole fight sequence plays out within one test
 * call rather than across world ticks. The static block files each test function in a deferred
 * register under a path. registerTests builds resource keys from identifiers with the same paths,
 * which is how each registered test finds its function. All five share one empty environment and
 * the default "empty" structure. Tests assert through check, clean up entities and players in
 * finally blocks, and reach private dragon methods by reflection through invoke.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.CrimsonDragonAction;
import com.telrenor.ghostworks.entity.CrimsonDragonCombatPose;
import com.telrenor.ghostworks.entity.CrimsonDragonOrbEntity;
import com.telrenor.ghostworks.entity.CrimsonDragonPose;
import com.telrenor.ghostworks.entity.CrimsonFirstEvilDragonEntity;
import com.telrenor.ghostworks.entity.FirstCurseEntity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Server game tests for the crimson dragon's phases, motion, breath and wing slashes.
 */
public final class CrimsonDragonGameTests {
    private CrimsonDragonGameTests() {}

    /**
     * Serves twice: as the phase test's identifier and as the identifier of the shared
     * environment. Its path matches the registered "crimson_dragon_phase" function.
     */
    private static final Identifier ID = Identifier.fromNamespaceAndPath("ghostworks", "crimson_dragon_phase");
    private static final Identifier MOTION_ID = Identifier.fromNamespaceAndPath("ghostworks", "crimson_dragon_motion");
    private static final Identifier FIRE_ID = Identifier.fromNamespaceAndPath("ghostworks", "crimson_dragon_fire");

    /**
     * Holds the five test functions keyed under the "ghostworks" namespace. Each name here must
     * equal the path of an identifier used in registerTests, or that test's resource key would
     * point at no function.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");

    static {
        // Registration runs once, when the class is first initialised, and each supplier hands the
        // registry a method reference to one test body.
        FUNCTIONS.register("crimson_dragon_phase", () -> CrimsonDragonGameTests::phase);
        FUNCTIONS.register("crimson_dragon_motion", () -> CrimsonDragonGameTests::motion);
        FUNCTIONS.register("crimson_dragon_fire", () -> CrimsonDragonGameTests::fire);
        FUNCTIONS.register("crimson_dragon_ground", () -> CrimsonDragonGameTests::ground);
        FUNCTIONS.register("crimson_dragon_slashes", () -> CrimsonDragonGameTests::slashes);
    }

    /**
     * Builds one environment with an empty AllOf list, so it adds no setup of its own, and
     * registers five tests on it. Each TestData names that environment, the default "empty"
     * structure, a tick limit (100 here, 200 for ground and slashes) and no setup ticks. It also
     * marks the test required and applies no rotation.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(ID,
                new TestEnvironmentDefinition.AllOf(List.of()));
        ResourceKey<Consumer<GameTestHelper>> function =
                ResourceKey.create(Registries.TEST_FUNCTION, ID);
        event.registerTest(ID, new FunctionGameTestInstance(function,
                new TestData(env, Identifier.withDefaultNamespace("empty"),
                        100, 0, true, Rotation.NONE)));
        ResourceKey<Consumer<GameTestHelper>> motionFunction =
                ResourceKey.create(Registries.TEST_FUNCTION, MOTION_ID);
        event.registerTest(MOTION_ID, new FunctionGameTestInstance(motionFunction,
                new TestData(env, Identifier.withDefaultNamespace("empty"),
                        100, 0, true, Rotation.NONE)));
        event.registerTest(FIRE_ID, new FunctionGameTestInstance(
                ResourceKey.create(Registries.TEST_FUNCTION, FIRE_ID),
                new TestData(env, Identifier.withDefaultNamespace("empty"),
                        100, 0, true, Rotation.NONE)));
        // Ground and slash tests get the longer 200-tick limit. Their identifiers are built from
        // the same path strings the static block registered, so the key lookup lines up.
        for (String id : List.of("crimson_dragon_ground", "crimson_dragon_slashes")) {
            Identifier testId = Identifier.fromNamespaceAndPath("ghostworks", id);
            event.registerTest(testId, new FunctionGameTestInstance(
                    ResourceKey.create(Registries.TEST_FUNCTION, testId),
                    new TestData(env, Identifier.withDefaultNamespace("empty"),
                            200, 0, true, Rotation.NONE)));
        }
    }

    /**
     * Turns a failed condition into the helper's assertion exception, which the framework reports
     * with the message as a test failure. Unlike Java's assert statement, it runs regardless of
     * JVM flags.
     */
    private static void check(GameTestHelper helper, boolean condition, String message) {
        if (!condition) {
            throw helper.assertionException(message);
        }
    }

    /**
     * Checks two things in sequence. First, killing the First Curse entity yields a dragon in its
     * emerging phase. Second, that dragon's orb explosion hurts a nearby player while leaving a
     * stone block untouched. The dragon found here is reused as the orb's owner.
     */
    private static void phase(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(2, 4, 2));
        FirstCurseEntity firstEvil = Ghostworks.FIRST_CURSE.get()
                .create(level, EntitySpawnReason.EVENT);
        check(helper, firstEvil != null, "First Evil entity must spawn");
        // Centres the entity on the block at relative (2, 4, 2) with zero yaw and pitch.
        firstEvil.snapTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0F, 0F);
        level.addFreshEntity(firstEvil);

        // Killing the First Evil must create the dragon nearby; the search covers 20 blocks around
        // its box and takes the first match in phase EMERGING.
        firstEvil.die(level.damageSources().generic());
        CrimsonFirstEvilDragonEntity dragon = level.getEntitiesOfClass(
                CrimsonFirstEvilDragonEntity.class,
                firstEvil.getBoundingBox().inflate(20D)).stream().findFirst().orElse(null);
        // The null test comes first so the short-circuit keeps getPhase from being called on a
        // missing dragon.
        check(helper, dragon != null && dragon.getPhase() == CrimsonFirstEvilDragonEntity.EMERGING,
                "First Evil's defeat must summon the dragon's emergence phase");

        BlockPos wallPos = helper.absolutePos(new BlockPos(6, 4, 6));
        level.setBlockAndUpdate(wallPos, Blocks.STONE.defaultBlockState());
        ServerPlayer player = HollowbackGameTests.player(helper, wallPos.offset(0, 0, 2));
        // Places the player at the centre of the block two south of the stone, at its base height.
        // The orb below sits on the stone's north face, so the stone lies between the orb and the
        // player.
        player.setPos(wallPos.getX() + 0.5, wallPos.getY(), wallPos.getZ() + 2.5);
        // Baseline health; any drop after detonation counts as explosion damage.
        float health = player.getHealth();

        CrimsonDragonOrbEntity orb = new CrimsonDragonOrbEntity(level, dragon);
        orb.setPos(wallPos.getX() + 0.5, wallPos.getY() + 0.5, wallPos.getZ());
        level.addFreshEntity(orb);
        try {
            // Detonates directly at the orb's own position rather than waiting for it to reach
            // anything.
            orb.detonate(level, orb.position());
            check(helper, level.getBlockState(wallPos).is(Blocks.STONE),
                    "Dragon orb explosion must not alter terrain");
            check(helper, player.getHealth() < health,
                    "Dragon orb explosion must damage nearby players");
            helper.succeed();
        } finally {
            // Cleanup runs even when a check throws, so a failing run leaves no dragon, orb, curse
            // entity or test player behind.
            orb.discard();
            dragon.discard();
            firstEvil.discard();
            level.getServer().getPlayerList().remove(player);
        }
    }

    /**
     * Runs a dragon through a minute of ticks and records which phases appear. Each tick it also
     * checks that turning is gradual and that flight heads where the body faces.
     */
    private static void motion(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(8, 2, 8));
        // Lays a 5 by 5 stone pad centred on relative (8, 2, 8) for the player to stand on, one
        // block above it.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlockAndUpdate(origin.offset(x, 0, z), Blocks.STONE.defaultBlockState());
            }
        }
        ServerPlayer player = HollowbackGameTests.player(helper, origin.above());
        player.setPos(origin.getX() + 0.5, origin.getY() + 1D, origin.getZ() + 0.5);
        // Invulnerable so the player stays alive for all 1200 ticks.
        player.setInvulnerable(true);
        CrimsonFirstEvilDragonEntity dragon = Ghostworks.CRIMSON_FIRST_EVIL_DRAGON.get()
                .create(level, EntitySpawnReason.EVENT);
        check(helper, dragon != null, "Crimson dragon must spawn");
        BlockPos spawn = helper.absolutePos(new BlockPos(2, 8, 2));
        dragon.snapTo(spawn.getX(), spawn.getY(), spawn.getZ(), 0F, 0F);
        level.addFreshEntity(dragon);

        boolean flew = false;
        boolean landed = false;
        boolean groundFight = false;
        boolean roared = false;
        try {
            // 20 * 60 is 1200 ticks, one minute at the server's 20 ticks per second.
            for (int tick = 0; tick < 20 * 60; tick++) {
                double priorX = dragon.getX();
                double priorZ = dragon.getZ();
                float priorYaw = dragon.getYRot();
                dragon.aiStep();
                // Yaw may change by at most 4 degrees per tick; the extra 0.01 absorbs float
                // rounding. wrapDegrees keeps a turn across the -180/180 seam, say from 179 to
                // -179, counted as 2 degrees rather than 358.
                check(helper, Math.abs(Mth.wrapDegrees(dragon.getYRot() - priorYaw)) <= 4.01F,
                        "Dragon must turn with weight rather than snapping toward its target");
                int phase = dragon.getPhase();
                double movementX = dragon.getX() - priorX;
                double movementZ = dragon.getZ() - priorZ;
                double horizontal = Math.sqrt(movementX * movementX + movementZ * movementZ);
                // Ticks with under 0.01 blocks of horizontal movement are skipped, which also
                // keeps the division below from using a near-zero length.
                if (phase == CrimsonFirstEvilDragonEntity.FLYING && horizontal > 0.01D) {
                    double yawRadians = Math.toRadians(dragon.getYRot());
                    // The alignment is the cosine between the horizontal step and the unit vector
                    // (sin yaw, -cos yaw). At yaw 0 that vector points toward negative Z; at yaw
                    // 90 it points toward positive X. A value above 0.95 allows about 18 degrees
                    // of drift.
                    double alignment = (movementX * Math.sin(yawRadians)
                            - movementZ * Math.cos(yawRadians)) / horizontal;
                    check(helper, alignment > 0.95D, "Dragon's head must face its flight direction");
                }
                // Flags use |= so each stays true once seen. Flight only counts once the dragon is
                // more than 4 blocks (16 squared) from its spawn corner.
                flew |= phase == CrimsonFirstEvilDragonEntity.FLYING
                        && dragon.position().distanceToSqr(spawn.getX(), spawn.getY(), spawn.getZ()) > 16D;
                landed |= phase == CrimsonFirstEvilDragonEntity.ENRAGED;
                // The ground fight only counts after a landing has been seen; entering TAKING_OFF
                // before ENRAGED leaves it false.
                groundFight |= landed && phase == CrimsonFirstEvilDragonEntity.TAKING_OFF;
                // A roar counts only when the ROAR action occurs during the ground-hunt phase.
                roared |= phase == CrimsonFirstEvilDragonEntity.GROUND_HUNT
                        && dragon.getAction() == CrimsonDragonAction.ROAR;
            }
            // Apart from groundFight needing landed first, the flags do not record order, so the
            // check proves only that each state appeared within the minute. The message prints the
            // four flags in the same order as the condition.
            check(helper, flew && landed && groundFight && roared,
                    "Dragon must fly, land, enter its ground fight with a roar, then take off; seen="
                            + Arrays.toString(new boolean[]{flew, landed, groundFight, roared})
                            + ", phase=" + dragon.getPhase());
            helper.succeed();
        } finally {
            dragon.discard();
            level.getServer().getPlayerList().remove(player);
        }
    }

    /**
     * Calls a private single-argument dragon method by name. getDeclaredMethod matches the exact
     * parameter type, so primitives need int.class rather than Integer.class, and Method.invoke
     * unboxes the value. Failures in lookup or access, and exceptions thrown by the method itself
     * (wrapped in InvocationTargetException), all surface as a RuntimeException that fails the
     * test without a check message.
     */
    private static void invoke(CrimsonFirstEvilDragonEntity dragon, String name, Class<?> type, Object value) {
        try {
            Method method = CrimsonFirstEvilDragonEntity.class.getDeclaredMethod(name, type);
            method.setAccessible(true);
            method.invoke(dragon, value);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Forces the ground phase and checks, in order: the dragon closes on a distant player along
     * the floor, opens with a wing slash up close, is halted by a wall, and leaves the ground
     * phase when no target remains.
     */
    private static void ground(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(180, 35, 180));
        // The floor is 29 blocks wide in X and 43 long in Z, one block below the origin. It
        // reaches 30 blocks north, so the player 24 blocks north stands on it.
        for (int x = -14; x <= 14; x++) {
            for (int z = -30; z <= 12; z++) {
                level.setBlockAndUpdate(origin.offset(x, -1, z), Blocks.STONE.defaultBlockState());
            }
        }
        CrimsonFirstEvilDragonEntity dragon = Ghostworks.CRIMSON_FIRST_EVIL_DRAGON.get()
                .create(level, EntitySpawnReason.EVENT);
        check(helper, dragon != null, "Dragon must spawn");
        dragon.snapTo(origin.getX(), origin.getY(), origin.getZ(), 0F, 0F);
        level.addFreshEntity(dragon);
        ServerPlayer player = HollowbackGameTests.player(helper, origin.offset(0, 0, -24));
        player.setPos(origin.getX(), origin.getY(), origin.getZ() - 24);
        player.setInvulnerable(true);

        try {
            // Enter the ground phase, let it settle, then measure pursuit.
            invoke(dragon, "setPhase", int.class, CrimsonFirstEvilDragonEntity.GROUND_HUNT);
            for (int tick = 0; tick < 90; tick++) {
                dragon.aiStep();
            }
            // The baseline is read only after the 90 settling ticks, so the 65 measured ticks
            // below cover pursuit alone.
            double before = dragon.distanceToSqr(player);
            for (int tick = 0; tick < 65; tick++) {
                dragon.aiStep();
            }
            // Squared distance must fall by more than 40 in 65 ticks. From 20 blocks (400) it must
            // end below 360, about 18.97 blocks, roughly one block of closing.
            check(helper, dragon.distanceToSqr(player) < before - 40D,
                    "Grounded dragon must pursue the player");
            // The floor top is at the origin's Y, so staying within 0.1 of it means the dragon
            // neither lifted off nor dropped.
            check(helper, Math.abs(dragon.getY() - origin.getY()) < 0.1D,
                    "Pursuit must remain on the floor");
            boolean opened = false;
            for (int tick = 0; tick < 90; tick++) {
                dragon.aiStep();
                // Any single tick with a slash action is enough, since the flag stays set once
                // seen.
                opened |= dragon.getAction().isSlash();
            }
            check(helper, opened, "Ground pursuit must naturally select a wing slash at close range");

            // Walls stop ground movement.
            invoke(dragon, "setPhase", int.class, CrimsonFirstEvilDragonEntity.GROUND_HUNT);
            dragon.snapTo(origin.getX(), origin.getY(), origin.getZ(), 0F, 0F);
            // Builds a stone wall 17 blocks wide and 7 high in the block row at Z minus 8, between
            // the dragon and the player 24 blocks north.
            for (int x = -8; x <= 8; x++) {
                for (int y = 0; y < 7; y++) {
                    level.setBlockAndUpdate(origin.offset(x, y, -8), Blocks.STONE.defaultBlockState());
                }
            }
            for (int tick = 0; tick < 20 * 2; tick++) {
                dragon.aiStep();
            }
            // After 40 ticks the dragon must still be more than 3 blocks from the origin toward
            // negative Z, even though the wall's near face is at Z minus 7.
            check(helper, dragon.getZ() > origin.getZ() - 3.0D,
                    "Ground movement must stop at a solid wall");

            // Creative mode makes the only player ineligible as a target, so a single tick must
            // return the phase to TAKING_OFF.
            player.setGameMode(GameType.CREATIVE);
            dragon.aiStep();
            check(helper, dragon.getPhase() == CrimsonFirstEvilDragonEntity.TAKING_OFF,
                    "Losing eligible targets must end pursuit");
            helper.succeed();
        } finally {
            dragon.discard();
            level.getServer().getPlayerList().remove(player);
        }
    }

    /**
     * Tests each wing slash against a player placed on the wing's path, then the roar, then that a
     * reload cancels an unfinished slash. A second player 9 blocks behind the dragon must never be
     * hurt.
     */
    private static void slashes(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(260, 35, 260));
        CrimsonFirstEvilDragonEntity dragon = Ghostworks.CRIMSON_FIRST_EVIL_DRAGON.get()
                .create(level, EntitySpawnReason.EVENT);
        check(helper, dragon != null, "Dragon must spawn");
        dragon.snapTo(origin.getX(), origin.getY(), origin.getZ(), 0F, 0F);
        level.addFreshEntity(dragon);
        ServerPlayer front = HollowbackGameTests.player(helper, origin.offset(0, 0, -7));
        ServerPlayer behind = HollowbackGameTests.player(helper, origin.offset(0, 0, 9));

        try {
            for (CrimsonDragonAction action : List.of(CrimsonDragonAction.SLASH_LEFT,
                    CrimsonDragonAction.SLASH_RIGHT)) {
                // Each pass resets positions and health. Clearing invulnerableTime stops the
                // previous pass's damage immunity from hiding this pass's hit.
                dragon.snapTo(origin.getX(), origin.getY(), origin.getZ(), 0F, 0F);
                front.setPos(origin.getX(), origin.getY(), origin.getZ() - 7D);
                behind.setPos(origin.getX(), origin.getY(), origin.getZ() + 9D);
                front.setHealth(20F);
                front.invulnerableTime = 0;
                invoke(dragon, "setPhase", int.class, CrimsonFirstEvilDragonEntity.GROUND_HUNT);
                invoke(dragon, "startAction", CrimsonDragonAction.class, action);
                // The dragon's yaw after these 14 ticks is what aims the wing geometry below.
                for (int tick = 0; tick < 14; tick++) {
                    dragon.aiStep();
                }
                // Takes wing points at value 28 for the start and end of the sweep. The player
                // goes 70 percent of the way between them, 0.8 blocks below, where the assertion
                // expects the wing to pass.
                Vec3 sourceStart = dragon.position().add(CrimsonDragonCombatPose.wingPoint(
                        dragon.getYRot(), action, 28F, false));
                Vec3 sourceEnd = dragon.position().add(CrimsonDragonCombatPose.wingPoint(
                        dragon.getYRot(), action, 28F, true));
                Vec3 activeWing = sourceStart.lerp(sourceEnd, 0.70D);
                front.setPos(activeWing.x, activeWing.y - 0.8D, activeWing.z);
                // Advances to one frame before contact; health must still be the full 20.
                while (dragon.getActionFrame(0F) < action.contact - 1) {
                    dragon.aiStep();
                }
                check(helper, front.getHealth() == 20F,
                        "Wing windup must not damage: " + action);
                float afterSlash = -1F;
                // Loops until the action ends. Clearing invulnerableTime every tick removes
                // vanilla damage immunity, so a second hit would lower health again and fail the
                // once-only check. afterSlash keeps the health left by the first hit.
                while (dragon.getAction() != CrimsonDragonAction.NONE) {
                    float frame = dragon.getActionFrame(0F);
                    front.invulnerableTime = 0;
                    dragon.aiStep();
                    if (front.getHealth() < 20F) {
                        if (afterSlash < 0F) {
                            afterSlash = front.getHealth();
                        }
                        check(helper, front.getHealth() == afterSlash,
                                "Slash must hit only once per target");
                    }
                    // The frame is read before the tick. Once it reaches activeEnd, health must
                    // already equal afterSlash. If no hit had landed, afterSlash is still -1 and
                    // this fails, so contact must come before activeEnd.
                    if (frame >= action.activeEnd) {
                        check(helper, front.getHealth() == afterSlash,
                                "Recovery must be harmless after contact");
                    }
                }
                // afterSlash above 0 proves a hit occurred (it starts at -1) and that the hit did
                // not kill.
                check(helper, afterSlash > 0F && afterSlash < 20F,
                        "Animated wing must connect with an exposed player: " + action);
                check(helper, behind.getHealth() == 20F,
                        "Wing slash must not damage players behind the dragon");
            }

            front.setHealth(20F);
            // The roar runs exactly its duration in ticks, after which the action must have
            // returned to NONE.
            invoke(dragon, "startAction", CrimsonDragonAction.class, CrimsonDragonAction.ROAR);
            for (int tick = 0; tick < CrimsonDragonAction.ROAR.duration; tick++) {
                dragon.aiStep();
            }
            check(helper, front.getHealth() == 20F
                            && dragon.getAction() == CrimsonDragonAction.NONE,
                    "Skyward roar must finish and leave an opening without invisible damage");

            // Saves mid-slash; after reload the action must read NONE while GROUND_HUNT is kept.
            invoke(dragon, "startAction", CrimsonDragonAction.class, CrimsonDragonAction.SLASH_LEFT);
            // The output is built with registry access so registry-backed values can be written.
            // DISCARDING drops any serialisation problems instead of reporting them.
            TagValueOutput output = TagValueOutput.createWithContext(
                    ProblemReporter.DISCARDING, level.registryAccess());
            dragon.saveWithoutId(output);
            // Loads the dragon's own saved data back into the same entity.
            dragon.load(TagValueInput.create(ProblemReporter.DISCARDING,
                    level.registryAccess(), output.buildResult()));
            check(helper, dragon.getAction() == CrimsonDragonAction.NONE
                            && dragon.getPhase() == CrimsonFirstEvilDragonEntity.GROUND_HUNT,
                    "Reload must retain ground phase but cancel an unfinished slash");
            helper.succeed();
        } finally {
            dragon.discard();
            level.getServer().getPlayerList().remove(front);
            level.getServer().getPlayerList().remove(behind);
        }
    }

    /**
     * Drives the ground breath attack and checks each stage. The windup is harmless, and the beam
     * burns and damages a player on its visible path. Fire resistance and solid cover stop it,
     * terrain stays intact, recovery is harmless, and a reload restarts the attack.
     */
    private static void fire(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(80, 30, 80));
        CrimsonFirstEvilDragonEntity dragon = Ghostworks.CRIMSON_FIRST_EVIL_DRAGON.get()
                .create(level, EntitySpawnReason.EVENT);
        check(helper, dragon != null, "Dragon must spawn");
        dragon.snapTo(origin.getX(), origin.getY(), origin.getZ(), 0F, 0F);
        level.addFreshEntity(dragon);
        ServerPlayer player = HollowbackGameTests.player(helper, origin.offset(0, 0, -12));
        player.setPos(origin.getX(), origin.getY(), origin.getZ() - 12);
        try {
            TagValueOutput saved = TagValueOutput.createWithContext(
                    ProblemReporter.DISCARDING, level.registryAccess());
            dragon.saveWithoutId(saved);
            // The edited tag is kept and reused at the end for the reload check.
            CompoundTag tag = saved.buildResult();
            // Loads phase ENRAGED with a landing point at the origin through the saved tag keys,
            // skipping the flight that would otherwise lead to landing.
            tag.putInt("CrimsonPhase", CrimsonFirstEvilDragonEntity.ENRAGED);
            tag.putDouble("CrimsonLandingX", origin.getX());
            tag.putDouble("CrimsonLandingY", origin.getY());
            tag.putDouble("CrimsonLandingZ", origin.getZ());
            dragon.load(TagValueInput.create(ProblemReporter.DISCARDING,
                    level.registryAccess(), tag));

            // Forty ticks must bring the breath frame to exactly 1, the first windup frame.
            for (int tick = 0; tick < 40; tick++) {
                dragon.aiStep();
            }
            check(helper, dragon.getBreathFrame(0F) == 1F,
                    "Ground phase must begin its breath windup");

            float health = player.getHealth();
            // The breath frame is read at partial tick 0. The loop stops at the first tick where
            // it reaches 29, and no damage is allowed during the wait.
            while (dragon.getBreathFrame(0F) < 29F) {
                dragon.aiStep();
            }
            check(helper, player.getHealth() == health && !player.isOnFire(),
                    "Windup must not damage or ignite players");

            // The beam direction uses sweep value 30, one past where the loop stopped. The player
            // goes 6 blocks along it from the mouth, 0.8 below the beam, and one tick later must
            // be burning and hurt.
            Vec3 visibleBeam = CrimsonDragonPose.direction(dragon.getYRot(),
                    CrimsonDragonPose.sweep(30F), 8F);
            Vec3 mouth = dragon.getMouthPosition();
            Vec3 beamPoint = mouth.add(visibleBeam.scale(6D));
            player.setPos(beamPoint.x, beamPoint.y - 0.8D, beamPoint.z);
            dragon.aiStep();
            check(helper, player.getHealth() < health && player.isOnFire(),
                    "Visible breath must damage and ignite an exposed player");
            // Clears fire, immunity and lost health before the resistance trial, so any damage or
            // burn seen next comes from the breath. The effect lasts 200 ticks.
            player.clearFire();
            player.invulnerableTime = 0;
            player.setHealth(20F);
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200));
            // Same aiming as before, now at value 40 after stopping at frame 39.
            while (dragon.getBreathFrame(0F) < 39F) {
                dragon.aiStep();
            }
            visibleBeam = CrimsonDragonPose.direction(dragon.getYRot(),
                    CrimsonDragonPose.sweep(40F), 8F);
            beamPoint = dragon.getMouthPosition().add(visibleBeam.scale(6D));
            player.setPos(beamPoint.x, beamPoint.y - 0.8D, beamPoint.z);
            dragon.aiStep();
            check(helper, player.getHealth() == 20F && !player.isOnFire(),
                    "Fire resistance must protect against dragon breath");
            player.removeEffect(MobEffects.FIRE_RESISTANCE);

            // Solid cover blocks both damage and ignition.
            BlockPos center = BlockPos.containing(player.position());
            for (int x = -2; x <= 2; x++) {
                for (int y = -1; y <= 3; y++) {
                    for (int z = -2; z <= 2; z++) {
                        if (Math.abs(x) == 2 || Math.abs(z) == 2 || y == -1 || y == 3) {
                            level.setBlockAndUpdate(center.offset(x, y, z),
                                    Blocks.STONE.defaultBlockState());
                        }
                    }
                }
            }
            // Runs the breath on to frame 90 with the player enclosed.
            while (dragon.getBreathFrame(0F) < 90F) {
                dragon.aiStep();
            }
            check(helper, player.getHealth() == 20F && !player.isOnFire(),
                    "Solid cover must block fire damage and ignition");
            // The shell block two east of the player's block must still be stone after the breath.
            check(helper, level.getBlockState(center.offset(2, 0, 0)).is(Blocks.STONE),
                    "Breath must preserve terrain");

            health = player.getHealth();
            // Waits until the breath frame returns to 0, covering the recovery frames.
            while (dragon.getBreathFrame(0F) != 0F) {
                dragon.aiStep();
            }
            check(helper, player.getHealth() == health,
                    "Recovery must not deal breath damage");

            // Reloading restarts the grounded breath instead of resuming its damage timer.
            tag.putInt("CrimsonPhaseTicks", 75);
            dragon.load(TagValueInput.create(ProblemReporter.DISCARDING,
                    level.registryAccess(), tag));
            dragon.aiStep();
            check(helper, dragon.getBreathFrame(0F) == 0F
                            && dragon.getPhaseFrame(0F) == 1F,
                    "Reloaded ground phase must restart safely before its windup");
            helper.succeed();
        } finally {
            dragon.discard();
            level.getServer().getPlayerList().remove(player);
        }
    }
}
