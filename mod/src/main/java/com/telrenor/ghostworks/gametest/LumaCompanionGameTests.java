/*
 * Registers and runs a game test that drives one owned Luma through scripted conditions and checks
 * its activity state after each step. The function builds a stone floor with nine layers of air
 * above it, spawns a floating test player and a bound Luma, then calls tick() directly in loops
 * while recording activities. It then checks that owner movement interrupts play, that landing
 * ground is judged correctly, that a cow gets a sniff visit, and that summoning resets activity.
 * It ends with a social test against a second player's Luma. Cleanup depends on the finally
 * blocks, and earlier failures remove the player by hand.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.FirstFaeEntity;
import com.telrenor.ghostworks.entity.LumaActivity;
import com.telrenor.ghostworks.entity.LumaCompanionBehavior;

import java.util.EnumSet;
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
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Runtime proof of Luma's behaviour.  The test builds a temporary stone arena
 * around the test position.
 */
public final class LumaCompanionGameTests {
    /**
     * The static block registers the test function under "luma_companion". That path must match
     * the key built in registerTests, or the test instance will not resolve to companion.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");

    static {
        FUNCTIONS.register("luma_companion", () -> LumaCompanionGameTests::companion);
    }

    /**
     * The environment is AllOf with an empty list, so it adds no conditions. TestData uses the
     * default-namespace "empty" structure, a 200-tick limit, zero setup ticks and the required
     * flag. The long tick loops in companion run inside one call, so they are not counted against
     * that limit.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(
            id("luma_companion"), new TestEnvironmentDefinition.AllOf(List.of()));
        ResourceKey<Consumer<GameTestHelper>> key = ResourceKey.create(Registries.TEST_FUNCTION, id("luma_companion"));
        event.registerTest(key.identifier(), new FunctionGameTestInstance(
            key, new TestData(env, Identifier.withDefaultNamespace("empty"), 200, 0, true, Rotation.NONE)));
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ghostworks", path);
    }

    /**
     * Throwing the helper's assertion exception fails the test at once. Any spawned entities or
     * players must be released beforehand or by an enclosing finally.
     */
    private static void check(GameTestHelper h, boolean value, String message) {
        if (!value) throw h.assertionException(message);
    }

    /**
     * The floor sits at relative (3,2,3). Each of the 19x19 columns gets a stone block and nine
     * air blocks above it. Flag 2 sends the changes to clients without neighbour updates.
     */
    private static void companion(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos floor = h.absolutePos(new BlockPos(3, 2, 3));
        for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) {
            level.setBlock(floor.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 2);
            for (int y = 1; y <= 9; y++) level.setBlock(floor.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
        }

        // No gravity keeps the owner from moving. The orbit timing check depends on the owner
        // standing still.
        ServerPlayer owner = HollowbackGameTests.player(h, floor.above());
        owner.setNoGravity(true);
        FirstFaeEntity cat = Ghostworks.FIRST_FAE.get().create(level, EntitySpawnReason.EVENT);
        // The try/finally has not started yet, so the player is removed here before check throws.
        if (cat == null) level.getServer().getPlayerList().remove(owner);
        check(h, cat != null, "Luma must spawn");
        cat.snapTo(owner.getX() + 2.0D, owner.getY() + 2.0D, owner.getZ(), 0.0F, 0.0F);
        boolean bound = cat.bindTo(owner);
        if (!bound) level.getServer().getPlayerList().remove(owner);
        check(h, bound, "Luma must bind to test player");
        level.addFreshEntity(cat);
        // A fixed seed makes Luma's random choices repeat from run to run. This keeps the set of
        // seen activities and the orbit window stable.
        cat.getRandom().setSeed(541L);
        try {
            int firstOrbit = -1;
            EnumSet<LumaActivity> seen = EnumSet.noneOf(LumaActivity.class);
            // 2400 ticks is 120 seconds at 20 ticks per second. A squared distance under 100 keeps
            // Luma within 10 blocks of the owner on every tick.
            for (int tick = 0; tick < 2400; tick++) {
                cat.tick();
                seen.add(cat.getActivity());
                if (cat.getActivity() == LumaActivity.ORBIT && firstOrbit < 0) firstOrbit = tick;
                check(h, cat.position().distanceToSqr(owner.position()) < 100.0D, "Play must stay near the owner");
            }
            // 400 ticks is 20 seconds, so the first ORBIT must fall between tick 400 and tick 849.
            check(h, firstOrbit >= 400 && firstOrbit < 850, "Orbit must begin after 20 stationary seconds; observed " + firstOrbit);
            check(h, seen.contains(LumaActivity.LAND), "Luma must land on clear ground: " + seen);
            check(h, seen.contains(LumaActivity.STALK) && seen.contains(LumaActivity.POUNCE)
                && seen.contains(LumaActivity.CHASE), "Play must include stalking, pouncing and chase: " + seen);
            check(h, seen.contains(LumaActivity.GROOM) || seen.contains(LumaActivity.STRETCH),
                "Quiet ground activities must occur: " + seen);

            // This advances the cat for up to 1000 ticks until it leaves FOLLOW. A single
            // one-block step by the owner should then bring it back to FOLLOW on the next tick.
            for (int i = 0; i < 1000 && cat.getActivity() == LumaActivity.FOLLOW; i++) cat.tick();
            owner.setPos(owner.position().add(1.0D, 0.0D, 0.0D));
            cat.tick();
            check(h, cat.getActivity() == LumaActivity.FOLLOW, "Owner movement must interrupt play");

            // A separate behaviour object is queried directly. The landing point is the bottom
            // centre of the air block above the floor, five blocks east.
            LumaCompanionBehavior safety = new LumaCompanionBehavior(cat);
            Vec3 landing = Vec3.atBottomCenterOf(floor.offset(5, 1, 0));
            check(h, safety.safeGround(level, landing), "Solid clear ground should allow landing");
            // Each case changes one block and then restores it, so every check tests only one
            // condition. Magma and air replace the supporting block, and water fills the landing
            // block itself.
            level.setBlock(floor.offset(5, 0, 0), Blocks.MAGMA_BLOCK.defaultBlockState(), 2);
            check(h, !safety.safeGround(level, landing), "Magma must reject landing");
            level.setBlock(floor.offset(5, 0, 0), Blocks.AIR.defaultBlockState(), 2);
            check(h, !safety.safeGround(level, landing), "Unsupported ground must reject landing");
            level.setBlock(floor.offset(5, 0, 0), Blocks.STONE.defaultBlockState(), 2);
            level.setBlock(floor.offset(5, 1, 0), Blocks.WATER.defaultBlockState(), 2);
            check(h, !safety.safeGround(level, landing), "Water must reject landing");
            level.setBlock(floor.offset(5, 1, 0), Blocks.AIR.defaultBlockState(), 2);

            // The cow stands at owner height, offset by 2.5 and 1.5 blocks. With no AI it stays in
            // place, and its starting health is kept to prove the visit deals no damage.
            Cow cow = EntityTypes.COW.create(level, EntitySpawnReason.EVENT);
            cow.snapTo(owner.getX() + 2.5D, owner.getY(), owner.getZ() + 1.5D, 0.0F, 0.0F);
            cow.setNoAi(true);
            level.addFreshEntity(cow);
            float health = cow.getHealth();
            boolean sniffed = false;
            try {
                for (int i = 0; i < 2400; i++) {
                    cat.tick();
                    if (cat.getActivity() == LumaActivity.SNIFF) {
                        sniffed = true;
                        break;
                    }
                }
                check(h, sniffed, "A visible nearby animal must receive a sniff visit");
                // Removing the cow and ticking once must cancel the visit straight away. The
                // finally discards the cow even when a check above has thrown.
                cow.discard();
                cat.tick();
                check(h, cat.getActivity() == LumaActivity.FOLLOW, "A removed animal must cancel the visit");
                check(h, cow.getHealth() == health, "Sniffing must not damage the animal");
            } finally {
                cow.discard();
            }

            // Summoning must reset activity to FOLLOW before the social test reuses the same
            // owner.
            cat.summonNearOwner(level, owner);
            check(h, cat.getActivity() == LumaActivity.FOLLOW, "Summoning must clear activities");
            social(h, owner, cat);
        } finally {
            cat.discard();
            level.getServer().getPlayerList().remove(owner);
        }
        h.succeed();
    }

    /**
     * The four activities of the shared meeting sequence; outside this sequence the two Lumas may
     * act independently.
     */
    private static boolean socialAction(LumaActivity activity) {
        return activity == LumaActivity.MEET_LUMA || activity == LumaActivity.PLAY_FIGHT
            || activity == LumaActivity.GREET_LUMA || activity == LumaActivity.RETURN_OWNER;
    }

    /**
     * The caller's cat is discarded and replaced with a fresh Luma bound through
     * bindToReplacingNestedLuma. The caller still discards its own reference, and this method
     * discards the new one. The visitor spawns four blocks east of the owner, with the peer one
     * block west of the visitor.
     */
    private static void social(GameTestHelper h, ServerPlayer owner, FirstFaeEntity cat) {
        ServerLevel level = h.getLevel();
        cat.discard();
        cat = Ghostworks.FIRST_FAE.get().create(level, EntitySpawnReason.EVENT);
        check(h, cat != null, "Social test Luma must spawn");
        cat.bindToReplacingNestedLuma(owner);
        check(h, cat.isOwnedBy(owner), "Social test Luma must bind");
        cat.snapTo(owner.getX() + 2.0D, owner.getY() + 2.3D, owner.getZ(), 0.0F, 0.0F);
        level.addFreshEntity(cat);

        ServerPlayer visitor = HollowbackGameTests.player(h,
            BlockPos.containing(owner.position().add(4.0D, 0.0D, 0.0D)));
        visitor.setNoGravity(true);
        FirstFaeEntity peer = Ghostworks.FIRST_FAE.get().create(level, EntitySpawnReason.EVENT);
        peer.snapTo(visitor.getX() - 1.0D, visitor.getY() + 2.3D, visitor.getZ(), 0.0F, 0.0F);
        boolean peerBound = peer.bindTo(visitor);
        // The try has not started, so the new cat and the visitor are released before the check
        // throws.
        if (!peerBound) {
            cat.discard();
            level.getServer().getPlayerList().remove(visitor);
        }
        check(h, peerBound, "Second player's Luma must bind independently");
        level.addFreshEntity(peer);

        try {
            float catHealth = cat.getHealth();
            float peerHealth = peer.getHealth();
            int fightTicks = 0;
            EnumSet<LumaActivity> seen = EnumSet.noneOf(LumaActivity.class);
            // Over 260 ticks, any social activity of cat must be matched by the same activity on
            // peer. PLAY_FIGHT ticks are counted, and 20 ticks equals one second.
            for (int i = 0; i < 260; i++) {
                cat.tick();
                peer.tick();
                seen.add(cat.getActivity());
                if (cat.getActivity() == LumaActivity.PLAY_FIGHT) fightTicks++;
                if (socialAction(cat.getActivity())) {
                    check(h, cat.getActivity() == peer.getActivity(), "Both Lumas must share a social phase");
                }
            }
            check(h, seen.containsAll(EnumSet.of(LumaActivity.MEET_LUMA, LumaActivity.PLAY_FIGHT,
                LumaActivity.GREET_LUMA, LumaActivity.RETURN_OWNER)), "Social sequence must complete: " + seen);
            check(h, fightTicks == 20, "Pretend fight must last exactly one second, observed " + fightTicks);
            check(h, cat.getHealth() == catHealth && peer.getHealth() == peerHealth,
                "Play must not deal damage");
            check(h, cat.isOwnedBy(owner) && peer.isOwnedBy(visitor), "Each cat must retain its owner");
            // A squared distance under 16 means each cat ended within four blocks of its own
            // player.
            check(h, cat.distanceToSqr(owner) < 16.0D && peer.distanceToSqr(visitor) < 16.0D,
                "Cats must return to their own players");

            // For the next 200 ticks neither cat may enter a social activity.
            for (int i = 0; i < 200; i++) {
                cat.tick();
                peer.tick();
                check(h, !socialAction(cat.getActivity()) && !socialAction(peer.getActivity()),
                    "Cooldown must prevent repeated greetings");
            }

            // Fresh entities are used, and the owners are placed seven blocks apart, beyond the
            // six-block limit named in the message. The cats start 3 blocks apart.
            cat.discard();
            peer.discard();
            cat = Ghostworks.FIRST_FAE.get().create(level, EntitySpawnReason.EVENT);
            cat.bindToReplacingNestedLuma(owner);
            visitor.setPos(owner.position().add(7.0D, 0.0D, 0.0D));
            peer = Ghostworks.FIRST_FAE.get().create(level, EntitySpawnReason.EVENT);
            peer.bindToReplacingNestedLuma(visitor);
            cat.snapTo(owner.getX() + 2.0D, owner.getY() + 2.3D, owner.getZ(), 0.0F, 0.0F);
            peer.snapTo(visitor.getX() - 2.0D, visitor.getY() + 2.3D, visitor.getZ(), 0.0F, 0.0F);
            level.addFreshEntity(cat);
            level.addFreshEntity(peer);
            for (int i = 0; i < 60; i++) {
                cat.tick();
                peer.tick();
                check(h, !socialAction(cat.getActivity()) && !socialAction(peer.getActivity()),
                    "Nearby cats with owners over six blocks apart must not greet");
            }
            // Moving the visitor back to four blocks must start a meeting within 50 ticks. Moving
            // it to eight blocks must then end it for both cats in one tick.
            visitor.setPos(owner.position().add(4.0D, 0.0D, 0.0D));
            for (int i = 0; i < 50 && !socialAction(cat.getActivity()); i++) {
                cat.tick();
                peer.tick();
            }
            check(h, socialAction(cat.getActivity()), "Nearby owners should permit a meeting");
            visitor.setPos(owner.position().add(8.0D, 0.0D, 0.0D));
            cat.tick();
            peer.tick();
            check(h, !socialAction(cat.getActivity()) && !socialAction(peer.getActivity()),
                "Either owner leaving must release both participants");
        } finally {
            cat.discard();
            peer.discard();
            level.getServer().getPlayerList().remove(visitor);
        }
    }
}
