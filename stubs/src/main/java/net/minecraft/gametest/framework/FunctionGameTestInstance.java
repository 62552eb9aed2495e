// Stand-in for the game's (or its loader's) type net.minecraft.gametest.framework.FunctionGameTestInstance: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** A game test whose body is a function in the test function registry. */
public class FunctionGameTestInstance extends GameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> functionKey;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
                                    TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
        this.functionKey = function;
    }

    public ResourceKey<Consumer<GameTestHelper>> functionKey() {
        return functionKey;
    }

    /** The registered function; fails if nothing is registered under the key. */
    @Override
    public Consumer<GameTestHelper> function() {
        return BuiltInRegistries.TEST_FUNCTION.getValue(functionKey);
    }
}
