/*
 * Registers one game test that checks how CursePressure builds, keeps, transfers and releases the
 * value it stores in a player's persistent data under "ghostworks:curse_pressure". The static
 * block registers verify as a test function, and registerTests binds the matching KEY to an empty
 * structure and an environment with no definitions. verify takes a mock survival player through
 * item ratings, gradual build-up, use and cooldown, retention, cloning, recovery, the creative
 * pause, the Darkness threshold and mob buffs. Later stages reuse the player and the stored values
 * that earlier stages leave behind, so reordering them changes what each assertion measures.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.CursePressure;
import com.telrenor.ghostworks.Ghostworks;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CursePressureGameTests {
    /**
     * The namespace and path registered here must match KEY, because registerTests refers to the
     * function only through KEY.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");
    private static final ResourceKey<Consumer<GameTestHelper>> KEY = ResourceKey.create(
            Registries.TEST_FUNCTION, Identifier.fromNamespaceAndPath("ghostworks", "curse_pressure_persists"));

    static { TEST_FUNCTIONS.register("curse_pressure_persists", () -> CursePressureGameTests::verify); }

    public static void registerTests(RegisterGameTestsEvent event) {
        var environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "curse_pressure"),
                new TestEnvironmentDefinition.AllOf(List.of()));
        event.registerTest(KEY.identifier(), new FunctionGameTestInstance(KEY,
                new TestData(environment, Identifier.withDefaultNamespace("empty"), 40, 0, true, Rotation.NONE)));
    }

    private static void check(GameTestHelper helper, boolean condition, String message) {
        // Throwing the helper's assertion exception fails the test and puts the message in the
        // report.
        if (!condition) throw helper.assertionException(message);
    }

    private static void verify(GameTestHelper helper) {
        var player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        var sword = Ghostworks.CURSED_SWORD.get().getDefaultInstance();
        // The expected ratings are 1 for the cursed sword, 2 for Sandai Kitetsu and 0 for
        // decorative void soil.
        check(helper, CursePressure.rating(sword) == 1, "Cursed sword tag missing");
        check(helper, CursePressure.rating(Ghostworks.SANDAI_KITETSU.get().getDefaultInstance()) == 2,
                "Sandai must have potent rating");
        check(helper, CursePressure.rating(Ghostworks.VOIDSOIL_ITEM.get().getDefaultInstance()) == 0,
                "Decorative void items must not count as cursed equipment");

        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // tickCount is set by hand because the mock player never ticks on its own, and the
        // assertions that follow rely on tick acting at these counts.
        player.tickCount = 20;
        CursePressure.tick(player);
        int exposure = player.getPersistentData().getIntOr("ghostworks:curse_pressure", 0);
        // On the 10000 scale implied by the 90% check below, one tick must add more than 0 and
        // less than 2500, which is 25%.
        check(helper, exposure > 0 && exposure < 2500, "Holding gear must build gradually");
        CursePressure.used(player, sword);
        int used = player.getPersistentData().getIntOr("ghostworks:curse_pressure", 0);
        check(helper, used > exposure, "Successful use must add pressure");
        // A second use straight after the first must leave the stored value equal to used, because
        // the cooldown blocks it.
        CursePressure.used(player, sword);
        check(helper, used == player.getPersistentData().getIntOr("ghostworks:curse_pressure", 0),
                "AOE use must respect shared cooldown");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The main hand stays empty from here to the end, so every later stage runs without
        // equipment.
        CursePressure.tick(player);
        check(helper, used == player.getPersistentData().getIntOr("ghostworks:curse_pressure", 0),
                "Dropping equipment must retain pressure");

        var replacement = helper.makeMockServerPlayerInLevel();
        replacement.setGameMode(GameType.SURVIVAL);
        CursePressure.copy(player, replacement);
        check(helper, used == replacement.getPersistentData().getIntOr("ghostworks:curse_pressure", 0),
                "Pressure must survive cloning");
        replacement.tickCount = 20;
        // Twenty ticks with no item must bring used down to 0; the read defaults to -1, so a
        // missing key fails instead of passing as 0.
        for (int i = 0; i < 20; i++) CursePressure.tick(replacement);
        check(helper, replacement.getPersistentData().getIntOr("ghostworks:curse_pressure", -1) == 0,
                "Pressure must recover without a consumable");

        player.setGameMode(GameType.CREATIVE);
        // In creative mode neither a use nor a tick may change the stored value.
        CursePressure.used(player, sword);
        CursePressure.tick(player);
        check(helper, used == player.getPersistentData().getIntOr("ghostworks:curse_pressure", 0),
                "Creative mode must pause pressure");
        player.setGameMode(GameType.SURVIVAL);

        // 9000 is exactly 90% and 9001 is the first value above it, so these two writes probe the
        // Darkness threshold from both sides.
        player.getPersistentData().putInt("ghostworks:curse_pressure", 9000);
        player.getPersistentData().putInt("ghostworks:curse_recovery_delay", 10);
        player.tickCount = 20;
        CursePressure.tick(player);
        check(helper, !player.hasEffect(MobEffects.DARKNESS), "Exactly 90% must not cause Darkness");
        player.getPersistentData().putInt("ghostworks:curse_pressure", 9001);
        CursePressure.tick(player);
        check(helper, player.hasEffect(MobEffects.DARKNESS), "Pressure above 90% must cause Darkness");
        player.removeEffect(MobEffects.DARKNESS);
        // A 120-tick Darkness is applied first, and the curse tick must not replace it with a
        // shorter one.
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120));
        CursePressure.tick(player);
        check(helper, player.getEffect(MobEffects.DARKNESS).getDuration() == 120,
                "Curse Darkness must not shorten an existing effect");
        player.removeEffect(MobEffects.DARKNESS);

        player.getPersistentData().putInt("ghostworks:curse_pressure", 0);
        // absolutePos converts the relative spot to world coordinates because snapTo takes world
        // positions, while helper.spawn takes relative ones, which places the zombie two blocks
        // and the Wither four blocks from the player.
        BlockPos position = helper.absolutePos(new BlockPos(1, 2, 1));
        player.snapTo(position.getX(), position.getY(), position.getZ(), 0.0F, 0.0F);
        var zombie = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(3, 2, 1));
        var boss = helper.spawn(EntityTypes.WITHER, new BlockPos(5, 2, 1));
        // 7500 is 75%, below the Darkness line, and it is held while the hand is empty; the zombie
        // must still gain Strength I, Speed and Resistance.
        player.getPersistentData().putInt("ghostworks:curse_pressure", 7500);
        player.getPersistentData().putInt("ghostworks:curse_recovery_delay", 10);
        player.tickCount = 40;
        CursePressure.tick(player);
        check(helper, zombie.hasEffect(MobEffects.STRENGTH) && zombie.hasEffect(MobEffects.SPEED)
                && zombie.hasEffect(MobEffects.RESISTANCE),
                "Overflow pressure must empower ordinary monsters even after dropping equipment");
        check(helper, zombie.getEffect(MobEffects.STRENGTH).getAmplifier() == 0,
                "Monster Strength must be capped at level I");
        // The Wither is the boss case and must get no Strength at the same pressure.
        check(helper, !boss.hasEffect(MobEffects.STRENGTH), "Bosses must remain exempt from pressure buffs");
        zombie.discard();
        boss.discard();
        helper.succeed();
    }
}
