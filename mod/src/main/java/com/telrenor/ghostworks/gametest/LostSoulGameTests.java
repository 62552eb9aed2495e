/*
 * Runs five NeoForge game tests for the lost-soul curse, the Matter Weaving potion, fragment drops
 * and the creative tab. The static block puts each test method into a deferred registry of test
 * functions, and registerTests then builds one game test per name that points back to those
 * entries, so the two name lists must stay in step. Each test drives the code by hand. It joins a
 * fake player, sets the curse pressure in basis points through pressure(), spawns bound souls
 * through soul(), and calls tick or update directly. It asserts with check(), then removes the
 * player and calls succeed.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.LostSouls;
import com.telrenor.ghostworks.SoulWeaving;
import com.telrenor.ghostworks.entity.LostSoulEntity;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LostSoulGameTests {
    /**
     * Test functions live in the "ghostworks" namespace so that the keys built in registerTests
     * resolve to them; this register has to be attached to the mod event bus for the entries to
     * exist.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(
            Registries.TEST_FUNCTION,
            "ghostworks"
    );

    static {
        FUNCTIONS.register("lost_souls_lifecycle", () -> LostSoulGameTests::lifecycle);
        FUNCTIONS.register("lost_souls_spawning", () -> LostSoulGameTests::spawning);
        FUNCTIONS.register("lost_souls_matter_weaving", () -> LostSoulGameTests::matterWeaving);
        FUNCTIONS.register("lost_souls_fragment_drop", () -> LostSoulGameTests::fragmentDrop);
        FUNCTIONS.register("lost_souls_creative_inventory", () -> LostSoulGameTests::creativeInventory);
    }

    /**
     * All five tests share one environment, an empty AllOf, so no extra world setup is applied
     * before a test runs.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "lost_souls"),
                new TestEnvironmentDefinition.AllOf(List.of())
        );
        for (String testName : List.of(
                "lost_souls_lifecycle",
                "lost_souls_spawning",
                "lost_souls_matter_weaving",
                "lost_souls_fragment_drop",
                "lost_souls_creative_inventory"
        )) {
            ResourceKey<Consumer<GameTestHelper>> function = ResourceKey.create(
                    Registries.TEST_FUNCTION,
                    Identifier.fromNamespaceAndPath("ghostworks", testName)
            );
            // Each test uses the release_empty structure with an 80-tick limit and no setup ticks.
            // It counts as a required test and is not rotated, so the relative position (24, 3,
            // 24) in player() always maps the same way.
            event.registerTest(
                    function.identifier(),
                    new FunctionGameTestInstance(function, new TestData(
                            environment,
                            Identifier.fromNamespaceAndPath("ghostworks", "release_empty"),
                            80,
                            0,
                            true,
                            Rotation.NONE
                    ))
            );
        }
    }

    /**
     * Throws the helper's assertion exception rather than returning, so the first failed condition
     * ends the test with its message and later steps never run.
     */
    private static void check(GameTestHelper helper, boolean condition, String message) {
        if (!condition) {
            throw helper.assertionException(message);
        }
    }

    /**
     * Pressure is in basis points of 10000, so 8600 means 86%. Every call also resets the recovery
     * delay to 10, which a test repeats whenever it changes the pressure.
     */
    private static void pressure(ServerPlayer player, int basisPoints) {
        player.getPersistentData().putInt("ghostworks:curse_pressure", basisPoints);
        player.getPersistentData().putInt("ghostworks:curse_recovery_delay", 10);
    }

    /**
     * Builds a real ServerPlayer with a random UUID so repeated runs never collide on identity.
     * Any test that calls this must remove the player from the player list before succeeding.
     */
    private static ServerPlayer player(GameTestHelper helper) {
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "soul-test-player"),
                false
        );
        ServerPlayer player = new ServerPlayer(
                helper.getLevel().getServer(),
                helper.getLevel(),
                cookie.gameProfile(),
                cookie.clientInformation()
        );
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Wrapping the connection in an EmbeddedChannel gives it a live netty channel without a
        // socket, which placeNewPlayer needs in order to send its join packets.
        new EmbeddedChannel(connection);
        helper.getLevel().getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        player.connection.markClientLoaded();
        player.setGameMode(GameType.SURVIVAL);
        // The relative spot is turned into world coordinates so the player stands inside this
        // test's structure.
        var start = helper.absolutePos(new BlockPos(24, 3, 24));
        player.snapTo(start.getX(), start.getY(), start.getZ(), 0.0F, 0.0F);
        // Starting at 8600 puts the player above the visibility threshold of 8500 but below the
        // hunting threshold of 9000.
        pressure(player, 8600);
        return player;
    }

    private static LostSoulEntity soul(GameTestHelper helper, ServerPlayer player, int variant) {
        // The variant is an index into the registered type list, so the valid range is 0 to 3 as
        // the loops use it. The soul is placed 1.5 blocks along +X from the player and bound
        // before it is added to the level.
        LostSoulEntity soul = LostSouls.TYPES.get(variant).get().create(helper.getLevel(), EntitySpawnReason.EVENT);
        soul.snapTo(player.getX() + 1.5, player.getY(), player.getZ(), 0.0F, 0.0F);
        soul.bind(player);
        helper.getLevel().addFreshEntity(soul);
        return soul;
    }

    private static void lifecycle(GameTestHelper helper) {
        // Both thresholds are strict: visibility needs at least 8501 and hunting needs at least
        // 9001.
        check(helper, !LostSouls.visibleAt(8500) && LostSouls.visibleAt(8501), "Visibility must require strictly above 85%");
        check(helper, !LostSouls.huntsAt(9000) && LostSouls.huntsAt(9001), "Hunting must require strictly above 90%");
        ServerPlayer player = player(helper);
        // Each variant runs the same pressure sequence, 8600 → 9000 → 9001 → 8501 → 8500, with one
        // manual tick per step. This checks the passive state, the hunting boundary, the first
        // warning tick, pursuit that continues while visible, and removal at the visibility
        // boundary.
        for (int variant = 0; variant < 4; variant++) {
            check(helper,
                    SpawnEggItem.getType(LostSouls.EGGS.get(variant).get().getDefaultInstance()) == LostSouls.TYPES.get(variant).get(),
                    "Each spawn egg must create its matching variant");
            pressure(player, 8600);
            LostSoulEntity soul = soul(helper, player, variant);
            check(helper, soul.variant() == variant, "All four registered variants must retain their identities");
            soul.tick();
            check(helper, !soul.isRemoved() && !soul.isHunting(), "Souls at 86% must remain passive");
            pressure(player, 9000);
            soul.tick();
            check(helper, !soul.isHunting(), "90% exactly must not start hunting");
            pressure(player, 9001);
            // Health is captured before the tick on which hunting starts, so any damage dealt on
            // that same tick would fail the warning check.
            float health = player.getHealth();
            soul.tick();
            check(helper, soul.isHunting() && soul.getTarget() == player, "Above 90% must acquire the bound player");
            check(helper, player.getHealth() == health, "First detection must warn before damage");
            pressure(player, 8501);
            soul.tick();
            check(helper, soul.isHunting() && !soul.isRemoved(), "Existing pursuit continues while the soul is visible");
            pressure(player, 8500);
            soul.tick();
            check(helper, soul.isRemoved() && soul.getTarget() == null, "At 85% the soul must disappear and stop attacking");
        }

        // At 9500 the soul would hunt, so each removal below has to come from distance, game mode
        // or death alone.
        pressure(player, 9500);
        LostSoulEntity distant = soul(helper, player, 0);
        // A 60-block offset on X places the soul outside its encounter range.
        distant.snapTo(player.getX() + 60.0, player.getY(), player.getZ(), 0.0F, 0.0F);
        distant.tick();
        check(helper, distant.isRemoved(), "Leaving encounter range must despawn the soul");

        // The soul is bound while the player is still in survival mode; the switch to creative
        // comes before the soul's next tick.
        LostSoulEntity creative = soul(helper, player, 0);
        player.setGameMode(GameType.CREATIVE);
        creative.tick();
        check(helper, creative.isRemoved(), "Creative players must not be hunted");
        player.setGameMode(GameType.SURVIVAL);

        LostSoulEntity dead = soul(helper, player, 0);
        player.setHealth(0.0F);
        dead.tick();
        check(helper, dead.isRemoved(), "Player death must end the encounter");
        // Removing the dead player keeps it out of the server's player list for the tests that
        // follow.
        helper.getLevel().getServer().getPlayerList().remove(player);
        helper.succeed();
    }

    private static void spawning(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        pressure(player, 8500);
        check(helper, !LostSouls.trySpawn(player), "At 85% no soul may spawn");
        pressure(player, 9500);
        LostSoulEntity first = soul(helper, player, 0);
        // Two souls bound to the player form the cap that blocks any further spawn. They are
        // discarded afterwards so the next attempt can succeed.
        LostSoulEntity second = soul(helper, player, 1);
        check(helper, !LostSouls.trySpawn(player), "Two existing souls must prevent spawning");
        first.discard();
        second.discard();
        check(helper, LostSouls.trySpawn(player), "Open loaded space must allow a cursed encounter");
        // The search covers 32 blocks around the player's box and keeps only souls bound to this
        // player, so unrelated entities do not change the count.
        List<LostSoulEntity> spawned = helper.getLevel().getEntitiesOfClass(
                LostSoulEntity.class,
                player.getBoundingBox().inflate(32.0),
                soul -> soul.belongsTo(player)
        );
        check(helper, spawned.size() == 1, "A spawn attempt must create exactly one bound soul");
        // A squared distance of at least 144 means the new soul spawned 12 or more blocks away.
        check(helper, spawned.getFirst().distanceToSqr(player) >= 144.0, "Souls must spawn away from the player");
        for (LostSoulEntity soul : spawned) {
            soul.discard();
        }
        // The pressure is still 9500 here, so the refusal comes from spectator mode alone.
        player.setGameMode(GameType.SPECTATOR);
        check(helper, !LostSouls.trySpawn(player), "Spectators must never create encounters");
        helper.getLevel().getServer().getPlayerList().remove(player);
        helper.succeed();
    }

    private static void matterWeaving(GameTestHelper helper) {
        ItemStack fragment = SoulWeaving.SOUL_FRAGMENT.get().getDefaultInstance();
        ItemStack weaving = PotionContents.createItemStack(Items.POTION, Potions.WEAVING);
        // This uses the level's own brewing registry, so the test checks the registered recipe and
        // not a copy of it.
        ItemStack matterWeaving = helper.getLevel().potionBrewing().mix(fragment, weaving);
        PotionContents contents = matterWeaving.get(DataComponents.POTION_CONTENTS);
        check(helper, contents != null && contents.potion().orElseThrow().equals(SoulWeaving.MATTER_WEAVING),
                "Soul Fragment plus Potion of Weaving must brew Matter Weaving");
        MobEffectInstance effect = SoulWeaving.MATTER_WEAVING.get().getEffects().getFirst();
        // A duration of 100 ticks is five seconds at 20 ticks per second.
        check(helper, effect.getDuration() == 100 && effect.getEffect().equals(SoulWeaving.SOULLESS),
                "Matter Weaving must grant Soulless for exactly five seconds");
        ServerPlayer player = player(helper);
        // The anchor and the original gravity flag are taken before the effect is applied, so
        // later checks compare against the body's state before drinking.
        Vec3 anchor = player.position();
        boolean originalGravity = player.isNoGravity();
        player.addEffect(new MobEffectInstance(effect));
        SoulWeaving.update(player);
        check(helper, player.isNoGravity() && !player.isSpectator() && !player.getAbilities().invulnerable,
                "Projection must hold the body without granting spectator mode or invulnerability");
        // Moving the body 3 blocks and giving it velocity checks that update() snaps it back. The
        // check allows a squared error of 1e-6 and requires zero remaining motion.
        player.setPos(anchor.add(3.0, 1.0, 0.0));
        player.setDeltaMovement(1.0, 1.0, 1.0);
        SoulWeaving.update(player);
        check(helper, player.position().distanceToSqr(anchor) < 0.000001 && player.getDeltaMovement().lengthSqr() == 0.0,
                "Projected player's real body must stay at the drinking position");
        float projectedHealth = player.getHealth();
        player.hurtServer(helper.getLevel(), player.damageSources().generic(), 3.0F);
        check(helper, player.getHealth() < projectedHealth && SoulWeaving.active(player),
                "The body must take real damage while the soul is away");
        // A bound soul serves as the attack target. The event is handed straight to
        // SoulWeaving.attack, with no event bus involved.
        LostSoulEntity blockingSoul = soul(helper, player, 0);
        var playerAttack = new AttackEntityEvent(player, blockingSoul);
        SoulWeaving.attack(playerAttack);
        check(helper, playerAttack.isCanceled(), "Projected players cannot attack");
        blockingSoul.discard();
        player.removeEffect(SoulWeaving.SOULLESS);
        SoulWeaving.update(player);
        check(helper, player.isNoGravity() == originalGravity, "Early effect removal must restore original gravity");

        // The effect is given 1000 ticks on purpose. After 101 updates it must already be gone,
        // which shows the five-second cap is enforced by update() and not by the effect's own
        // duration.
        player.addEffect(new MobEffectInstance(SoulWeaving.SOULLESS, 1000));
        for (int tick = 0; tick < 101; tick++) {
            SoulWeaving.update(player);
        }
        check(helper, !player.hasEffect(SoulWeaving.SOULLESS) && player.isNoGravity() == originalGravity,
                "An extended effect must not trap a player outside their body beyond five seconds");
        player.addEffect(new MobEffectInstance(effect));
        SoulWeaving.update(player);
        // Death is simulated by setting health to 0 between two updates.
        player.setHealth(0.0F);
        SoulWeaving.update(player);
        check(helper, !SoulWeaving.active(player) && player.isNoGravity() == originalGravity,
                "Death must release projection state");
        helper.getLevel().getServer().getPlayerList().remove(player);
        helper.succeed();
    }

    private static void creativeInventory(GameTestHelper helper) {
        // The second argument lets the tab rebuild include items that need operator permission.
        // The rebuild must happen before the display items are read.
        CreativeModeTabs.tryRebuildTabContents(
                helper.getLevel().enabledFeatures(),
                true,
                helper.getLevel().registryAccess()
        );
        CreativeModeTab tab = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.CREATIVE_MODE_TAB)
                .getOrThrow(CreativeModeTabs.FOOD_AND_DRINKS)
                .value();
        // Only plain drinkable potions are counted, so splash or lingering Matter Weaving does not
        // count. A duplicate drinkable entry makes the count 2 and fails the check.
        long matterWeavingPotions = tab.getDisplayItems().stream()
                .filter(stack -> {
                    PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
                    return stack.is(Items.POTION)
                            && contents != null
                            && contents.potion()
                            .filter(potion -> potion.equals(SoulWeaving.MATTER_WEAVING))
                            .isPresent();
                })
                .count();
        check(helper, matterWeavingPotions == 1L,
                "Creative inventory must contain exactly one Matter Weaving drinking potion");
        helper.succeed();
    }

    private static void fragmentDrop(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        // Full pressure of 10000 keeps every soul visible and able to be killed.
        pressure(player, 10000);
        for (int variant = 0; variant < 4; variant++) {
            LostSoulEntity killed = soul(helper, player, variant);
            // A player-attack source with 1000 damage kills the soul in one hit, so the drop is
            // credited to the player.
            killed.hurtServer(helper.getLevel(), player.damageSources().playerAttack(player), 1000.0F);
            check(helper, killed.isDeadOrDying(), "Player must be able to kill a visible soul");
        }

        List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(
                ItemEntity.class,
                player.getBoundingBox().inflate(6.0),
                item -> item.getItem().is(SoulWeaving.SOUL_FRAGMENT.get())
        );
        // Stack counts are summed rather than entities counted, so four drops merged into one
        // stack still total 4.
        int dropped = drops.stream().mapToInt(item -> item.getItem().getCount()).sum();
        check(helper, dropped == 4, "Each player-killed ghost must drop one Soul Fragment; found " + dropped);
        // Clearing these drops first stops them from being counted by the despawn check below.
        for (ItemEntity drop : drops) {
            drop.discard();
        }

        LostSoulEntity despawn = soul(helper, player, 0);
        // discard() removes the soul without a death, so no loot should be produced.
        despawn.discard();
        check(helper, helper.getLevel().getEntitiesOfClass(
                ItemEntity.class,
                player.getBoundingBox().inflate(6.0),
                item -> item.getItem().is(SoulWeaving.SOUL_FRAGMENT.get())
        ).isEmpty(), "Despawning must never generate Soul Fragments");
        helper.getLevel().getServer().getPlayerList().remove(player);
        helper.succeed();
    }
}
