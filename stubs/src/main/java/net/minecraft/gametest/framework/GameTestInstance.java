// Stand-in for the game's (or its loader's) type net.minecraft.gametest.framework.GameTestInstance: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.core.Holder;

/** One registered game test. */
public abstract class GameTestInstance {
    private final TestData<Holder<TestEnvironmentDefinition<?>>> info;

    protected GameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        this.info = info;
    }

    public TestData<Holder<TestEnvironmentDefinition<?>>> info() {
        return info;
    }

    /** The test's body, run with a helper on the test's area. */
    public abstract Consumer<GameTestHelper> function();
}
