// Stand-in for the game's (or its loader's) type net.minecraft.gametest.framework.TestData: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;

/** How a game test runs: its environment, structure, time limit, setup time, whether it must pass, rotation. */
public record TestData<EnvironmentType>(EnvironmentType environment, Identifier structure, int maxTicks,
                                        int setupTicks, boolean required, Rotation rotation) {
}
