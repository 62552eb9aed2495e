/*
 * Boots the game's registries and loads the mods, then checks every listed suite against the game
 * tests that loading collected. For each entry in a suite, the built-in test-function registry
 * must hold a function under the entry's key, and a game test must exist under the same id running
 * that very function object. A last pass requires every game test in the mod's namespace to carry
 * a function, which covers tests outside the listed suites.
 */
package com.telrenor.ghostworks.gametest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.telrenor.ghostworks.Ghostworks;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Bootstrap;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

/** The start registers every in-game test of every suite under its id, each with its test function. */
class GameTestRegistrationTest {
    /**
     * Eighteen suite registers; a suite left out of this list is not checked entry by entry, only
     * by the namespace pass at the end.
     */
    private static final List<DeferredRegister<Consumer<GameTestHelper>>> SUITES = List.of(
            AuditRegressionTests.FUNCTIONS, BoneCarverGameTests.FUNCTIONS, BurialGameTests.FUNCTIONS,
            CreativeTabGameTests.FUNCTIONS, CrimsonDragonGameTests.FUNCTIONS, CursePressureGameTests.TEST_FUNCTIONS,
            CursedAnimalGameTests.TEST_FUNCTIONS, CursedHeartGameTests.FUNCTIONS, CursedKingGameTests.FUNCTIONS,
            GraveboundGameTests.FUNCTIONS, HerbalismGameTests.FUNCTIONS, HollowbackGameTests.FUNCTIONS,
            LostSoulGameTests.FUNCTIONS, LumaCompanionGameTests.FUNCTIONS, LumaQuestGameTests.FUNCTIONS,
            MachineUpgradeGameTests.FUNCTIONS, RegionalCavernGameTests.FUNCTIONS, ReleaseGameTests.TEST_FUNCTIONS);

    @Test
    void everySuiteTestIsRegisteredWithItsFunction() {
        // Registries must be bootstrapped before mods load, and both must happen before the
        // event's test map is read, or the map holds nothing of the mod's.
        Bootstrap.bootStrap();
        ModLoader.loadMods();
        Map<Identifier, GameTestInstance> tests = RegisterGameTestsEvent.tests();

        for (DeferredRegister<Consumer<GameTestHelper>> suite : SUITES) {
            // An empty register would let the inner loop pass without checking anything, so
            // emptiness fails on its own.
            assertFalse(suite.getEntries().isEmpty(), "a suite defines its tests");
            for (DeferredHolder<Consumer<GameTestHelper>, ? extends Consumer<GameTestHelper>> entry : suite.getEntries()) {
                // Looked up in the registry by key instead of taken from the holder, so the check
                // proves the registry itself holds the function.
                Consumer<GameTestHelper> function = BuiltInRegistries.TEST_FUNCTION.getValue(entry.getKey());
                assertNotNull(function, "test function registered: " + entry.getId());
                GameTestInstance test = tests.get(entry.getId());
                assertNotNull(test, "game test registered: " + entry.getId());
                // Identity, not equality: the game test must point at the registered object, not
                // at an equal copy.
                assertSame(function, test.function(), "game test runs its function: " + entry.getId());
            }
        }
        // Ids in other namespaces are skipped; only the mod's own tests must have a function.
        tests.forEach((id, test) -> {
            if (id.getNamespace().equals(Ghostworks.MODID)) {
                assertNotNull(test.function(), "registered game test has a function: " + id);
            }
        });
    }
}
