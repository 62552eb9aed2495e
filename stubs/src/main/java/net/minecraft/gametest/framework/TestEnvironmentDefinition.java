// Stand-in for the game's (or its loader's) type net.minecraft.gametest.framework.TestEnvironmentDefinition: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.gametest.framework;

import java.util.List;

import net.minecraft.core.Holder;

/** The conditions a game test runs in (weather, time, game rules), set up before and undone after. */
public interface TestEnvironmentDefinition<T> {
    /** Every one of the given environments together. */
    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<Object> {
    }
}
